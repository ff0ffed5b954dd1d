/*
 * Builds booking-related HTTP requests for the signed-in user and current venue, sends them
 * through the shared APIService, and routes each JSON reply back to the listener that asked for
 * it. Every request method stores a CallerItem under the tag returned by APIService.requestJson in
 * the static APIService.requestCallers map. apiResponse and apiError look that item up by tag,
 * pick a parser or failure callback by the id string held in the item's requestTag field, and then
 * drop the map entry. getFreeBusyCalendar keeps the required participants in an instance field
 * that parseGetFreeBusyCalendar later copies into its result, so the reply must come back to the
 * same service instance that sent the request.
 */
package prilatia.net.optixapp.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.BookingInfoWithUserInfo;
import prilatia.net.optixapp.dataModels.FreeBusyCalendar;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

/**
 * Implements APIResponse so that APIService hands every reply for requests sent with this as the
 * listener back to apiResponse or apiError.
 */
public class APIBookingService implements APIResponse {

    /**
     * ALL adds no time_filter parameter at all, while ACTIVE, PAST and NOW each send their
     * lowercase name.
     */
    public enum MyBookingsTimeFilter {
        ALL,
        ACTIVE,
        PAST,
        NOW
    }

    /**
     * Only DESK sends booked_as=desk; ROOM and a null category both send room.
     */
    public enum  MyBookingsCategory {
        ROOM,
        DESK,
    }

    private final Context context;
    /**
     * Resolved once in the constructor from the factory's manager, then read for venue_id on every
     * getMyBookings and getFreeBusyCalendar call.
     */
    private final VenueManager venueManager;

    public APIBookingService(Context context){
        this.context = context;
        venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
    }

