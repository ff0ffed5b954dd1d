/*
 * Fetches venue, workspace schedule, check-in and plan data from the server and hands the parsed
 * results to delegate callbacks. Each request method builds query parameters, sends them through
 * APIService.requestJson and stores a CallerItem under the returned request id in the shared
 * APIService.requestCallers map. The CallerItem holds a string tag and the delegate. Replies
 * arrive in apiResponse or apiError, which look the id up, pick a parser or failure callback by
 * tag and then drop the entry. A venue load runs in two steps, venue then profile options, and
 * keeps the venue in a static field and in shared preferences so attemptRestoreVenue can bring it
 * back.
 */
package prilatia.net.optixapp.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.Specialities;
import prilatia.net.optixapp.VenueSettings;
import prilatia.net.optixapp.dataModels.CheckinStatus;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.ProfileOptions;
import prilatia.net.optixapp.dataModels.SchedulerItemInfo;
import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

/**
 * Acts as the response listener for its own requests, so every reply is routed back by the tag
 * stored with its request rather than by a per-call callback.
 */
public class APIVenueService implements APIResponse {
	private final Context context;
	private final VenueManager venueManager;
	/**
	 * Shared by all instances; set by a successful venue load or by attemptRestoreVenue, and null
	 * until one of them succeeds.
	 */
	@Nullable public static Venue venue;
	@Nullable public static ArrayList<VenueLocation> venueLocations;
	@Nullable public static ArrayList<Workspace> workspaces;

	public APIVenueService(Context context) {
		this.context = context;
		venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
	}

	/**
	 * Rebuilds the static venue from the JSON saved by the last successful venue load. Does
	 * nothing when a venue is already in memory or nothing was saved. Also does nothing when the
	 * saved text no longer parses, leaving venue null.
	 */
	public void attemptRestoreVenue() {
		if ( venue != null ) return;
		SharedPreferences pref = context.getSharedPreferences("venue", Context.MODE_PRIVATE);
		if ( pref != null ) {
			String venueStr = pref.getString("venue", null);
			if ( venueStr != null ) {
				try {
					JSONObject venueJson = new JSONObject(venueStr);
					venue = new Venue(venueJson);
				}
				catch (JSONException e) {
					// failed to restore venue
				}
			}
		}
	}

	public interface APIVenueService_GetVenue extends APIGenericDelegate {
		void apiVenueService_GetVenueSuccess(Venue result);
		void apiVenueService_GetVenueFailed(int code, String error, String message);
	}

