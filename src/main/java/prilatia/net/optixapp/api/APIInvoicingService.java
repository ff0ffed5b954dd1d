/*
 * Sends card, autopayment, invoice payment and receipt email requests through the shared
 * APIService and routes each answer back to the delegate that asked for it. Each request method
 * builds a parameter map, calls requestJson with this object as the response handler, and
 * registers the returned request id with a CallerItem (tag plus delegate) in both the static
 * APIService.requestCallers map and this instance's callerItems map. apiResponse and apiError look
 * the id up in callerItems, pick the branch by tag, cast the stored delegate to the matching
 * interface, invoke it, and then drop the id from both maps. Card fetches for a member and several
 * organizations form one batch whose last answer is flagged by counting the fetch entries still
 * pending.
 */
package prilatia.net.optixapp.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

/**
 * APIService calls back apiResponse or apiError with the request id that requestJson returned,
 * because every request here passes this object as its handler.
 */
public class APIInvoicingService implements APIResponse
{
    /**
     * Success reports the parsed payment methods, whether this answer closes the current fetch
     * batch, and whether the server's "autopayments" value was non-zero; failure passes the HTTP
     * status, message and raw body through unchanged.
     */
    public interface APIInvoicingService_GetCards extends APIGenericDelegate {
        void apiInvoicingService_GetCardsSuccess(String requestTag, boolean isLastRequest, ArrayList<PaymentMethod> cards, boolean hasAutopayment);
        void apiInvoicingService_GetCardsFailed(String requestTag, int status, String message, String body);
    }

    public interface APIInvoicingService_AddCard extends APIGenericDelegate {
        void apiInvoicingService_AddCardSuccess(String requestTag);
        void apiInvoicingService_AddCardFailed(String requestTag, int status, String message, String body);
    }

    public interface APIInvoicingService_RemoveCard extends APIGenericDelegate {
        void apiInvoicingService_RemoveCardSuccess(String requestTag);
        void apiInvoicingService_RemoveCardFailed(String requestTag, int status, String message, String body);
    }

    public interface APIInvoicingService_SetDefaultCard extends APIGenericDelegate {
        void apiInvoicingService_SetDefaultCardSuccess(String requestTag);
        void apiInvoicingService_SetDefaultCardFailed(String requestTag, int status, String message, String body);
    }

    /**
     * Both callbacks echo the autopayment flag that was requested, read back from the CallerItem,
     * so the delegate knows which value it asked for even when the request failed.
     */
    public interface APIInvoicingService_SetAutoPayment extends APIGenericDelegate {
        void apiInvoicingService_SetAutoPaymentSuccess(String requestTag, boolean autopayment);
        void apiInvoicingService_SetAutoPaymentFailed(String requestTag, int status, String message, String body, boolean autopayment);
    }

    public interface APIInvoicingService_PayInvoice extends APIGenericDelegate {
        void apiInvoicingService_PayInvoiceSuccess(String requestTag);
        void apiInvoicingService_PayInvoiceFailed(String requestTag, int status, String message, String body);
    }

    public interface APIInvoicingService_SendEmail extends APIGenericDelegate {
        void apiInvoicingService_SendEmailSuccess(String requestTag);
        void apiInvoicingService_SendEmailFailed(String requestTag, int status, String message, String body);
    }

    final private Context context;
    /**
     * Keyed by request id, and holding only requests issued by this instance; the same CallerItem
     * objects also sit in APIService.requestCallers. An id missing from this map is ignored by
     * both callbacks, which is how cancelled requests stay silent.
     */
    private HashMap<String, CallerItem> callerItems = new HashMap<>();
    /**
     * Resolved once in the constructor, but getVenueId is read again on each request, so every
     * call sends the venue current at that moment.
     */
    private final VenueManager venueManager;

    public APIInvoicingService(Context context) {
        super();
        this.context = context;
        venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
    }

