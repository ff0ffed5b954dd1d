package prilatia.net.optixapp.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback that APIService reports each Volley request to. requestId is the key returned by
 * APIService.requestJson, which the services use to find the CallerItem of the request.
 */
public interface APIResponse {

    /**
     * The reply's "status.code" was 200 to 299; response is the whole reply body.
     */
    void apiResponse(JSONObject response, String requestId) throws JSONException;

    /**
     * A failed request: either the server's status code with its status message and the
     * "response.message" text, or one of APIService's negative codes for network failures.
     */
    void apiError(int code, String title, String subtitle, String requestId);
}
