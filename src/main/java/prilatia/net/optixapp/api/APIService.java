/*
 * Sends requests to a server through one shared Volley request queue and reports each outcome to
 * an APIResponse callback, under a random key that requestJson returns. requestJson builds the URL
 * and picks a JSON request, or a multipart POST for the logo upload path. It gives every request
 * the same retry policy and the key as its tag, and files the key under an optional Context.
 * cancelRequest and cancelAllRequestsFromContext later use those two static maps to cancel
 * requests. Replies go through SuccessResultHandler, which checks the status code inside the body,
 * and transport failures through ErrorResultHandler. handleJsonResult sends a JSON string through
 * the same success path.
 */
package prilatia.net.optixapp.api;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.api.MultiPartVolley.VolleyMultipartRequest;
import prilatia.net.optixapp.logging.Logger;
import prilatia.net.optixapp.logging.LoggerFactory;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venueSettings.Constants;

public class APIService {
    /**
     * Passed to DefaultRetryPolicy as the retry count, so one request can be sent up to three
     * times: the first try plus two retries.
     */
    private static final int MAX_RETRY = 2;
    private static APIService instance;
    public static final Map<String, CallerItem> requestCallers = new HashMap<String, CallerItem>();
    private RequestQueue requestQueue;
    private RetryPolicy retryPolicy;
    private Context context;
    private Logger logger = LoggerFactory.getLogger(this);
    private int timezoneOffset = 0;

    /**
     * Kept in step with contextByRequestKey: this map groups request keys by the Context that made
     * them, and the other maps each key back to its Context. Only requestJson adds entries, and
     * only the two cancel methods remove them.
     */
    private static final Map<Context, Map<String, Request>> requestsByContext = new HashMap<Context, Map<String, Request>>();
    private static final Map<String, Context> contextByRequestKey = new HashMap<String, Context>();

    /**
     * Only the first caller's Context builds the instance and its queue; contexts passed on later
     * calls are ignored.
     */
    public static synchronized APIService getInstance(Context context){
        if(instance == null){
            instance = new APIService(context);
        }
        return instance;
    }

    private APIService(Context context){
        this.context = context;
        requestQueue = Volley.newRequestQueue(context);
        VolleyLog.DEBUG = false;

        Date currentDate = new Date();
        // getOffset gives milliseconds, so dividing by 1000 and then by 60 gives minutes, e.g.
        // UTC+2 gives 7200000 / 1000 / 60 = 120.
        timezoneOffset = TimeZone.getDefault().getOffset(currentDate.getTime()) / 1000 / 60;
        // Timeout of 15000 ms per try; a backoff multiplier of 1.0 keeps the timeout the same on
        // each retry.
        retryPolicy = new DefaultRetryPolicy(15000, MAX_RETRY, 1.0f);
    }

    public <T> void addRequest(Request<T> request){
        // The request is dropped, with only a console message, when no Context was stored.
        if(context == null){
            System.out.println("REQUEST QUEUE NOT SETUP");
            return;
        }
        getInstance(context).requestQueue.add(request);
    }

    public enum HttpMethod {
        GET, POST;
    }