    /**
     * Cancels every pending request of this instance through APIService and empties callerItems,
     * so any answer that still arrives finds no entry and is dropped.
     */
    public void cancelAllInvoicingRequests()
    {
        Iterator it = callerItems.entrySet().iterator();
        APIService apiService = APIService.getInstance(context);
        while (it.hasNext()) {
            Map.Entry<String, CallerItem> pair = (Map.Entry<String, CallerItem>) it.next();
            apiService.cancelRequest(pair.getKey());
            // Removing through the iterator is required; calling callerItems.remove while
            // iterating over entrySet would throw ConcurrentModificationException.
            it.remove();
        }
    }

    /**
     * Tags are compared for exact equality, so "stripeGetCards" does not match
     * "stripeGetCards_ORG" and each kind of card fetch is cancelled separately.
     */
    private void cancelAllInvoicingRequestsWithRequestTag(String reqTag)
    {
        Iterator it = callerItems.entrySet().iterator();
        APIService apiService = APIService.getInstance(context);
        while (it.hasNext()) {
            Map.Entry<String, CallerItem> pair = (Map.Entry<String, CallerItem>) it.next();
            if ((pair.getValue().requestTag).compareTo(reqTag) == 0) {
                apiService.cancelRequest(pair.getKey());
                it.remove();
            }
        }
    }

    /**
     * Counts pending entries with exactly this tag. The callbacks remove their own entry only
     * after notifying the delegate, so the request being handled is still part of the count.
     */
    private int unfinishedRequestsCountWithRequestTag(String reqTag)
    {
        int count = 0;
        Iterator it = callerItems.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, CallerItem> pair = (Map.Entry<String, CallerItem>) it.next();
            if ((pair.getValue().requestTag).compareTo(reqTag) == 0) {
                count++;
            }
        }

