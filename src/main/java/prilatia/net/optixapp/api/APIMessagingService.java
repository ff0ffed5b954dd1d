/*
 * Sends a message from the user to the venue host and reports the result to a delegate.
 * contactHost registers its CallerItem only in the shared APIService.requestCallers map, and both
 * callbacks look the request id up there and dispatch on the "sendMessage" tag.
 */
package prilatia.net.optixapp.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

public class APIMessagingService implements APIResponse
{
    public interface APIMessagingService_SendMessage extends APIGenericDelegate {
        void apiMessagingService_SendMessageSuccess();
        void apiMessagingService_SendMessageFailed(int error, String errorMessage, String reqTag);
    }

    final private Context context;
    private final VenueManager venueManager;

    public APIMessagingService(Context context) {
        super();
        this.context = context;
        venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
    }

    /**
     * Contact your host.
     * @param message Message.
     * @param delegate The delegate.
     */
    public void contactHost(String message, APIMessagingService_SendMessage delegate)
    {
        Map<String, Object> data = new HashMap<>();
        // venue_id is sent as a string here. user_id is read from the static
        // APIVenueService.venue, which must already be set when this is called.
        data.put("venue_id", String.valueOf(venueManager.getVenueId()));
        data.put("message", message);
        data.put("user_id", APIVenueService.venue.hostId);

        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, APIRoutes.Messaging.SEND_MESSAGE, data, this, context);
        CallerItem item = new CallerItem("sendMessage", delegate);
        // Unlike APIInvoicingService, no per-instance map is kept, so there is no way to cancel
        // this request from this class.
        APIService.requestCallers.put(requestId, item);
    }

    @Override
    public void apiResponse(JSONObject response, String requestId) throws JSONException {
        CallerItem item = APIService.requestCallers.get(requestId);
        // Only the "sendMessage" tag produces a callback; an item with any other tag is passed
        // over silently.
        if (item.requestTag.compareTo("sendMessage") == 0) {
            APIMessagingService_SendMessage caller = (APIMessagingService_SendMessage) item.caller;
            caller.apiMessagingService_SendMessageSuccess();
        }
    }

    @Override
    public void apiError(int status, String message, String body, String tag) {
        CallerItem item = APIService.requestCallers.get(tag);
        if (item.requestTag.compareTo("sendMessage") == 0) {
            APIMessagingService_SendMessage caller = (APIMessagingService_SendMessage) item.caller;
            // The raw response body is passed as errorMessage, the message argument is not
            // forwarded, and the request id arrives as reqTag.
            caller.apiMessagingService_SendMessageFailed(status, body, tag);
        }
    }
}
