// Stand-in for a Graph API request (com.facebook.GraphRequest; see FacebookSdk): only the "me" request the app makes.
// It asks the stand-in Facebook's graph host (graph.facebook.com, on the "optix.server" server) with the access
// token, on a background thread, and answers on the main thread as the served SDK does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one GET to the graph host under the fixed path v3.2, with the token and parameters
 * URL-encoded in the query; a Graph error object or a thrown exception becomes a
 * FacebookRequestError holding only a message.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override public void run() {
                final GraphResponse response = execute();
                main.post(new Runnable() {
                    @Override public void run() {
                        callback.onCompleted(response.getJSONObject(), response);
                    }
                });
            }
        }, "GraphRequest").start();
    }

    private GraphResponse execute() {
        try {
            StringBuilder query = new StringBuilder("access_token=").append(URLEncoder.encode(accessToken.getToken(), "UTF-8"));
            for (String key : parameters.keySet()) {
                query.append('&').append(key).append('=').append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(FacebookSdk.url("graph.facebook.com", "v3.2/" + graphPath) + "?" + query).openConnection();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            in.close();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            JSONObject error = json.optJSONObject("error");
            return error != null ? new GraphResponse(null, new FacebookRequestError(error.optString("message")))
                    : new GraphResponse(json, null);
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookRequestError(String.valueOf(e.getMessage())));
        }
    }
}