	/**
	 * Starts the two-step venue load; the delegate hears success only after the profile options
	 * request that apiResponse chains on has completed or failed.
	 */
	public void getVenue(APIVenueService_GetVenue delegate) {
		try {
			// The venue id comes from the venue manager, e.g. id 12 gives venues/get/12/.
			String url = "venues/get/:venueId/".replace(":venueId", Integer.toString(venueManager.getVenueId()));
			Map<String, Object> params = new HashMap<>();
			params.put("scope", "full,organizations,membership,sign_on_methods,payout_methods,app_links,payment_gateway,integrations");
			params.put("portal", String.valueOf(1));
			String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, url, params, this, null);
			CallerItem caller = new CallerItem("getVenue", delegate);
			APIService.requestCallers.put(requestId, caller);
		}
		catch (IllegalStateException e) {
			// Reached when reading the venue id or sending the request throws this exception; the
			// delegate is told no venue is selected, with code 999, and no entry is stored.
			delegate.apiVenueService_GetVenueFailed(999, "Venue has not been selected", "Please select a venue.");
		}
	}

	private void getVenueMobileAppInfo(APIVenueService_GetVenue delegate) {
		Map<String, Object> params = new HashMap<>();
		params.put("venue_id", String.valueOf(venueManager.getVenueId()));

		String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "venues/mobile/getSettings/", params, this, context);
		CallerItem caller = new CallerItem("getVenueMobileAppInfo", delegate);
		APIService.requestCallers.put(requestId, caller);
	}

	/**
	 * The tag getAdminVenueInfo differs from the method name and must match the branches in
	 * apiResponse and apiError, which parse the reply as an array of venues.
	 */
	public void getUserAdminVenue(APIVenueService_GetUserAdminVenues delegate) {
		String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "venues/me/", null, this, context);
		CallerItem caller = new CallerItem("getAdminVenueInfo", delegate);
		APIService.requestCallers.put(requestId, caller);
	}

	/**
	 * Second step of getVenue, called from apiResponse with the original delegate so the final
	 * success callback reaches whoever called getVenue.
	 */
	private void getProfileOptions(APIVenueService_GetVenue delegate) {
		Map<String, Object> params = new HashMap<>();
		params.put("venue_id", String.valueOf(venueManager.getVenueId()));

		String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "venues/options/profileFields/", params, this, context);
		CallerItem caller = new CallerItem("getProfileOptions", delegate);
		APIService.requestCallers.put(requestId, caller);
	}

	public interface APIVenueService_GetUserAdminVenues extends APIGenericDelegate {
		void apiVenueService_GetUserAdminVenueSuccess(ArrayList<Venue> venues);
		void apiVenueService_GetUserAdminVenuesFailed(int s, String error, String message);
	}

	public interface APIVenueService_GetWorkspaceSchedule extends APIGenericDelegate {
		void apiVenueService_GetWorkspaceScheduleSuccess(ArrayList<SchedulerItemInfo> matrixSlots);
		void apiVenueService_GetWorkspaceScheduleFailed(int code, String error, String message);
	}

	/**
	 * date is Unix time in seconds; it is widened to long before multiplying by 1000 so the
	 * millisecond value cannot overflow int.
	 */
	public void getWorkspaceSchedule(int spaceId, int date, APIVenueService_GetWorkspaceSchedule delegate) {
		Calendar c = AppUtil.getCalendarInstance(context);

		c.setTimeInMillis(((long)date)*1000);
		Map params = new HashMap<>();
		// Calendar.MONTH is zero based, hence the +1; fields are not zero padded, so a month or
		// day below ten is sent as a single digit.
		params.put("check_in_date", c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH)+1) + "-" + c.get(Calendar.DAY_OF_MONTH));

		params.put("ws_id", String.valueOf(spaceId));

		String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "workspaces/availability/meeting/", params, this, context);
		// The space id is appended to the tag so several schedules can be pending at once;
		// apiResponse matches the prefix and strips it.
		CallerItem caller = new CallerItem("getWorkspaceSchedule:" + spaceId, delegate);
		APIService.requestCallers.put(requestId, caller);
	}


	public interface APIVenueService_GetWorkspaceSeatsSchedule extends APIGenericDelegate {

	}

	public void getWorkspaceSeatsSchedule(int spaceId, int date, int userId, APIVenueService_GetWorkspaceSeatsSchedule delegate) {
	}

	public interface APIVenueService_GetCheckinStatus extends APIGenericDelegate {
		void apiVenueService_GetCheckinStatusSuccess(ArrayList<CheckinStatus> checkins);
		void apiVenueService_GetCheckinStatusFailed(int code, String error, String message);
	}

	/**
	 * Every filter besides venue_id is optional and sent only when greater than zero, so passing 0
	 * leaves it out; time is sent as the open parameter.
	 */
	public void getCheckinStatus(int userId, int spaceId, int sourceId, int time, int limit, int offset, APIVenueService_GetCheckinStatus delegate) {
		Map<String, Object> params = new HashMap<>();
		params.put("venue_id", String.valueOf(venueManager.getVenueId()));

		if ( userId > 0 ) params.put("user_id", userId);
		if ( spaceId > 0 ) params.put("ws_id", spaceId);
		if ( sourceId > 0 ) params.put("source_id", sourceId);
		if ( time > 0 ) params.put("open", time);
		if ( limit > 0 ) params.put("limit", limit);
		if ( offset > 0 ) params.put("offset", offset);

		String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "members/venueCheckins/get/", params, this, context);
		CallerItem caller = new CallerItem("getCheckinStatus", delegate);
		APIService.requestCallers.put(requestId, caller);
	}


	public interface APIVenueService_GetPlansList extends APIGenericDelegate {
		void apiVenueService_GetPlansListSuccess(ArrayList<MemberPlan> result);
		void apiVenueService_GetPlansListFailed(int code, String error, String message);
	}

	/**
	 * Reads the plans/ endpoint, whose response is a bare JSON array, unlike
	 * getVenuePlansListWithAccess, which reads a plans array inside a venue object.
	 */
	private void getVenuePlansList(APIVenueService_GetPlansList delegate) {
		Map<String, Object> params = new HashMap<>();
		params.put("venue_id", String.valueOf(venueManager.getVenueId()));

		String requestId = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "plans/", params, this, context);
		CallerItem caller = new CallerItem("getVenuePlans", delegate);
		APIService.requestCallers.put(requestId, caller);
	}

	/**
	 * Reuses the venue endpoint with scope plans, so apiResponse parses the plans array nested in
	 * the returned venue object.
	 */
	public void getVenuePlansListWithAccess(APIVenueService_GetPlansList delegate) {
		String url = "venues/get/:venueId/".replace(":venueId", Integer.toString(this.venueManager.getVenueId()));
		Map<String,Object> params = new HashMap<>();
		params.put("scope", "plans");
		params.put("portal", String.valueOf(1));
		String requestId = APIService.getInstance(this.context).requestJson(APIService.HttpMethod.GET, url, params, this, (Context)null);
		CallerItem caller = new CallerItem("getVenuePlansWithAccess", delegate);
		APIService.requestCallers.put(requestId, caller);
	}

	/**
	 * Matches entries by reference, so only requests whose stored caller is this exact object are
	 * cancelled.
	 */
	public void cancelAllRequestsCalledByContext(Context ownerContext) {
		// cancel every request issued by the given caller and drop its callers entry
		Set<String> callers = APIService.requestCallers.keySet();
		ArrayList<String> removeItems = new ArrayList<>();
		// Ids are collected first and removed in a second loop so the key set is not changed while
		// it is being iterated.
		for(String requestId : callers) {
			CallerItem item = APIService.requestCallers.get(requestId);
			if ( item.caller == ownerContext ) {
				// remove from active request, for new calling
				APIService.getInstance(ownerContext).cancelRequest(requestId); // clean up last request from last worker

				AppUtil.debug("Old request cancelled");

				removeItems.add(requestId);
			}
		}

		// cleanup
		for(String requestId : removeItems) {
			APIService.requestCallers.remove(requestId);
		}
	}

	/**
	 * Dispatches a reply by the tag stored for its request id and removes the entry once a branch
	 * finishes. Parse failures go through apiError instead, which notifies the delegate and
	 * removes the entry itself, hence the early returns.
	 */
	@Override
	public void apiResponse(JSONObject data, String requestId) throws JSONException {
		CallerItem item = APIService.requestCallers.get(requestId);
		if ( item == null ) return; // cancelled by other operations. 
		String callerRequest = item.requestTag;
		try {
			if ( callerRequest.equals("getVenue") ) {
				JSONObject response = data.getJSONObject("response");

				Venue result = new Venue(response);
				if ( result.venueId > 0 ) {
					// sanity check
					SharedPreferences pref = context.getSharedPreferences("venue", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					// commit writes synchronously, so the saved JSON is in preferences before the
					// static venue is replaced and can be restored on a later start.
					editor.putString("venue", data.getJSONObject("response").toString());
					editor.commit();


					APIVenueService.venue = result;
					// preference
					VenueSettings.with(context).writeSettings(result);

					// flow continue
					if ( result.membership != null ) {
						Features.with(context).writeFeatures(result.membership);
						Specialities.with(context).writeSpecialities(result.membership);
					}

					// The getVenue entry is still present here and is removed at the end of this
					// method; the profile options request gets its own new entry carrying the same
					// delegate.
					getProfileOptions((APIVenueService_GetVenue) item.caller);
				}
				else {
					// something wrong here
					apiError(-10, "Parse Result Error", "", requestId);
					// apiError has already reported the failure and removed the entry, so
					// returning skips the removal below.
					return;
				}
			}
			else if ( callerRequest.equals("getProfileOptions") ) {
				// optJSONObject gives null when response is missing or not an object, and that
				// null is passed to ProfileOptions as is.
				JSONObject response = data.optJSONObject("response");
				ProfileOptions options = new ProfileOptions(response);

				// preference
				Specialities.with(context).writeSpecialities(options);

				((APIVenueService_GetVenue) item.caller).apiVenueService_GetVenueSuccess(APIVenueService.venue);
			}
			else if ( callerRequest.equals("getAdminVenueInfo") ) {
				ArrayList<Venue> result = new ArrayList<>();
				JSONArray response = data.optJSONArray("response");

				for(int i=0; i < response.length(); i++) {
					JSONObject object = response.getJSONObject(i);
					Venue resultVenue = new Venue(object);
					result.add(resultVenue);
				}
				((APIVenueService_GetUserAdminVenues) item.caller).apiVenueService_GetUserAdminVenueSuccess(result);
			}
			else if ( callerRequest.length() >= 21 && callerRequest.substring(0, 21).compareTo("getWorkspaceSchedule:") == 0 ) {
				String numberStr = callerRequest.substring(21);
				Integer workspaceId = Integer.valueOf(numberStr);

				APIVenueService_GetWorkspaceSchedule d = (APIVenueService_GetWorkspaceSchedule) item.caller;
				ArrayList<SchedulerItemInfo> result = new ArrayList();

				// schedule maps time strings to booleans; only false entries, meaning the slot is
				// unavailable, become records, so an empty result means fully free.
				JSONObject response = data.getJSONObject("response").getJSONObject("schedule");
				for(Iterator<String> iteration = response.keys(); iteration.hasNext(); ) {
					String time = iteration.next(); // result time string.
					String[] comp = time.split(":");
					Integer availability = response.getBoolean(time) ? 1 : 0;
					// Converts HH:MM to minutes from midnight, e.g. 09:30 gives 60*9+30 = 570, and
					// the record then spans 570 to 585, a fixed 15 minute slot.
					int rawTime = 60 * Integer.valueOf(comp[0]) + Integer.valueOf(comp[1]);
					if (availability == 0) {
						// generate record, only populate data when it's not available
						SchedulerItemInfo item2 = new SchedulerItemInfo(rawTime, (rawTime + 15));
						result.add(item2);
					}

				}
				d.apiVenueService_GetWorkspaceScheduleSuccess(result);
			}
			else if ( callerRequest.equals("getCheckinStatus") ) {
				JSONObject response = data.getJSONObject("response");
				JSONArray checkins = response.optJSONArray("checkins");
				ArrayList<CheckinStatus> result = new ArrayList<>();
				// A missing checkins array yields an empty list rather than an error.
				if ( checkins != null ) {
					for(int i=0; i < checkins.length(); i++) {
						JSONObject checkinInfo = checkins.getJSONObject(i);
						if ( checkinInfo != null && checkinInfo.optString("checkin_id") != null ) {
							// must have the id field
							CheckinStatus status = new CheckinStatus(checkinInfo.optInt("checkin_id"));
							status.userId = checkinInfo.optInt("user_id");
							status.checkinTimestamp = checkinInfo.optLong("check_in_timestamp");
							status.checkoutTimestamp = checkinInfo.optLong("check_out_timestamp");

							// A check-in counts as open when it has a positive start and a
							// check-out of 0 or less; optLong returns 0 when check_out_timestamp
							// is absent.
							if ( status.checkinTimestamp > 0 && status.checkoutTimestamp <= 0 ) {
								status.checkedin = true; // checked-in
							}
							result.add(status);
						}
					}
				}
				((APIVenueService_GetCheckinStatus) item.caller).apiVenueService_GetCheckinStatusSuccess(result);
			}
			else if ( callerRequest.equals("getVenuePlansWithAccess") ) {
				JSONObject response = data.getJSONObject("response");
				ArrayList<MemberPlan> result = new ArrayList();
				if ( response != null ) {
					// getJSONArray throws when plans is absent, which lands in the JSONException
					// handler and is reported as a parse error.
					JSONArray plans = response.getJSONArray("plans");

					for(int i = 0; i < plans.length(); ++i) {
						JSONObject planObject = plans.getJSONObject(i);
						if ( planObject != null ) {
							MemberPlan plan = new MemberPlan(planObject);
							result.add(plan);
						}
					}
				}
				((APIVenueService_GetPlansList) item.caller).apiVenueService_GetPlansListSuccess(result);
			}
			else if ( callerRequest.equals("getVenuePlans") ) {
				JSONArray response = data.getJSONArray("response");
				ArrayList<MemberPlan> result = new ArrayList();
				if ( response != null ) {
					for(int i = 0; i < response.length(); ++i) {
						JSONObject planObject = response.getJSONObject(i);
						if (planObject != null) {
							MemberPlan plan = new MemberPlan(planObject);
							result.add(plan);
						}
					}
				}
				((APIVenueService_GetPlansList) item.caller).apiVenueService_GetPlansListSuccess(result);
			}

		}
		catch (IllegalStateException e) {
			// Both handlers report code -10 with an empty message; apiError then notifies the
			// delegate and removes the entry.
			apiError(-10, "Parse Result Error", "", requestId);
			return;
		}
		catch (JSONException e) {
			apiError(-10, "Parse Result Error", "", requestId);
			return;
		}

		APIService.requestCallers.remove(requestId);
	}

	@Override
	public void apiError(int code, String error, String message, String requestId) {
		// Called by APIService on request failures and by apiResponse on parse failures; a missing
		// entry means the request was already cancelled or answered.
		CallerItem item = APIService.requestCallers.get(requestId);
		if ( item == null ) return; // cancelled by other operations. 
		String callerRequest = item.requestTag;

		// Each tag goes to its delegate's failure callback, with both plan tags sharing one.
		// getProfileOptions is the exception: the delegate gets success with the venue already
		// stored by the first step, so a profile options failure never fails the venue load.
		if ( callerRequest.compareTo("getVenue") == 0 ) {
			((APIVenueService_GetVenue) item.caller).apiVenueService_GetVenueFailed(code, error, message);
		}
		else if ( callerRequest.equals("getVenueMobileAppInfo") ) {
			((APIVenueService_GetVenue) item.caller).apiVenueService_GetVenueFailed(code, error, message);
		}
		else if ( callerRequest.equals("getAdminVenueInfo") ) {
			((APIVenueService_GetUserAdminVenues) item.caller).apiVenueService_GetUserAdminVenuesFailed(code, error, message);
		}
		else if ( callerRequest.equals("getProfileOptions") ) {
			((APIVenueService_GetVenue) item.caller).apiVenueService_GetVenueSuccess(venue);
		}
		else if ( callerRequest.startsWith("getWorkspaceSchedule:") ) {
			((APIVenueService_GetWorkspaceSchedule) item.caller).apiVenueService_GetWorkspaceScheduleFailed(code, error, message);
		}
		else if ( callerRequest.compareTo("getCheckinStatus") == 0 ) {
			((APIVenueService_GetCheckinStatus) item.caller).apiVenueService_GetCheckinStatusFailed(code, error, message);
		}
		else if ( callerRequest.compareTo("getVenuePlans") == 0 || callerRequest.equals("getVenuePlansWithAccess") ) {
			((APIVenueService_GetPlansList) item.caller).apiVenueService_GetPlansListFailed(code, error, message);
		}

		// Removing the entry here means a second reply or error for the same id is ignored by the
		// null check above.
		APIService.requestCallers.remove(requestId);
	}
}