    /**
     * Same as the full overload, with appendTimezoneOffset set to true.
     */
    public String requestJson(@NonNull HttpMethod method, @NonNull String path, @Nullable Map<String, Object> _params, @NonNull final APIResponse callback, @Nullable final Context context){
        return requestJson(method, path, _params, callback, context, true);
    }
    //_params: can be null
    public String requestJson(@NonNull HttpMethod method, @NonNull String path, @Nullable Map<String, Object> _params, @NonNull final APIResponse callback, @Nullable final Context context, final boolean appendTimezoneOffset){
        String completeUrl = Constants.serverUrl("https://service.example/api/") + path;
        JSONObject params = null;
        if(_params != null){
            params = new JSONObject(_params);
        }

        // The key tags the request, files it in the cancel maps and is handed to both handlers, so
        // the callback can tell which request answered.
        final String key = UUID.randomUUID().toString();
        // For GET the parameters go into the query string and the body is left null; POST sends
        // them as a JSON body.
        if (method == HttpMethod.GET && params != null) {
            completeUrl = prepareGetUrl(completeUrl, _params);
            params = null;
        }

        AppUtil.debug("Request Json: " + completeUrl);
        AppUtil.debug("Params: " + params);

        Request request;
        // The logo upload path always goes out as a multipart POST, whatever method was asked for.
        if (!completeUrl.contains("organizations/upload/logo/")) {
            request = new JsonObjectRequest(retrieveVolleyRequestMethod(method), completeUrl, params, new SuccessResultHandler(callback, key), new ErrorResultHandler(callback, key)) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return customizedHeaders(appendTimezoneOffset);
                }
            };
        } else {
            request = new VolleyMultipartRequest(Request.Method.POST, completeUrl, params, new SuccessResultHandler(callback, key), new ErrorResultHandler(callback, key)) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return customizedHeaders(false);
                }
                private Map<String, String> customizedHeaders(boolean appendTimezoneOffset) {
                    Map<String, String> headerParams = new HashMap<>();
                    headerParams.put("access_token", APIAuthService.getAccessToken(APIService.this.context));
                    return headerParams;
                }
                /*
                 * Form fields sent along with the image:
                 * only the organization id
                 * */
                @Override
                protected Map<String, String> getParams() {
                    // If org_id is missing or not an integer, the exception is printed and "0" is
                    // sent.
                    int org_id = 0;
                    try {
                        org_id = givenParameters.getInt("org_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("org_id", "" + org_id);
                    return params;
                }

                /*
                 * Sends the Base64 "file" parameter as a JPEG named file_avatar.jpg
                 * */
                @Override
                protected Map<String, DataPart> getByteData() {
                    // If "file" is missing, the exception is printed and the empty default is what
                    // gets decoded.
                    String file64 = "";
                    try {
                        file64 = givenParameters.getString("file");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Map<String, DataPart> params = new HashMap<>();

                    // The Base64 text is decoded to raw bytes and sent as one part named "file",
                    // with a fixed file name and the image/jpeg type.
                    params.put("file", new DataPart("file_avatar.jpg", Base64.decode(file64, Base64.DEFAULT), "image/jpeg"));
                    return params;
                }
            };
        }

        request.setRetryPolicy(retryPolicy);
        // Tagging with the unique key lets requestQueue.cancelAll(key) match only this request.
        request.setTag(key);
        // Requests without a Context are not filed, but cancelRequest can still cancel them
        // because cancelAll runs before the map lookup.
        if(context != null){
            if(!requestsByContext.containsKey(context)){
                requestsByContext.put(context, new HashMap<String, Request>());
            }
            Map<String, Request> m = requestsByContext.get(context);
            m.put(key, request);
            contextByRequestKey.put(key, context);
        }
        logger.debug("APIService Request Added - (" + key + ")");
        this.requestQueue.add(request);
        return key;
    }

    /**
     * After cancelling by tag, the key is removed from both maps, and a Context's map is dropped
     * once it is empty, so the static map stops holding that Context.
     */
    public void cancelRequest(String key){
        requestQueue.cancelAll(key);
        Context context = contextByRequestKey.remove(key);
        if(context != null){
            Map<String, Request> m = requestsByContext.get(context);
            if(m != null){
                m.remove(key);
                if(m.keySet().size() == 0){
                    requestsByContext.remove(context);
                }
            }
        }

    }

    public void cancelAllRequestsFromContext(Context context){
        // The whole group is removed first; each key in it is then cancelled and its reverse entry
        // cleared.
        Map<String, Request> m = requestsByContext.remove(context);
        if(m != null){
            Iterator<String> requestKeys = m.keySet().iterator();
            String key;
            while(requestKeys.hasNext()){
                key = requestKeys.next();
                requestQueue.cancelAll(key);
                contextByRequestKey.remove(key);
            }
        }

    }

    /**
     * Every JSON request carries one header, access_token, read from APIAuthService each time
     * Volley asks for headers.
     */
    private Map<String, String> customizedHeaders(boolean appendTimezoneOffset) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("access_token", APIAuthService.getAccessToken(context));
        return headerParams;
    }

    private String prepareGetUrl(String completeUrl, Map<String, Object> _params) {
        StringBuilder sb = new StringBuilder(completeUrl);
        // The first value written opens the query with "?", later ones with "&". For
        // {"a":"x","b":["p","q"]} the result is "?a=x&b[1]=p&b[2]=q", with list items numbered
        // from 1.
        for(Map.Entry<String, Object> e: _params.entrySet()){
            try {
                // Keys and values are URL-encoded as UTF-8, e.g. "a b" becomes "a+b".
                String key =  URLEncoder.encode(e.getKey(), "UTF-8");
                if(e.getValue() instanceof  String){
                    String value = URLEncoder.encode((String) e.getValue(), "UTF-8");
                    // The builder still being as long as the base URL means nothing has been
                    // written yet, so this pair opens the query.
                    if(sb.length() == completeUrl.length()){
                        sb.append("?" + key + "=" + value);
                    }else{
                        sb.append("&" + key + "=" + value);
                    }
                } else if(e.getValue() instanceof ArrayList) {
                    ArrayList values = (ArrayList) e.getValue();
                    for (int i = 0; i < values.size(); i++) {
                        Object v = values.get(i);
                        if (v instanceof String) {
                            String value = URLEncoder.encode((String) v, "UTF-8");
                            // The first String written to the query opens it with "?"; items
                            // that are not Strings are skipped and do not open it.
                            if (sb.length() == completeUrl.length()) {
                                sb.append("?" + key + "[" + (i + 1) + "]=" + value);
                            } else {
                                sb.append("&" + key + "[" + (i + 1) + "]=" + value);
                            }
                        } else {
                            // array of other object
                            AppUtil.debug("Unexpected object type when creating url request");
                        }
                    }
                } else {
                    // Other values are written with String.valueOf, e.g. the Integer 5 becomes "5"
                    // and a null value becomes "null".
                    String value = URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8");
                    if(sb.length() == completeUrl.length()){
                        sb.append("?" + key + "=" + value);
                    }else{
                        sb.append("&" + key + "=" + value);
                    }
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return sb.toString();
    }

    private int retrieveVolleyRequestMethod(HttpMethod method){
        // GET maps to Volley's GET; the only other value, POST, maps to POST.
        return method == HttpMethod.GET ? Request.Method.GET : Request.Method.POST;
    }

    /**
     * Runs after an HTTP success, but decides success again from the status.code field inside the
     * JSON body.
     */
    private class SuccessResultHandler implements Response.Listener<JSONObject>{
        private final APIResponse delegate;
        private final String key;

        public SuccessResultHandler(APIResponse callback, String key){
            this.delegate = callback;
            this.key = key;
        }


        @Override
        public void onResponse(JSONObject response) {
            logger.debug("APIService Request OK - (" + key + ")");
            try {
                JSONObject apiStatus = response.getJSONObject("status");
                // A missing status object or code throws, and the outer catch reports -1 "Invalid
                // response".
                int statusCode = response.getJSONObject("status").getInt("code");
                // Codes 200 to 299 pass the whole body to apiResponse. For
                // {"status":{"code":404,"message":"Not found"},"response":{"message":"No item"}}
                // the callback gets apiError(404, "Not found", "No item", key).
                if(statusCode >= 200 && statusCode < 300){
                    delegate.apiResponse(response ,key);
                } else{
                    // Prefer the message under "response", otherwise fall back to the "status" message only
                    try {
                        JSONObject apiResponse = response.getJSONObject("response");
                        String responseMessage = apiResponse.getString("message");
                        delegate.apiError(statusCode, apiStatus.getString("message"), responseMessage,  key);
                    }
                    catch (JSONException e){
                        // If the status message is also missing, this call throws out of the inner
                        // catch into the outer one, giving -1 "Invalid response".
                        delegate.apiError(statusCode, apiStatus.getString("message"), "", key);
                    }
                }
            } catch (JSONException e) {
                delegate.apiError(-1, "Unexpected Error", "Invalid response" ,key);
            }
        }
    }

    private class ErrorResultHandler implements Response.ErrorListener{
        private final APIResponse delegate;
        private final String key;

        public ErrorResultHandler(APIResponse callback, String key){
            this.delegate = callback;
            this.key = key;
        }

        /**
         * Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it is
         * checked before NetworkError. Codes: -100 no connection or network failure, -101 timeout,
         * -102 server or parse failure, -103 authentication failure or anything else.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof TimeoutError) {
                logger.debug("APIService Request Timeout Error - (" + key + ")");
                delegate.apiError(-101, "Connection Error", "Connection timeout.", key);
            } else if(error instanceof NoConnectionError){
                logger.debug("APIService Request Connection Error - (" + key + ")");
                delegate.apiError(-100, "Connection Error", "No internet connection.", key);
            } else if (error instanceof AuthFailureError) {
                logger.debug("APIService Request Unknown Error - (" + key + ")");
                delegate.apiError(-103, "Unexpected Error", "An error occurred when connecting to the server.", key);
            } else if (error instanceof ServerError) {
                logger.debug("APIService Request Server Error - (" + key + ")");
                delegate.apiError(-102, "Server Error", "Server is currently unavailable.", key);
            } else if (error instanceof NetworkError) {
                logger.debug("APIService Request Network Error - (" + key + ")");
                delegate.apiError(-100, "Connection Error", "No internet connection.", key);
            } else if (error instanceof ParseError) {
                logger.debug("APIService Request Invalid Response Error - (" + key + ")");
                delegate.apiError(-102, "Server Error", "Invalid response returned by the server.", key);
            } else{
                logger.debug("APIService Request Unknown Error - (" + key + ")");
                delegate.apiError(-103, "Unexpected Error", "An error occurred when connecting to the server.", key);
            }
        }
    }


    protected String handleJsonResult(final String jsonResultString, final APIResponse callback){
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        // This key is not filed in the cancel maps, so cancelRequest has nothing to remove for it.
        final String key = UUID.randomUUID().toString();
        // Posting with a 1 ms delay makes the callback run after the key has been returned, as it
        // would for a live request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SuccessResultHandler successResultHandler = new SuccessResultHandler(callback, key);
                try {
                    successResultHandler.onResponse(new JSONObject(jsonResultString));
                } catch (JSONException e) {
                    // Reached only when the string is not valid JSON; a well-formed body with a
                    // bad status is handled inside onResponse.
                    callback.apiError(-1, "Unexpected Error", "Invalid response", key);
                }
            }
        }, 1);
        return key;
    }
}