        return count;
    }

    /**
     * Get User's cards
     */
    public void getAllCards(int memberId, ArrayList<Number> organizationIds, APIInvoicingService_GetCards delegate)
    {
        // The member fetch is issued first, then one per organization; with orgIds [2, 3] three
        // requests are in flight and may answer in any order. An empty list sends only the member
        // request. Each answer reaches the delegate separately.
        getCardsForMember(memberId, delegate);

        for (Number organizationId : organizationIds) {
            // intValue truncates a fractional Number, so 7.9 is sent as 7.
            getCardsForOrganization(organizationId.intValue(), delegate);
        }
    }

    public String getCardsForMember(int memberId, APIInvoicingService_GetCards delegate) {
        return getCards(memberId, -1, delegate);
    }

    public String getCardsForOrganization(int organizationId, APIInvoicingService_GetCards delegate) {
        return getCards(-1, organizationId, delegate);
    }

    /**
     * Only one owner id is sent: org_id wins when organizationId is positive. If neither id is
     * positive, only venue_id is sent. Organization requests get the "_ORG" tag suffix; member
     * and organization responses are counted together for a batch.
     */
    private String getCards(int memberId, int organizationId, APIInvoicingService_GetCards delegate)
    {
        Map<String, Object> data = new HashMap<>();

        // The "_ORG" suffix keeps organization fetches apart for tag-based cancelling while
        // apiResponse parses both kinds the same way.
        String tag = "stripeGetCards";
        if (organizationId > 0) {
            data.put("org_id", organizationId);
            tag += "_ORG";
        } else if (memberId > 0) {
            data.put("member_id", memberId);
        }
        data.put("venue_id", venueManager.getVenueId());
        // requestJson returns the request id used as the key in both maps; registration happens
        // only after it returns, so the id is known before it is stored.
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, APIRoutes.Payment.GET_PAYMENT_LIST, data, this, context);
        CallerItem item = new CallerItem(tag, delegate);
        // requestCallers is a static map shared through APIService, while callerItems drives
        // dispatch and batch counting here; both get the same item.
        APIService.requestCallers.put(requestId, item);
        callerItems.put(requestId, item);

        // The returned id can be passed to cancelRequestTag to stop this single fetch.
        return requestId;
    }

    /**
     * Add Card
     * @param memberId - pass member ID (member does not belong to organization)
     * @param tokenId - Stripe token ID
     * @param delegate delegate
     */
    public void addCardForMember(int memberId, String tokenId, APIInvoicingService_AddCard delegate) {
        addCard(memberId, -1, tokenId, delegate);
    }

    /**
     * Add Card
     * @param organizationId - pass organization ID (member belongs to organization)
     * @param tokenId - Stripe token ID
     * @param delegate delegate
     */
    public void addCardForOrganization(int organizationId, String tokenId, APIInvoicingService_AddCard delegate) {
        addCard(-1, organizationId, tokenId, delegate);
    }

    /**
     * The owner id rule is the same as in getCards: org_id when organizationId is positive,
     * otherwise member_id when memberId is positive. processor_id and type_id are always sent as 1
     * and the token id is passed through as given.
     */
    private void addCard(int memberId, int organizationId, String tokenId, APIInvoicingService_AddCard delegate)
    {
        Map<String, Object> data = new HashMap<>();
        if (organizationId > 0) {
            data.put("org_id", organizationId);
        } else if (memberId > 0) {
            data.put("member_id", memberId);
        }
        data.put("processor_id", 1);
        data.put("type_id", 1);
        data.put("token_id", tokenId);
        data.put("venue_id", venueManager.getVenueId());
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, APIRoutes.Payment.ADD_PAYMENT, data, this, context);
        CallerItem item = new CallerItem("stripeAddCard", delegate);
        APIService.requestCallers.put(requestId, item);
        callerItems.put(requestId, item);
    }

    /**
     * Remove Card
     * @param paymentMethodId - payment method ID
     * @param delegate delegate
     */
    public void removeCard(int paymentMethodId, int processorId, APIInvoicingService_RemoveCard delegate)
    {
        // The payment method is identified only by pm_id and processor_id; no member or
        // organization id is sent.
        Map<String, Object> data = new HashMap<>();
        data.put("pm_id", paymentMethodId);
        data.put("processor_id", processorId);
        data.put("venue_id", venueManager.getVenueId());
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, APIRoutes.Payment.REMOVE_PAYMENT, data, this, context);
        CallerItem item = new CallerItem("stripeRemoveCard", delegate);
        APIService.requestCallers.put(requestId, item);
        callerItems.put(requestId, item);
    }

    /**
     * Set default Card
     * @param paymentMethodId - payment method ID
     * @param delegate delegate
     */
    public void setDefaultCard(int paymentMethodId, int processorId, APIInvoicingService_SetDefaultCard delegate)
    {
        Map<String, Object> data = new HashMap<>();
        data.put("pm_id", paymentMethodId);
        data.put("processor_id", processorId);
        data.put("venue_id", venueManager.getVenueId());
        // is_default is always 1, so this call can only make a card the default, not clear the
        // flag.
        data.put("is_default", 1);
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, APIRoutes.Payment.UPDATE_PAYMENT, data, this, context);
        CallerItem item = new CallerItem("stripeSetDefaultCard", delegate);
        APIService.requestCallers.put(requestId, item);
        callerItems.put(requestId, item);
    }

    /**
     * Set AutoPayment
     * @param memberId - member ID
     * @param autoPayment whether auto payment is enabled (sent as 0 or 1)
     * @param delegate delegate
     */
    public void setAutoPaymentForMember(int memberId, boolean autoPayment, APIInvoicingService_SetAutoPayment delegate) {
        setAutoPayment(memberId, -1, autoPayment, delegate);
    }

    /**
     * Set AutoPayment
     * @param organizationId - organization ID
     * @param autoPayment whether auto payment is enabled (sent as 0 or 1)
     * @param delegate delegate
     */
    public void setAutoPaymentForOrganization(int organizationId, boolean autoPayment, APIInvoicingService_SetAutoPayment delegate) {
        setAutoPayment(-1, organizationId, autoPayment, delegate);
    }

    /**
     * Set AutoPayment
     * @param memberId - member ID
     * @param organizationId - organization ID
     * @param autoPayment whether auto payment is enabled (sent as 0 or 1)
     * @param delegate delegate
     */
    private void setAutoPayment(int memberId, int organizationId, boolean autoPayment, APIInvoicingService_SetAutoPayment delegate)
    {
        Map<String, Object> data = new HashMap<>();
        String path = "";
        // The organization branch wins when both ids are positive; its id and route both switch to
        // the organization form.
        if (organizationId > 0) {
            data.put("org_id", organizationId);
            path = APIRoutes.User.SET_AUTOPAYMENT_ORGANIZATION;
        } else if (memberId > 0) {
            data.put("member_id", memberId);
            path = APIRoutes.User.SET_AUTOPAYMENT_MEMBER;
        }
        data.put("venue_id", venueManager.getVenueId());
        // The flag travels as 1 or 0, and the same value is stored as CallerItem parameters so the
        // callbacks can read it back with an int cast.
        data.put("autopayments", autoPayment ? 1 : 0);
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, path, data, this, context);
        CallerItem item = new CallerItem("setAutoPayment", delegate, autoPayment ? 1 : 0);
        APIService.requestCallers.put(requestId, item);
        callerItems.put(requestId, item);
    }

    /**
     * Pay Invoice
     * @param invoiceId - invoice ID
     * @param paymentMethodId - payment method ID
     * @param delegate delegate
     */
    public void payMemberInvoice(int invoiceId, int paymentMethodId, APIInvoicingService_PayInvoice delegate) {
        payInvoice(invoiceId, paymentMethodId, false, delegate);
    }

    public void payOrganizationInvoice(int invoiceId, int paymentMethodId, APIInvoicingService_PayInvoice delegate) {
        payInvoice(invoiceId, paymentMethodId, true, delegate);
    }

    private void payInvoice(int invoiceId, int paymentMethodId, boolean isOwnedByOrganization, APIInvoicingService_PayInvoice delegate)
    {
        Map<String, Object> data = new HashMap<>();
        data.put("invoice_id", invoiceId);
        if (isOwnedByOrganization) {
            // The type value is the lowercase enum name, for example Organization gives
            // "organization".
            data.put("type", APIUserService.InvoiceType.Organization.name().toLowerCase());
        } else {
            data.put("type", APIUserService.InvoiceType.Member.name().toLowerCase());
        }
        data.put("pm_id", paymentMethodId);
        // Unlike the card calls, no venue_id is added to this request.
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, APIRoutes.Payment.PAY_INVOICE, data, this, context);
        CallerItem item = new CallerItem("stripePayInvoice", delegate);
        APIService.requestCallers.put(requestId, item);
        callerItems.put(requestId, item);
    }

    /**
     * Send Invoice Receipt Email
     */
    public void sendEmail(int invoiceId, String email, boolean organization, APIInvoicingService_SendEmail delegate)
    {
        Map<String, Object> data = new HashMap<>();
        data.put("invoice_id", invoiceId);
        // A null email leaves the key out of the map entirely instead of sending it with a null
        // value.
        if (email != null) {
            data.put("email", email);
        }
        data.put("version", "web");

        // The organization flag picks between the two receipt routes; the parameters sent are the
        // same for both.
        String route = organization ? APIRoutes.User.SEND_ORGANIZATION_INVOICE_EMAIL : APIRoutes.User.SEND_USER_INVOICE_EMAIL;
        String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, route, data, this, context);
        CallerItem item = new CallerItem("sendEmail", delegate);
        APIService.requestCallers.put(requestId, item);
        callerItems.put(requestId, item);
    }

    /**
     * Cancel request with given request tag.
     * @param reqTag The request tag
     */
    public void cancelRequestTag(String reqTag)
    {
        // Despite its name, reqTag is used as a request id: the map keys are ids returned by
        // requestJson, so pass a value such as the one getCardsForMember returns, not a tag like
        // "stripeGetCards". Null returns at once.
        if (reqTag == null) {
            return;
        }
        APIService apiService = APIService.getInstance(context);
        apiService.cancelRequest(reqTag);
        APIService.requestCallers.remove(reqTag);
        // With the entry gone, a late answer for this id is ignored by both callbacks.
        callerItems.remove(reqTag);
    }

    @Override
    public void apiResponse(JSONObject response, String requestId) throws JSONException
    {
        // Only this instance's map is consulted, so answers for cancelled ids or ids from other
        // services return here without any callback.
        CallerItem item = callerItems.get(requestId);
        if (item == null) {
            return;
        }

        String requestTag = item.requestTag;
        if (requestTag.compareTo("stripeGetCards") == 0) {
            APIInvoicingService_GetCards caller = (APIInvoicingService_GetCards) item.caller;
            int unfinishedTasks = unfinishedRequestsCountWithRequestTag("stripeGetCards") + unfinishedRequestsCountWithRequestTag("stripeGetCards_ORG");
            // A count of 1 means only this request is left, so it is the last. For example, with
            // one member and two organizations, the member request is counted together with the
            // organization ones.
            boolean isLastRequest = unfinishedTasks <= 1;
            ArrayList<PaymentMethod> ret = new ArrayList<>();
            // Each element of payment_methods becomes one PaymentMethod, kept in server order; an
            // empty array gives an empty list.
            JSONArray paymentMethods = response.optJSONObject("response").optJSONArray("payment_methods");
            for (int i = 0; i < paymentMethods.length(); i++) {
                PaymentMethod paymentMethod = new PaymentMethod(paymentMethods.optJSONObject(i));
                ret.add(paymentMethod);
            }
            // A missing "autopayments" key falls back to 0, which reports hasAutopayment as false.
            int autopayment = response.optJSONObject("response").optInt("autopayments", 0);
            caller.apiInvoicingService_GetCardsSuccess(requestId, isLastRequest, ret, autopayment != 0);
        } else if (requestTag.compareTo("stripeGetCards_ORG") == 0) {
            // Same parsing and batch counting as the member branch; only the tag that selected it
            // differs.
            APIInvoicingService_GetCards caller = (APIInvoicingService_GetCards) item.caller;
            int unfinishedTasks = unfinishedRequestsCountWithRequestTag("stripeGetCards") + unfinishedRequestsCountWithRequestTag("stripeGetCards_ORG");
            boolean isLastRequest = unfinishedTasks <= 1;
            ArrayList<PaymentMethod> ret = new ArrayList<>();
            JSONArray paymentMethods = response.optJSONObject("response").optJSONArray("payment_methods");
            for (int i = 0; i < paymentMethods.length(); i++) {
                PaymentMethod paymentMethod = new PaymentMethod(paymentMethods.optJSONObject(i));
                ret.add(paymentMethod);
            }
            int autopayment = response.optJSONObject("response").optInt("autopayments", 0);
            caller.apiInvoicingService_GetCardsSuccess(requestId, isLastRequest, ret, autopayment != 0);
        } else if (requestTag.compareTo("stripeAddCard") == 0) {
            APIInvoicingService_AddCard caller = (APIInvoicingService_AddCard) item.caller;
            caller.apiInvoicingService_AddCardSuccess(requestId);
        } else if (requestTag.compareTo("stripeRemoveCard") == 0) {
            APIInvoicingService_RemoveCard caller = (APIInvoicingService_RemoveCard) item.caller;
            caller.apiInvoicingService_RemoveCardSuccess(requestId);
        } else if (requestTag.compareTo("stripeSetDefaultCard") == 0) {
            APIInvoicingService_SetDefaultCard caller = (APIInvoicingService_SetDefaultCard) item.caller;
            caller.apiInvoicingService_SetDefaultCardSuccess(requestId);
        } else if (requestTag.compareTo("stripePayInvoice") == 0) {
            APIInvoicingService_PayInvoice caller = (APIInvoicingService_PayInvoice) item.caller;
            caller.apiInvoicingService_PayInvoiceSuccess(requestId);
        } else if (requestTag.compareTo("setAutoPayment") == 0) {
            APIInvoicingService_SetAutoPayment caller = (APIInvoicingService_SetAutoPayment) item.caller;
            // parameters holds the 1 or 0 stored by setAutoPayment, so this compares against 1 to
            // restore the boolean.
            caller.apiInvoicingService_SetAutoPaymentSuccess(requestId, ((int)item.parameters == 1));
        } else if (requestTag.compareTo("sendEmail") == 0) {
            APIInvoicingService_SendEmail caller = (APIInvoicingService_SendEmail) item.caller;
            caller.apiInvoicingService_SendEmailSuccess(requestId);
        }

        // Removal comes after the delegate call, which keeps the current request inside the batch
        // count; once removed, a repeated answer for the same id is ignored.
        APIService.requestCallers.remove(requestId);
        callerItems.remove(requestId);
    }

    @Override
    public void apiError(int status, String message, String body, String requestId)
    {
        CallerItem item = callerItems.get(requestId);
        if (item == null) {
            return;
        }
        String requestTag = item.requestTag;
        // Only the card fetch tags cancel their sibling requests with the same tag.
        if (requestTag.compareTo("stripeGetCards") == 0 || requestTag.compareTo("stripeGetCards_ORG") == 0) {
            APIInvoicingService_GetCards caller = (APIInvoicingService_GetCards) item.caller;
            // Runs before the failure callback and removes the failing entry itself along with its
            // siblings. Only the same tag is affected: if the member fetch fails, the organization
            // fetches keep running and can still report success.
            cancelAllInvoicingRequestsWithRequestTag(requestTag);
            caller.apiInvoicingService_GetCardsFailed(requestId, status, message, body);
        } else if (requestTag.compareTo("stripeAddCard") == 0) {
            APIInvoicingService_AddCard caller = (APIInvoicingService_AddCard) item.caller;
            caller.apiInvoicingService_AddCardFailed(requestId, status, message, body);
        } else if (requestTag.compareTo("stripeRemoveCard") == 0) {
            APIInvoicingService_RemoveCard caller = (APIInvoicingService_RemoveCard) item.caller;
            caller.apiInvoicingService_RemoveCardFailed(requestId, status, message, body);
        } else if (requestTag.compareTo("stripeSetDefaultCard") == 0) {
            APIInvoicingService_SetDefaultCard caller = (APIInvoicingService_SetDefaultCard) item.caller;
            caller.apiInvoicingService_SetDefaultCardFailed(requestId, status, message, body);
        } else if (requestTag.compareTo("stripePayInvoice") == 0) {
            APIInvoicingService_PayInvoice caller = (APIInvoicingService_PayInvoice) item.caller;
            caller.apiInvoicingService_PayInvoiceFailed(requestId, status, message, body);
        } else if (requestTag.compareTo("setAutoPayment") == 0) {
            APIInvoicingService_SetAutoPayment caller = (APIInvoicingService_SetAutoPayment) item.caller;
            caller.apiInvoicingService_SetAutoPaymentFailed(requestId, status, message, body, ((int)item.parameters == 1));
        } else if (requestTag.compareTo("sendEmail") == 0) {
            APIInvoicingService_SendEmail caller = (APIInvoicingService_SendEmail) item.caller;
            caller.apiInvoicingService_SendEmailFailed(requestId, status, message, body);
        }

        // For a failed card fetch, callerItems was already cleared above, but requestCallers still
        // needs this removal.
        APIService.requestCallers.remove(requestId);
        callerItems.remove(requestId);
    }
}