    /**
     * Sends a GET to bookings/ and returns at once; the list arrives later through apiResponse,
     * then parseMyBookings, then the listener's success method.
     */
    public void getMyBookings(MyBookingsTimeFilter filter, MyBookingsCategory category, APIBookingService_GetMyBookings caller){
        final Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("user_id", String.valueOf(APIAuthService.getUserId(context)));
        paramMap.put("venue_id", String.valueOf(venueManager.getVenueId()));
        // Two indexed keys make up a list of excluded status values, here 4 and 5.
        paramMap.put("exclude_status[1]", "4");
        paramMap.put("exclude_status[2]", "5");
        paramMap.put("booked_as", category == MyBookingsCategory.DESK ? "desk" : "room");
        paramMap.put("invited", "1");

        if(filter == MyBookingsTimeFilter.ACTIVE){
            paramMap.put("time_filter", "active");

        }else if(filter == MyBookingsTimeFilter.PAST){
            paramMap.put("time_filter", "past");

        }else if(filter == MyBookingsTimeFilter.NOW){
            paramMap.put("time_filter", "now");
        }

        paramMap.put("scope", "plan,plan_usage,participants,workspace,online_meeting,invitation_status");

        String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "bookings/", paramMap, this, context);
        // The id "getMyBookings" must match the string that apiResponse and apiError compare
        // against, or the reply is never routed to this listener.
        CallerItem callerItem = new CallerItem("getMyBookings", caller);
        APIService.requestCallers.put(requestTag, callerItem);
    }

    /**
     * Collapses bookings that share a workspace, check-in time, check-out time and plan into one
     * entry; the first one seen stays in the list and later ones become its children. Example:
     * A(ws 7, 900, 1000, plan 2), B(ws 7, 900, 1000, plan 2) and C(ws 8, 900, 1000, plan 2) give
     * the list [A, C], with B attached to A. A missing bookings array gives an empty list, and
     * entries that are not objects are skipped.
     */
    public static List<BookingInfo> parseMyBookings(JSONObject jsonObject) throws JSONException {
        ArrayList<BookingInfo> bookingInfos = new ArrayList<BookingInfo>();

        Map<String, BookingInfo> checkedBookings = new HashMap<String, BookingInfo>();
        JSONArray bookingList = jsonObject.optJSONArray("bookings");
        if(bookingList!=null){
            for(int i=0 ; i< bookingList.length(); i++ ){
                JSONObject bookJSON = bookingList.optJSONObject(i);
                if(bookJSON!=null){
                    BookingInfo bookingInfo = new BookingInfo(bookJSON);

                    // Joined with colons so that fields placed next to each other cannot merge
                    // into the same key text.
                    String bookNodeKey = bookingInfo.wsId + ":" + bookingInfo.checkinTime + ":" + bookingInfo.checkoutTime + ":" + bookingInfo.planId;
                    BookingInfo node = checkedBookings.get(bookNodeKey);
                    if(node == null){
                        bookingInfos.add(bookingInfo);
                        // Only the first booking for a key is stored, so every later match
                        // attaches to that same parent.
                        checkedBookings.put(bookNodeKey, bookingInfo);
                    }else{
                        // same workspace, times and plan: attach as a child booking
                        node.addChildrenBooking(bookingInfo);
                    }
                }
            }
        }

        return bookingInfos;
    }

    private void parseMyBookings(JSONObject jsonObject, CallerItem caller) throws JSONException {

        // Delegates to the static parser so that the grouping rules match those used by any other
        // caller of parseMyBookings.
        List<BookingInfo> bookingInfos = parseMyBookings(jsonObject);

        // The cast assumes the listener registered under "getMyBookings" implements this
        // interface; a mismatch would throw ClassCastException, which the JSONException handler in
        // apiResponse does not catch.
        APIBookingService_GetMyBookings myBookingsCaller = (APIBookingService_GetMyBookings) caller.caller;
        // Copied into a new ArrayList because the listener method takes an ArrayList, while
        // parseMyBookings declares a List.
        myBookingsCaller.apiBookingService_getMyBookingsSuccess(new ArrayList<BookingInfo>(bookingInfos));
    }

    public interface APIBookingService_GetMyBookings extends APIGenericDelegate {
        public void apiBookingService_getMyBookingsSuccess(ArrayList<BookingInfo> bookings);
        public void apiBookingService_getMyBookingFailed(int errorCode, String errorTitle, String errorMessage);
    }

    public interface APIBookingService_CancelBooking extends APIGenericDelegate{
        public void apiBookingService_cancelBookingSuccess();
        public void apiBookingService_cancelBookingFailed(int errorCode, String errorTitle, String errorMessage);
    }

    public interface APIBookingService_AddInvitee extends APIGenericDelegate {
        public void apiBookingService_addInviteeSuccess();
        public void apiBookingService_addInviteeFailed(int errorCode, String errorTitle, String errorMessage);
    }

    public interface APIBookingService_RemoveInvitees extends APIGenericDelegate {
        public void apiBookingService_removeInviteesSuccess();
        public void apiBookingService_removeInviteesFailed(int errorCode, String errorTitle, String errorMessage);
    }

    public void getMemberPlans(APIBookingService_GetMemberPlans caller){
        final Map<String, Object> paramMap = new HashMap<String, Object>();
        // Sends the member id, not the user id used by getMyBookings.
        paramMap.put("member_id", String.valueOf(APIAuthService.getMemberId(context)));
        String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "scheduler/getMemberPlans/", paramMap, this, context);

        CallerItem callerItem = new CallerItem("getMemberPlans", caller);
        APIService.requestCallers.put(requestTag, callerItem);
    }

    public interface APIBookingService_GetMemberPlans extends APIGenericDelegate {
        public void apiBookingService_getMemberPlansSuccess(ArrayList<MemberPlan> memberPlans);
        public void apiBookingService_getMemberPlansFailed(int errorCode, String errorTitle, String errorMessage);
    }

    public interface APIBookingService_GetBestMemberPlan extends APIGenericDelegate {
        public void apiBookingService_getBestMemberPlanSuccess(MemberPlan memberPlan);
        public void apiBookingService_getBestMemberPlanFailed(int errorCode, String errorTitle, String errorMessage);
    }

    /**
     * Replaced only when getFreeBusyCalendar receives a non-null required list; a call with null
     * leaves the previous call's list in place, and that list is then attached to the next
     * calendar.
     */
    private ArrayList<ContactItem> requiredUsers;

    /**
     * Sends a POST to scheduler/bookings/freeBusy/ and leaves out any argument that is null or
     * zero. Example: roomId 0, dateFrom 0 and interval 30 send venue_id and interval but no
     * location_id or date_from.
     */
    public void getFreeBusyCalendar(ArrayList<Integer> wsIds, int roomId,
                                    ArrayList<ContactItem> requiredUsers,
                                    ArrayList<ContactItem> optionalUsers,
                                    int dateFrom, int dateTo, int interval, int durationHour,
                                    APIBookingService_GetFreeBusyCalendar caller){
        // venue id
        final Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("venue_id", String.valueOf(venueManager.getVenueId()));

        // workspace ids
        if(wsIds !=null){
            // The workspace ids go into the map as an Object array, not as the list itself.
            paramMap.put("workspace_ids", wsIds.toArray());
        }

        // room id
        if(roomId>0){
            // Only positive room ids are sent, so negative values are dropped along with zero.
            paramMap.put("location_id", roomId);
        }

        // get participants
        if(requiredUsers !=null){
            this.requiredUsers = requiredUsers;
            ArrayList<Integer> uids = new ArrayList<Integer>();
            for(ContactItem contactItem: requiredUsers){
                // User ids are collected in the same order as the contacts.
                uids.add(contactItem.getUserId());
            }
            paramMap.put("required_ids", uids.toArray());
        }

        if(optionalUsers !=null){
            ArrayList<Integer> uids = new ArrayList<Integer>();
            for(ContactItem contactItem: optionalUsers){
                uids.add(contactItem.getUserId());
            }
            paramMap.put("optional_ids", uids.toArray());
        }

        if(dateFrom != 0){
            // The dates, interval and duration go in as Integer values, whereas venue_id is
            // converted to a String.
            paramMap.put("date_from", dateFrom);
        }

        if(dateTo != 0){
            paramMap.put("date_to", dateTo);
        }

        if(interval != 0){
            paramMap.put("interval", interval);
        }

        if( durationHour != 0){
            paramMap.put("duration", durationHour);
        }

        String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "scheduler/bookings/freeBusy/", paramMap, this, context);
        CallerItem callerItem = new CallerItem("getFreeBusyCalendar", caller);
        APIService.requestCallers.put(requestTag, callerItem);
    }

    public interface APIBookingService_GetFreeBusyCalendar extends APIGenericDelegate {
        public void apiBookingService_getFreeBusyCalendarSuccess(FreeBusyCalendar calendar);
        public void apiBookingService_getFreeBusyCalendarFailed(int errorCode, String errorTitle, String errorMessage);
    }

    /**
     * Used as a key inside the data.meet object of the reply, converted to text; for example 42
     * looks up the array under "42".
     */
    private int getBookingsForRoomWorkspaceWithId;

    public interface APIBookingService_GetBookingsForRoomWorkspace extends APIGenericDelegate {
        public void apiBookingService_getBookingsForRoomWorkspaceSuccess(ArrayList<BookingInfoWithUserInfo> bookings);
        public void apiBookingService_getBookingsForRoomWorkspaceFailed(int errorCode, String errorTitle, String errorMessage);
    }

    /**
     * A null tag is ignored. Removing the map entry means any reply that still arrives for this
     * tag finds no caller and is dropped.
     */
    public void cancelRequestTag(String requestTag){
        if(requestTag!=null){
            APIService.getInstance(context).cancelRequest(requestTag);
            APIService.requestCallers.remove(requestTag);
        }
    }

    @Override
    public void apiResponse(JSONObject jsonResponse, String requestTag) throws JSONException {
        // look up the caller registered for this request tag
        CallerItem callerItem = APIService.requestCallers.get(requestTag);
        // Replies for tags with no entry, such as cancelled requests, are dropped without calling
        // any listener.
        if(callerItem==null)
            return;
        String callerId = callerItem.requestTag;
        try{

            // Each parser receives only the object held under the top-level response key.
            JSONObject jsonObject = jsonResponse.optJSONObject("response");

            // compareTo returning 0 means the id strings are equal; each branch casts the stored
            // listener to the interface for that id.
            if(callerId.compareTo("getMyBookings")==0){
                parseMyBookings(jsonObject, callerItem);

            }else if(callerId.compareTo("cancelBooking")==0){
                APIBookingService_CancelBooking caller = (APIBookingService_CancelBooking)callerItem.caller;
                caller.apiBookingService_cancelBookingSuccess();

            }else if(callerId.compareTo("addInvitee")==0 || callerId.compareTo("inviteInvitee")==0 ){
                APIBookingService_AddInvitee caller = (APIBookingService_AddInvitee)callerItem.caller;
                caller.apiBookingService_addInviteeSuccess();

            }else if(callerId.compareTo("removeInvitees")==0){
                APIBookingService_RemoveInvitees caller = (APIBookingService_RemoveInvitees)callerItem.caller;
                caller.apiBookingService_removeInviteesSuccess();

            }else if ( callerId.compareTo("getMemberPlans")==0 ){
                parseGetMemberPlans(jsonObject, callerItem);

            }else if(callerId.compareTo("getBookingsForWorkspace")==0){
                // This code for room
                parseGetBookingsForWorkspace(jsonObject, callerItem);

            }else if(callerId.compareTo("getFreeBusyCalendar")==0){
                parseGetFreeBusyCalendar(jsonObject, callerItem);
            }

        }catch(JSONException ex){
            // A parse error is turned into a failure with code -10 and an empty message; apiError
            // removes the map entry and calls the matching failure method.
            apiError(-10, "Parse Result Error", "", requestTag);
        }

        // Runs on both paths; after a parse error apiError has already removed the entry, so this
        // removal has no effect.
        APIService.requestCallers.remove(requestTag);
    }

    @Override
    public void apiError(int errorId, String errorTitle, String errorMessage, String requestTag) {
        // Removing the entry before notifying means each tag gets at most one failure callback,
        // and any later reply for it is dropped.
        CallerItem callerItem = APIService.requestCallers.remove(requestTag);
        if(callerItem == null)
            return;
        String callerId = callerItem.requestTag;

        if(callerId.compareTo("getMyBookings")==0){
            APIBookingService_GetMyBookings caller = (APIBookingService_GetMyBookings)callerItem.caller;
            caller.apiBookingService_getMyBookingFailed(errorId, errorTitle, errorMessage);

        }else if(callerId.compareTo("cancelBooking")==0 ){
            APIBookingService_CancelBooking caller = (APIBookingService_CancelBooking)callerItem.caller;
            caller.apiBookingService_cancelBookingFailed(errorId, errorTitle, errorMessage);

        }else if(callerId.compareTo("addInvitee")==0 || callerId.compareTo("inviteInvitee")==0 ){
            APIBookingService_AddInvitee caller = (APIBookingService_AddInvitee)callerItem.caller;
            caller.apiBookingService_addInviteeFailed(errorId, errorTitle, errorMessage);

        }else if(callerId.compareTo("removeInvitees")==0 ){
            APIBookingService_RemoveInvitees caller = (APIBookingService_RemoveInvitees)callerItem.caller;
            caller.apiBookingService_removeInviteesFailed(errorId, errorTitle, errorMessage);

        }else if ( callerId.compareTo("getMemberPlans")==0 ){
            APIBookingService_GetMemberPlans caller = (APIBookingService_GetMemberPlans)callerItem.caller;
            caller.apiBookingService_getMemberPlansFailed(errorId, errorTitle, errorMessage);

        }else if(callerId.compareTo("getBookingsForWorkspace")==0){
            // This code for room
            APIBookingService_GetBookingsForRoomWorkspace caller = (APIBookingService_GetBookingsForRoomWorkspace)callerItem.caller;
            caller.apiBookingService_getBookingsForRoomWorkspaceFailed(errorId, errorTitle, errorMessage);

        }else if(callerId.compareTo("getFreeBusyCalendar")==0){
            APIBookingService_GetFreeBusyCalendar caller = (APIBookingService_GetFreeBusyCalendar)callerItem.caller;
            caller.apiBookingService_getFreeBusyCalendarFailed(errorId, errorTitle, errorMessage);
        }
    }

    private void parseGetMemberPlans(JSONObject jsonObject, CallerItem caller) throws JSONException {
        // getJSONArray throws if plans is missing, and getJSONObject throws on an element that is
        // not an object; either case ends in the failure callback through apiResponse's catch.
        JSONArray mPlanArr = jsonObject.getJSONArray("plans");
        //parse to model
        ArrayList<MemberPlan> memberPlans = new ArrayList<MemberPlan>();
        for (int j = 0; j< mPlanArr.length(); j++) {
            JSONObject planObj = mPlanArr.getJSONObject(j);
            MemberPlan memberPlan = new MemberPlan(planObj);
            memberPlans.add(memberPlan);
        }

        APIBookingService_GetMemberPlans myCaller = (APIBookingService_GetMemberPlans)caller.caller;
        myCaller.apiBookingService_getMemberPlansSuccess(memberPlans);
    }

    private void parseGetBookingsForWorkspace(JSONObject jsonObject, CallerItem caller) throws JSONException {
        // This code for room
        ArrayList<BookingInfoWithUserInfo> bookingInfos = new ArrayList<BookingInfoWithUserInfo>();
        // A missing data object throws and leads to a failure. A missing meet object or id entry
        // instead gives the listener an empty list through the success method.
        JSONObject meetingObj = jsonObject.getJSONObject("data");
        if(meetingObj != null){
            meetingObj = meetingObj.optJSONObject("meet");
            if(meetingObj != null){
                JSONArray bookingArr = meetingObj.optJSONArray(String.valueOf(getBookingsForRoomWorkspaceWithId));
                if(bookingArr != null){

                    for(int i=0 ;i<bookingArr.length(); i++){
                        // getJSONObject throws if an element is not an object, so one bad entry
                        // fails the whole reply rather than being skipped.
                        JSONObject bookingObj = bookingArr.getJSONObject(i);
                        bookingInfos.add(new BookingInfoWithUserInfo(bookingObj));
                    }
                }
            }
        }

        APIBookingService_GetBookingsForRoomWorkspace myCaller = (APIBookingService_GetBookingsForRoomWorkspace)caller.caller;
        myCaller.apiBookingService_getBookingsForRoomWorkspaceSuccess(bookingInfos);
    }

    private void parseGetFreeBusyCalendar(JSONObject jsonObject, CallerItem caller) throws JSONException {
        // getJSONArray throws if dates is missing, which routes to the failure callback instead of
        // the null calendar branch.
        JSONArray calendarArr = jsonObject.getJSONArray("dates");
        FreeBusyCalendar calendar = null;
        if( calendarArr != null) {
            calendar = new FreeBusyCalendar();
            // Assigned before parseCalendarJSON runs, so the required participants from the most
            // recent getFreeBusyCalendar call are already set while the dates are parsed.
            calendar.requiredUsers = this.requiredUsers;
            calendar.parseCalendarJSON(calendarArr);
        }

        APIBookingService_GetFreeBusyCalendar myCaller = (APIBookingService_GetFreeBusyCalendar)caller.caller;
        myCaller.apiBookingService_getFreeBusyCalendarSuccess(calendar);
    }
}
