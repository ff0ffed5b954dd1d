/*
 * Wraps the backend's user, member, invoice, plan, terms and favourite-workspace endpoints behind
 * callback-style methods. Each request method builds its path and parameters, starts a JSON
 * request through the shared APIService singleton with this object as the response handler, and
 * stores a CallerItem under the returned tag in the static APIService.requestCallers map, pairing
 * a method label with the caller's delegate. When the reply comes back, apiResponse or apiError
 * looks the tag up, branches on the label to parse the JSON and call the matching delegate
 * interface, and then removes the entry. A request whose entry has already been removed, as by
 * cancelRequestTag, is ignored when it completes.
 */
package prilatia.net.optixapp.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.dataModels.DetailInvoice;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.Member;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.dataModels.UserDetail;
import prilatia.net.optixapp.dataModels.UserStatus;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.fragments.InvoiceListFragment;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

/**
 * Acts as the APIResponse handler for every request it starts, so replies for all labels come back
 * through the two dispatch methods near the end; one instance may have many requests in flight,
 * told apart only by their tags.
 */
public class APIUserService implements APIResponse{
	/**
	 * Supplies the venue id sent with member searches, status lookups, invoice queries and member
	 * updates, and passed to Member when member replies are parsed; the manager is fetched once,
	 * but getVenueId is called anew for each use.
	 */
	private final VenueManager venueManager;
	/**
	 * Used to reach the APIService singleton, to read the stored member id and to write shared
	 * preferences.
	 */
	private final Context context;

	/**
	 * Tag of the member search still pending, or null; only searchMembers sets and clears it, so
	 * at most one member search from this instance is tracked at a time.
	 */
	private String currentSearchMembersRequestTag;

	/**
	 * Reads the venue manager from the factory's shared instance once, at construction.
	 */
	public APIUserService(Context context) {
		this.context = context;
		this.venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
	}

	/**
	 * Starts a member search in the current venue, first cancelling the previous search this
	 * instance started so an older reply cannot reach the delegate after a newer search was
	 * issued; results arrive as a list of User objects under the label searchMembers.
	 */
	public void searchMembers(String key, APIUserService_SearchMembers caller) {
		// cancel previous request if needed
		if (currentSearchMembersRequestTag != null) {
			// Removing the map entry as well as cancelling means that any reply for the old tag
			// that still reaches apiResponse finds no entry and is dropped.
			APIService.getInstance(context).cancelRequest(currentSearchMembersRequestTag);
			APIService.requestCallers.remove(currentSearchMembersRequestTag);
			currentSearchMembersRequestTag = null;
		}

		final Map<String, Object> params = new HashMap<>();
		params.put("venue_id", String.valueOf(venueManager.getVenueId()));
		params.put("search", key);
		// Restricts results to status 1; the search text goes in unchanged, so an empty key is
		// sent as an empty search value.
		params.put("status", "1");

		// request
		currentSearchMembersRequestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "members/", params, this, context);
		
		// set delegate
		CallerItem item = new CallerItem("searchMembers", caller);
		// The entry is registered right after requestJson returns the tag; apiResponse and
		// apiError rely on it to find the delegate and label, and do nothing for a tag without
		// one.
		APIService.requestCallers.put(currentSearchMembersRequestTag, item);
	}

	/**
	 * Looks users up by email on the users endpoint, with no venue id; the reply is parsed by the
	 * same branch as member search but delivered to APIUserService_SearchUsers.
	 */
	public void searchUserByEmail(String email, APIUserService_SearchUsers caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("email", email);

		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "users/", params, this, context);

		CallerItem item = new CallerItem("searchUsers", caller);
		APIService.requestCallers.put(requestTag, item);
	}
	
	/**
	 * Posts an email and the venue id to the mobile lookup endpoint; the reply becomes a
	 * UserStatus in apiResponse.
	 */
	public void getUserStatusByEmail(String email, APIUserService_GetUserStatusByEmail caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("email", email);
		params.put("venue_id", String.valueOf(venueManager.getVenueId()));

		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "members/mobile/lookup/", params, this, context);

		CallerItem item = new CallerItem("getUserStatusByEmail", caller);
		APIService.requestCallers.put(requestTag, item);
	}

	/**
	 * Fetches invoices for a member or an organization, choosing endpoint, id parameter and
	 * callback label from the InvoiceType, and returns the tag so the caller can later pass it to
	 * cancelRequestTag. Example: type Organization, id 42 and filter Unpaid send org_id "42",
	 * status 1 and venue_id to organizations/invoices/get/ under the label
	 * getUserOrganizationInvoice, which apiResponse later maps back to InvoiceType.Organization.
	 */
	public String getUserInvoices(int id, APIUserService_GetUserInvoices caller, InvoiceType type, InvoiceListFragment.InvoiceFilterMode filterMode) {
		String method = "getUserMemberInvoice";
		String endpoint = "members/invoices/get/";

		final Map<String, Object> params = new HashMap<>();
		// Any type other than Member takes the organization branch; the enum has only these two
		// values.
		if(type == InvoiceType.Member) {
			params.put("member_id", String.valueOf(id));
		}else {
			method = "getUserOrganizationInvoice";
			endpoint = "organizations/invoices/get/";
			params.put("org_id", String.valueOf(id));
		}

		// Paid maps to status 2 and Unpaid to status 1; any other filter mode sends no status
		// parameter at all.
		if(filterMode == InvoiceListFragment.InvoiceFilterMode.Paid) {
            params.put("status", 2);
        }
		else if(filterMode == InvoiceListFragment.InvoiceFilterMode.Unpaid) {
            params.put("status", 1);
        }

		params.put("venue_id", String.valueOf(venueManager.getVenueId()));

		// The returned tag is the key under which the delegate is stored below and the value
		// handed back to the caller.
		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, endpoint, params, this, context);
		
		// invoices are sorted by due date in apiResponse
		CallerItem item = new CallerItem(method, caller);
		APIService.requestCallers.put(requestTag, item);
		return requestTag;
	}

	/**
	 * Loads the signed-in member with the same endpoint and scope as getMember and extracts its
	 * organizations; with adminOnly set, the label getManagedUserOrganizations makes apiResponse
	 * keep only organizations whose admin field is "1".
	 */
	public String getUserOrganizations(boolean adminOnly, APIUserService_GetUserOrganizations caller) {
		// get member and fetch orgs instead
		String requestString = "members/get/:id/";
		// The :id placeholder is replaced with the member id APIAuthService returns for this
		// context, so a member id of 17 gives members/get/17/.
		requestString = requestString.replace(":id", String.valueOf(APIAuthService.getMemberId(context)));

		final Map<String, Object> params = new HashMap<>();
		// Same scope string as getMember, so both requests ask for the same member data and both
		// replies are parsed into a Member.
		params.put("scope", "membership_status,member_plans,organizations,plan_usage");

		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, requestString, params, this, context);

		CallerItem item = adminOnly ? new CallerItem("getManagedUserOrganizations", caller) : new CallerItem("getUserOrganizations", caller);
		APIService.requestCallers.put(requestTag, item);
		return requestTag;
	}
	
	/**
	 * Builds the details path from the invoice id and type, with no query parameters; id 9 of type
	 * Member requests members/invoices/details/9/.
	 */
	public void getUserInvoiceDetail(int id, InvoiceType type, APIUserService_GetUserInvoiceDetail caller) {
		final String requestString;
		if (type == InvoiceType.Member) {
			requestString = "members/invoices/details/" + id + "/";
		} else {
			requestString = "organizations/invoices/details/" + id + "/";
		}

		// Params is null because everything the endpoint needs is in the path.
		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, requestString, null, this, context);

		CallerItem item = new CallerItem("getUserInvoiceDetail", caller);
		APIService.requestCallers.put(requestTag, item);
	}

	/**
	 * Cancels a request started by any method here and drops its delegate, so neither a success
	 * nor a failure callback follows; a null tag is ignored.
	 */
	public void cancelRequestTag(String requestTag) {
		if(requestTag != null) {
			APIService.getInstance(context).cancelRequest(requestTag);
			APIService.requestCallers.remove(requestTag);
		}
	}

	/**
	 * Requests a user's public profile with organizations; the scope is written into the path
	 * because params is null, and apiResponse hands the reply to parseVerifyEmailResponse.
	 */
	public void getPublicUserDetail(int userId, APIUserService_GetPublicUserInvoiceDetail caller) {
		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "users/get/" + userId + "/?scope=full,organizations", null, this, context);

		CallerItem item = new CallerItem("getPublicUserDetail", caller);
		APIService.requestCallers.put(requestTag, item);
	}
		
	/**
	 * Posts the current and the new password; success carries no data, since apiResponse calls the
	 * delegate without reading the reply body.
	 */
	public void resetPassword(String oldPassword, String newPassword, APIUserService_ResetPassword caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("password", oldPassword);
		params.put("new_password", newPassword);
		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/password/change/", params, this, context);

		CallerItem item = new CallerItem("resetUserPassword", caller);
		APIService.requestCallers.put(requestTag, item);
	}
	
	/**
	 * Loads the current member and returns the tag for cancellation; the reply becomes a Member
	 * built with the venue id read when the reply arrives.
	 */
	public String getMember(APIUserService_GetMember caller) {
		String requestString = "members/get/:id/";
		requestString = requestString.replace(":id", String.valueOf(APIAuthService.getMemberId(context)));

		final Map<String, Object> params = new HashMap<>();
		params.put("scope", "membership_status,member_plans,organizations,plan_usage");
		
		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, requestString, params, this, context);

		CallerItem item = new CallerItem("getMember", caller);
		APIService.requestCallers.put(requestTag, item);
		return requestTag;
	}
	
	/**
	 * Posts only the fields the caller wants to change: status, anonymous and listOnDirectory are
	 * each left out when they are -1 or lower. Example: updateMember(5, -1, 1, -1, d) sends
	 * member_id 5, venue_id and anonymous 1, and stores false under auth_anonymity.
	 */
	public void updateMember(int id, int status, int anonymous, int listOnDirectory, APIUserService_UpdateMember caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("member_id", id);

		params.put("venue_id", String.valueOf(venueManager.getVenueId()));
		
		if(status > -1) {
			params.put("status", status);	
		}

		// The anonymity choice is written to preferences as soon as the request is built, before
		// the server answers and whatever it answers.
		if(anonymous > -1) {
			params.put("anonymous", anonymous);

			// save in local the all bookings anonymous or not.
			String PREF_NAME = "prilatia.net.optixapp.workup";
			SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
			// The stored flag is true for any anonymous value other than 1, so 0 stores true and 1
			// stores false.
			editor.putBoolean("auth_anonymity", anonymous != 1);
			editor.apply();
		}

		if (listOnDirectory > -1) {
			params.put("list_on_directory", listOnDirectory);
		}

		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "members/update", params, this, context);

		CallerItem item = new CallerItem("updateMember", caller);
		APIService.requestCallers.put(requestTag, item);
	}
	
	/**
	 * Lists the plans assigned to a member; a reply without a plans array yields an empty list
	 * rather than an error.
	 */
	public void getMemberPlanList(int memberId, APIUserService_GetMemberPlanList caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("member_id", memberId);
		
		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "plans/members/get/", params, this, context);
				
		CallerItem item = new CallerItem("getMemberPlanList", caller);
		APIService.requestCallers.put(requestTag, item);	
	}

	/**
	 * Prices a plan for a date range; a null endDate sends no_end true and no end_date, otherwise
	 * end_date is sent together with no_end false. The date strings pass through as given, with no
	 * format check here.
	 */
	public void getMemberPlanPrice(int memberId, int planId, String startDate, @Nullable String endDate, APIUserService_GetMemberPlanPrice caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("member_id", memberId);
		params.put("plan_id", planId);
		params.put("start_date", startDate);
		
		if(endDate == null) {
			params.put("no_end", true);
		}
		else {
			params.put("end_date", endDate);
			params.put("no_end", false);
		}
		
		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "plans/members/getPrice/", params, this, context);
		
		CallerItem item = new CallerItem("getMemberPlanPrice", caller);
		APIService.requestCallers.put(requestTag, item);	
	}
	
	/**
	 * Takes the delegate as its first argument, as declinePlan does, unlike the other plan
	 * methods; success carries no data.
	 */
	public void acceptPlan(APIUserService_AcceptPlan caller, int planId, int memberId) {
		final Map<String, Object> params = new HashMap<>();
		params.put("plan_id", planId);
		params.put("member_id", memberId);
		
		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "plans/members/accept/", params, this, context);
				
		CallerItem item = new CallerItem("acceptPlan", caller);
		APIService.requestCallers.put(requestTag, item);	
	}

	/**
	 * Same request shape as acceptPlan, sent to the decline endpoint.
	 */
	public void declinePlan(APIUserService_DeclinePlan caller, int planId, int memberId) {
		final Map<String, Object> params = new HashMap<>();
		params.put("plan_id", planId);
		params.put("member_id", memberId);
		
		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "plans/members/decline/", params, this, context);
		
		CallerItem item = new CallerItem("declinePlan", caller);
		APIService.requestCallers.put(requestTag, item);	
	}

	/**
	 * Subscribes the member to a plan with the same end-date handling as getMemberPlanPrice; the
	 * success callback gets the resulting invoice, or null when the reply has no invoice or a null
	 * one.
	 */
	public void subscribeToPlan(int memberId, int planId, String startDate, @Nullable String endDate, APIUserService_SubscribeToPlan caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("member_id", memberId);
		params.put("plan_id", planId);
		params.put("start_date", startDate);
		
		if(endDate == null) {
			params.put("no_end", true);
		}
		else {
			params.put("end_date", endDate);
			params.put("no_end", false);
		}
		
		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "plans/members/selfSubscribe/", params, this, context);
				
		CallerItem item = new CallerItem("subscribeToPlan", caller);
		APIService.requestCallers.put(requestTag, item);
	}

    /**
     * Activates a plan for a member; on any reply that reaches apiResponse the delegate receives
     * true, since the body is not inspected.
     */
    public void activatePlan(int planId, int memberId, APIUserService_ActivatePlan caller) {
        final Map<String, Object> params = new HashMap<>();
        params.put("plan_id", planId);
        params.put("member_id", memberId);

        String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "plans/members/activate/", params, this, context);

        CallerItem item = new CallerItem("activatePlan", caller);
        APIService.requestCallers.put(requestTag, item);
    }

    /**
     * Adds a workspace to the user's favourites, sending its id as the string parameter ws_id; the
     * reply body is not read.
     */
    public void addFavouriteWorkspace(int id , APIUserService_AddFavouriteWorkspace caller)
	{
		final Map<String, Object> params = new HashMap<>();
		params.put("ws_id", String.valueOf(id));

		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/favourites/add/", params, this, context);

		CallerItem item = new CallerItem("addFavouriteWorkspace", caller);
		APIService.requestCallers.put(requestTag, item);

	}
	/**
	 * Mirror of addFavouriteWorkspace against the delete endpoint, with its own label so the
	 * delete delegate is called.
	 */
	public void deleteFavouriteWorkspace(int id , APIUserService_DeleteFavouriteWorkspace caller)
	{
		final Map<String, Object> params = new HashMap<>();
		params.put("ws_id", String.valueOf(id));

		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/favourites/delete/", params, this, context);


		CallerItem item = new CallerItem("deleteFavouriteWorkspace", caller);
		APIService.requestCallers.put(requestTag, item);
	}

	/**
	 * Fetches the current user with the favourites scope and returns the tag for cancellation;
	 * apiResponse builds one Workspace per array element.
	 */
	public String getFavouriteWorkspaces(APIUserService_GetFavouriteWorkspace caller)
	{
		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.GET, "users/me/?scope=favourites", null, this, context);

		CallerItem item = new CallerItem("getFavouriteWorkspace", caller);
		APIService.requestCallers.put(requestTag, item);

		return requestTag;
	}

	/**
	 * Records agreement to the terms; the request body carries only the source field.
	 */
	public void agreeWithTermsAndConditions(APIUserService_AgreeTos caller) {
		final Map<String, Object> params = new HashMap<>();

		// With this non-empty value the check below always passes, so source is sent as
		// "Android-5.8.5 (94)".
		String source = "5.8.5 (94)";

		// Add the app version as the source of the request
		if(source.compareTo("") != 0)
			params.put("source", "Android-" + source);

		String requestTag = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "users/agreeTOS/", params, this, context);
		CallerItem item = new CallerItem("agreeTos", caller);
		APIService.requestCallers.put(requestTag, item);
	}

	////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////    Delegates ////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	public interface APIUserService_SearchMembers extends APIGenericDelegate {
		/**
		 * Each delegate interface pairs a success method with a failure method taking status, key
		 * and errorMessage; parse errors arrive as status -10 with key "Parse Result Error" and an
		 * empty message.
		 */
		void apiUserService_SearchMembersSuccess(ArrayList<User> members);
		void apiUserService_SearchMembersFailed(int status, String key, String errorMessage);
	}

	public interface APIUserService_SearchUsers extends APIGenericDelegate {
		/**
		 * Receives the same User list format as member search, empty when the reply's response
		 * value is not an array.
		 */
		void apiUserService_SearchUsersSuccess(ArrayList<User> members);
		void apiUserService_SearchUsersFailed(int status, String key, String errorMessage);
	}
	
	public interface APIUserService_GetUserStatusByEmail extends APIGenericDelegate {
		/**
		 * Fields absent from the reply are -1, and userTermsOk is false.
		 */
		void apiUserService_GetUserStatusByEmailSuccess(UserStatus userStatus);
		void apiUserService_GetUserStatusByEmailFailed(int status, String key, String errorMessage);
	}
	
	public interface APIUserService_GetUserOrganizations extends APIGenericDelegate {
		/**
		 * Gets every organization of the member, or only those with admin "1" when started with
		 * adminOnly.
		 */
		void apiUserService_GetUserOrganizationsSuccess(ArrayList<Organization> organizationArrayList);
		void apiUserService_GetUserOrganizationsFailed(int status, String key, String errorMessage);
	}

	public interface APIUserService_GetUserInvoices extends APIGenericDelegate {
		/**
		 * The list is sorted by due timestamp, latest first, and type tells which endpoint
		 * produced it.
		 */
		void apiUserService_GetUserInvoicesSuccess(ArrayList<Invoice> invoicesList, InvoiceType type);
		void apiUserService_GetUserInvoicesFailed(int status, String key, String errorMessage);
	}

	public interface APIUserService_GetUserInvoiceDetail extends APIGenericDelegate {
		void apiUserService_GetUserInvoiceDetailSuccess(DetailInvoice invoice);
		void apiUserService_GetUserInvoiceDetailFailed(int status, String key, String errorMessage);
	}

	public interface APIUserService_ResetPassword extends APIGenericDelegate {
		void apiUserService_ResetPasswordSuccess();
		void apiUserService_ResetPasswordFailed(int status, String key, String errorMessage);
	}

	public interface APIUserService_GetMember extends APIGenericDelegate {
		/**
		 * Receives a newly built Member on each reply; this class keeps no reference to it.
		 */
		void apiUserService_GetMemberSuccess(Member member);
		void apiUserService_GetMemberFailed(int status, String key, String errorMessage);
	}
	
	public interface APIUserService_UpdateMember extends APIGenericDelegate {
		/**
		 * Receives the member from the update reply, parsed the same way as in getMember.
		 */
		void apiUserService_UpdateMemberSuccess(Member member);
		void apiUserService_UpdateMemberFailed(int status, String key, String errorMessage);
	}
	
	public interface APIUserService_GetMemberPlanList extends APIGenericDelegate {
		/**
		 * Gets an empty list when the reply has no plans.
		 */
		void apiUserService_GetMemberPlanListSuccess(ArrayList<MemberPlan> memberPlanList);
		void apiUserService_GetMemberPlanListFailed(int status, String key, String errorMessage);
	}

	public interface APIUserService_GetMemberPlanPrice extends APIGenericDelegate {
		/**
		 * On this path the invoice is not null, because a missing invoice key raises a parse error
		 * that arrives through the failure method instead.
		 */
		void apiUserService_GetMemberPlanPriceSuccess(Invoice invoice);
		void apiUserService_GetMemberPlanPriceFailed(int status, String key, String errorMessage);
	}
	
	public interface APIUserService_AcceptPlan extends APIGenericDelegate {
		void apiUserService_AcceptPlanSuccess();
		void apiUserService_AcceptPlanFailed(int status, String key, String errorMessage);
	}

	public interface APIUserService_DeclinePlan extends APIGenericDelegate {
		void apiUserService_DeclinePlanSuccess();
		void apiUserService_DeclinePlanFailed(int status, String key, String errorMessage);
	}

	public interface APIUserService_SubscribeToPlan extends APIGenericDelegate {
		/**
		 * The invoice may be null when the reply contains no invoice.
		 */
		void apiUserService_SubscribeToPlanSuccess(Invoice invoice);
		void apiUserService_SubscribeToPlanFailed(int status, String key, String errorMessage);
	}

	public interface APIUserService_ActivatePlan extends APIGenericDelegate {
        /**
         * Always called with true.
         */
        void apiUserService_ActivatePlanSuccess(Boolean completed);
        void apiUserService_ActivatePlanFailed(int status, String key, String errorMessage);
    }
	
	public interface APIUserService_AddFavouriteWorkspace extends APIGenericDelegate {
		void apiUserService_AddFavouriteWorkspaceSuccess();
		void apiUserService_AddFavouriteWorkspaceFailed(int status, String key, String errorMessage);
	}

	public interface APIUserService_DeleteFavouriteWorkspace extends APIGenericDelegate {
		void apiUserService_DeleteFavouriteWorkspaceSuccess();
		void apiUserService_DeleteFavouriteWorkspaceFailed(int status, String key, String errorMessage);
	}

	public interface APIUserService_GetFavouriteWorkspace extends APIGenericDelegate {
		void apiUserService_GetFavouriteWorkspaceSuccess(ArrayList<Workspace> favouriteWorkspaces);
		void apiUserService_GetFavouriteWorkspaceFailed(int status, String key, String errorMessage);
	}

    public interface APIUserService_AgreeTos extends APIGenericDelegate {
        void apiUserService_AgreeTosSuccess();
        void apiUserService_AgreeTosFailed(int status, String key, String errorMessage);
	}

	public interface APIUserService_GetPublicUserInvoiceDetail extends APIGenericDelegate {
		/**
		 * userDetail is null when the parser finds a user_id of 0 or less or meets any exception,
		 * for example a reply with no organizations array.
		 */
		void apiUserService_GetPublicUserInvoiceDetailSuccess(UserDetail userDetail);
		void apiUserService_GetPublicUserInvoiceDetailFailed(int status, String key, String errorMessage);
	}

	/**
	 * Dispatches a reply by the label stored at registration, since CallerItem.requestTag holds
	 * the label and not the network tag. A JSONException becomes an apiError call with status -10,
	 * which notifies the failure method and removes the entry before this method's own removal
	 * runs. A label with no branch here gets no callback, but its entry is still removed, so each
	 * tag is handled at most once.
	 */
	@Override
	public void apiResponse(JSONObject response, String requestTag) {
		CallerItem ct = APIService.requestCallers.get(requestTag);
		// A missing entry means the request was cancelled or already handled, so the reply is
		// dropped.
		if(ct == null)
			return;

		String tag = ct.requestTag;
		try {
			if(tag.compareTo("searchMembers") == 0 || tag.compareTo("searchUsers") == 0) {
				ArrayList<User> arrayList = new ArrayList<>();
				
				// response may be an array of users
				if(response.get("response") instanceof JSONArray) {
					JSONArray jsonArray = response.getJSONArray("response");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonUser = jsonArray.getJSONObject(i);
						int newUserId = jsonUser.getInt("user_id");

						User newUser = new User(newUserId);
						newUser.firstname = jsonUser.optString("name");
						// The literal text "null" is blanked for first and last names only; the
						// other string fields keep whatever optString returns.
						if(newUser.firstname.compareTo("null") == 0)
							newUser.firstname = "";

						newUser.lastname = jsonUser.optString("surname");
						if(newUser.lastname.compareTo("null") == 0)
							newUser.lastname = "";

						newUser.email = jsonUser.optString("email");
						newUser.title = jsonUser.optString("title");

						newUser.city = jsonUser.optString("city");
						newUser.country = jsonUser.optString("country");

						newUser.imagePath = jsonUser.optString("image");
						newUser.imageLgPath = jsonUser.optString("large_image");

						// optInt yields 0 when status is missing or not numeric.
						newUser.status = jsonUser.optInt("status");

						arrayList.add(newUser);
					}
				}

                if(tag.compareTo("searchMembers") == 0)
                    ((APIUserService_SearchMembers)ct.caller).apiUserService_SearchMembersSuccess(arrayList);
                else
                    ((APIUserService_SearchUsers)ct.caller).apiUserService_SearchUsersSuccess(arrayList);
			}
			else if(tag.compareTo("getUserStatusByEmail") == 0) {
				UserStatus userStatus = new UserStatus();
				JSONObject jsonObject = response.getJSONObject("response");
				// Missing or non-numeric values fall back to -1, so callers can tell an absent id
				// from a real one.
				userStatus.userId = jsonObject.optInt("user_account", -1);
				userStatus.memberId = jsonObject.optInt("member_account", -1);
				userStatus.userStatus = jsonObject.optInt("user_status", -1);
				userStatus.memberStatus = jsonObject.optInt("member_status", -1);
				userStatus.userTermsOk = jsonObject.optBoolean("user_terms_ok", false);

				((APIUserService_GetUserStatusByEmail)ct.caller).apiUserService_GetUserStatusByEmailSuccess(userStatus);
			}
			else if(tag.compareTo("addUserFavourites") == 0 || tag.compareTo("deleteUserFavourites") == 0) {

			}
			else if(tag.compareTo("getUserOrganizationInvoice") == 0 || tag.compareTo("getUserMemberInvoice") == 0) {
				ArrayList<Invoice> invoicesList = new ArrayList<>();
				// getJSONArray throws if invoices is absent, so such a reply reaches the failure
				// method rather than giving an empty list.
				JSONArray jsonArray = response.getJSONObject("response").getJSONArray("invoices");
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Invoice curInv = new Invoice(jsonObject);
					invoicesList.add(curInv);
				}

				// The comparator compares the second invoice's due timestamp with the first's,
				// giving descending order: due timestamps 100, 300 and 200 come out as 300, 200,
				// 100.
				Collections.sort(invoicesList, new Comparator<Invoice>() {
					@Override
					public int compare(Invoice invoice, Invoice invoice2) {
						Integer i1 = Integer.valueOf(invoice2.dueTimestamp);
						Integer i2 = Integer.valueOf(invoice.dueTimestamp);

						return i1.compareTo(i2);
					}
				});

				// Only the label records which endpoint was used, since the type argument of
				// getUserInvoices is not stored.
				InvoiceType type = InvoiceType.Member;

				if(tag.compareTo("getUserOrganizationInvoice") == 0)
					type = InvoiceType.Organization;

				((APIUserService_GetUserInvoices)ct.caller).apiUserService_GetUserInvoicesSuccess(invoicesList, type);
			}
			else if(tag.compareTo("getUserInvoiceDetail") == 0) {
				// A reply without invoice throws JSONException and is reported as a -10 failure.
				JSONObject jsonInvoice = response.getJSONObject("response").getJSONObject("invoice");
				if(jsonInvoice != null) {
					DetailInvoice detailInvoice = new DetailInvoice(jsonInvoice);
					((APIUserService_GetUserInvoiceDetail)ct.caller).apiUserService_GetUserInvoiceDetailSuccess(detailInvoice);
				}
			}
			else if(tag.compareTo("getUserOrganizations") == 0 || tag.compareTo("getManagedUserOrganizations") == 0) {
				JSONObject jsonMember = response.getJSONObject("response");
				// Member is built with the venue id current when the reply arrives.
				Member member = new Member(jsonMember, venueManager.getVenueId());

				ArrayList<Organization> organizationArrayList = new ArrayList<>();
				for( Organization org :  member.organizationArrayList) {
					if (tag.compareTo("getManagedUserOrganizations") == 0){
						// Only organizations whose admin field equals the string "1" pass the
						// adminOnly filter; the member's list order is kept in both modes.
						if (org.admin.equals("1")) {
							organizationArrayList.add(org);
						}
					} else {
						organizationArrayList.add(org);
					}
				}

				((APIUserService_GetUserOrganizations)ct.caller).apiUserService_GetUserOrganizationsSuccess(organizationArrayList);
			}
			else if(tag.compareTo("getPublicUserDetail") == 0) {
				JSONObject jsonUserDetail = response.getJSONObject("response");
				if(jsonUserDetail != null) {
					// The parser may return null, which is still passed to the success method.
					UserDetail userDetail = parseVerifyEmailResponse(jsonUserDetail);
					((APIUserService_GetPublicUserInvoiceDetail)ct.caller).apiUserService_GetPublicUserInvoiceDetailSuccess(userDetail);
				}
			}
			else if(tag.compareTo("resetUserPassword") == 0) {
				((APIUserService_ResetPassword)ct.caller).apiUserService_ResetPasswordSuccess();
			}
			else if(tag.compareTo("getMember") == 0) {
				JSONObject memberJson = response.getJSONObject("response");
				((APIUserService_GetMember)ct.caller).apiUserService_GetMemberSuccess(new Member(memberJson, venueManager.getVenueId()));
			}
			else if(tag.compareTo("updateMember") == 0) {
				JSONObject memberJson = response.getJSONObject("response");
				((APIUserService_UpdateMember)ct.caller).apiUserService_UpdateMemberSuccess(new Member(memberJson, venueManager.getVenueId()));
			}
			else if(tag.compareTo("getMemberPlanList") == 0) {
				// optJSONArray returns null for a missing or non-array plans value, which the
				// check below turns into an empty list.
				JSONArray response_data = response.getJSONObject("response").optJSONArray("plans");
				ArrayList<MemberPlan> memberPlanList = new ArrayList<>();	
				if (response_data != null && response_data.length() > 0) {
					for (int i = 0; i < response_data.length(); i++) {
						JSONObject planObject = response_data.optJSONObject(i);
						memberPlanList.add(new MemberPlan(planObject));
					}
				}
				((APIUserService_GetMemberPlanList)ct.caller).apiUserService_GetMemberPlanListSuccess(memberPlanList);
			}
			else if(tag.compareTo("getMemberPlanPrice") == 0) {
				Invoice invoice = null;
				final JSONObject data = response.getJSONObject("response");
				if(data != null) {
					// getJSONObject throws when invoice is missing or not an object, so this path
					// either builds an Invoice or ends in the -10 failure.
					final JSONObject jsonInvoice = data.getJSONObject("invoice");
					if(jsonInvoice != null) {
						invoice = new Invoice(jsonInvoice);
					}
				}
				((APIUserService_GetMemberPlanPrice)ct.caller).apiUserService_GetMemberPlanPriceSuccess(invoice);
			}
			else if(tag.compareTo("acceptPlan") == 0) {
				((APIUserService_AcceptPlan)ct.caller).apiUserService_AcceptPlanSuccess();
			}
			else if(tag.compareTo("declinePlan") == 0) {
				((APIUserService_DeclinePlan)ct.caller).apiUserService_DeclinePlanSuccess();
			}
			else if(tag.compareTo("subscribeToPlan") == 0) {
				Invoice invoice = null;
				final JSONObject data = response.getJSONObject("response");
				// Unlike the price branch, a missing or null invoice is checked first, so the
				// delegate receives null instead of a parse error.
				if(data != null && data.has("invoice") && !data.isNull("invoice")) {
					final JSONObject jsonInvoice = data.getJSONObject("invoice");
					if(jsonInvoice != null) {
						invoice = new Invoice(jsonInvoice);
					}
				}
				((APIUserService_SubscribeToPlan)ct.caller).apiUserService_SubscribeToPlanSuccess(invoice);
			}
			else if(tag.compareTo("activatePlan") == 0) {
				((APIUserService_ActivatePlan)ct.caller).apiUserService_ActivatePlanSuccess(true);
			}
			else if(tag.compareTo("addFavouriteWorkspace") == 0) {
				((APIUserService_AddFavouriteWorkspace)ct.caller).apiUserService_AddFavouriteWorkspaceSuccess();
			}
			else if(tag.compareTo("deleteFavouriteWorkspace") == 0) {
				((APIUserService_DeleteFavouriteWorkspace)ct.caller).apiUserService_DeleteFavouriteWorkspaceSuccess();
			}
			else if(tag.compareTo("getFavouriteWorkspace") == 0 ) {
				ArrayList<Workspace> arrayList = new ArrayList<>();
				// getJSONObject and getJSONArray throw a JSONException when their key is absent, so a
				// reply without "favourites" is reported as a parse error instead of an empty list.
				JSONArray jsonArray = response.getJSONObject("response").getJSONArray("favourites");
				for(int i = 0; i < jsonArray.length(); i++) {
					// optJSONObject gives null for an element that is not an object, and that null
					// goes to the Workspace constructor.
					JSONObject jsonWorkspace = jsonArray.optJSONObject(i);
					Workspace workspace = new Workspace(jsonWorkspace);
					arrayList.add(workspace);
				}
				((APIUserService_GetFavouriteWorkspace)ct.caller).apiUserService_GetFavouriteWorkspaceSuccess(arrayList);
			}
			else if(tag.compareTo("agreeTos") == 0) {
                ((APIUserService_AgreeTos)ct.caller).apiUserService_AgreeTosSuccess();
            }
		}
		catch (JSONException e) {
			// The status -10 and this key let delegates tell a malformed reply from other failure
			// statuses.
			apiError(-10, "Parse Result Error", "", requestTag);
		}

		// remove request callers
		APIService.requestCallers.remove(requestTag);
	}

	/**
	 * Routes a failure to the delegate's failure method by label, passing status, key and message
	 * through unchanged, then drops the entry; a label with no branch is removed without any
	 * callback.
	 */
	@Override
	public void apiError(int status, String key, String errorMessage, String requestTag) {
		// A missing entry means the request was cancelled or already answered.
		CallerItem ct = APIService.requestCallers.get(requestTag);
		if(ct == null)
			return;

		String tag = ct.requestTag;
		if(tag.compareTo("searchMembers") == 0) {
			((APIUserService_SearchMembers)ct.caller).apiUserService_SearchMembersFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("searchUsers") == 0) {
			((APIUserService_SearchUsers)ct.caller).apiUserService_SearchUsersFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("getUserStatusByEmail") == 0) {
			((APIUserService_GetUserStatusByEmail)ct.caller).apiUserService_GetUserStatusByEmailFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("getUserFavourites") == 0) {
			((APIUserService_GetFavouriteWorkspace)ct.caller).apiUserService_GetFavouriteWorkspaceFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("addUserFavourites") == 0) {
			((APIUserService_AddFavouriteWorkspace)ct.caller).apiUserService_AddFavouriteWorkspaceFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("deleteUserFavourites") == 0) {
			((APIUserService_DeleteFavouriteWorkspace)ct.caller).apiUserService_DeleteFavouriteWorkspaceFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("getUserOrganizationInvoice") == 0 || tag.compareTo("getUserMemberInvoice") == 0) {
			((APIUserService_GetUserInvoices)ct.caller).apiUserService_GetUserInvoicesFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("getUserInvoiceDetail") == 0) {
			((APIUserService_GetUserInvoiceDetail)ct.caller).apiUserService_GetUserInvoiceDetailFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("getUserOrganizations") == 0 || tag.compareTo("getManagedUserOrganizations") == 0) {
			((APIUserService_GetUserOrganizations)ct.caller).apiUserService_GetUserOrganizationsFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("getPublicUserDetail") == 0) {
			((APIUserService_GetPublicUserInvoiceDetail)ct.caller).apiUserService_GetPublicUserInvoiceDetailFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("resetUserPassword") == 0) {
			((APIUserService_ResetPassword)ct.caller).apiUserService_ResetPasswordFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("getMember") == 0) {
			((APIUserService_GetMember)ct.caller).apiUserService_GetMemberFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("updateMember") == 0) {
			((APIUserService_UpdateMember)ct.caller).apiUserService_UpdateMemberFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("getMemberPlanList") == 0) {
			((APIUserService_GetMemberPlanList)ct.caller).apiUserService_GetMemberPlanListFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("getMemberPlanPrice") == 0) {
			((APIUserService_GetMemberPlanPrice)ct.caller).apiUserService_GetMemberPlanPriceFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("acceptPlan") == 0) {
			((APIUserService_AcceptPlan)ct.caller).apiUserService_AcceptPlanFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("declinePlan") == 0) {
			((APIUserService_DeclinePlan)ct.caller).apiUserService_DeclinePlanFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("subscribeToPlan") == 0) {
			((APIUserService_SubscribeToPlan)ct.caller).apiUserService_SubscribeToPlanFailed(status, key, errorMessage);
		}
		else if(tag.compareTo("activatePlan") == 0) {
            ((APIUserService_ActivatePlan)ct.caller).apiUserService_ActivatePlanFailed(status, key, errorMessage);
        }
		else if(tag.compareTo("addFavouriteWorkspace") == 0) {
            ((APIUserService_AddFavouriteWorkspace)ct.caller).apiUserService_AddFavouriteWorkspaceFailed(status, key, errorMessage);
        }
		else if(tag.compareTo("deleteFavouriteWorkspace") == 0) {
            ((APIUserService_DeleteFavouriteWorkspace)ct.caller).apiUserService_DeleteFavouriteWorkspaceFailed(status, key, errorMessage);
        }
		else if(tag.compareTo("getFavouriteWorkspace") == 0) {
            ((APIUserService_GetFavouriteWorkspace)ct.caller).apiUserService_GetFavouriteWorkspaceFailed(status, key, errorMessage);
        }
		else if(tag.compareTo("agreeTos") == 0) {
            ((APIUserService_AgreeTos)ct.caller).apiUserService_AgreeTosFailed(status, key, errorMessage);
        }

		// remove request callers
		APIService.requestCallers.remove(requestTag);
	}

	/**
	 * Builds a UserDetail from a user object, copying each optional field only when its key is
	 * present, so absent ones keep UserDetail's defaults. It returns null when user_id is 0 or
	 * negative, and also when anything throws, including a missing or non-numeric user_id or a
	 * missing organizations array, since the catch covers every exception and only logs it.
	 */
	private UserDetail parseVerifyEmailResponse(JSONObject jsonObject) {
		try{
			int id = jsonObject.getInt("user_id");
			if (id > 0) {
				UserDetail userDetail = new UserDetail(id);
				if(jsonObject.has("type_id")) userDetail.typeId = jsonObject.getString("type_id");
				if(jsonObject.has("name")) userDetail.name = jsonObject.getString("name");
				if(jsonObject.has("surname")) userDetail.surname = jsonObject.getString("surname");
				if(jsonObject.has("title")) userDetail.title = jsonObject.getString("title");
				if(jsonObject.has("profession")) userDetail.profession = jsonObject.getString("profession");
				if(jsonObject.has("bio")) userDetail.bio = jsonObject.getString("bio");
				// Skills are handed to setSkills as the raw string from the reply.
				if(jsonObject.has("skills")) userDetail.setSkills(jsonObject.getString("skills"));
				if(jsonObject.has("company")) userDetail.company = jsonObject.getString("company");
				if(jsonObject.has("password")) userDetail.password = jsonObject.getString("password");
				if(jsonObject.has("dob")) userDetail.dob = jsonObject.getString("dob");
				if(jsonObject.has("email")) userDetail.email = jsonObject.getString("email");
				if(jsonObject.has("email_verified")) userDetail.emailVerified = jsonObject.getString("email_verified");
				if(jsonObject.has("phone")) userDetail.phone = jsonObject.getString("phone");
				if(jsonObject.has("mobile_verified")) userDetail.mobileVerified = jsonObject.getString("mobile_verified");
				if(jsonObject.has("city")) userDetail.city = jsonObject.getString("city");
				if(jsonObject.has("country")) userDetail.country = jsonObject.getString("country");
				if(jsonObject.has("timezone")) userDetail.timezone = jsonObject.getString("timezone");
				if(jsonObject.has("timezone_offset")) userDetail.timezoneOffset = jsonObject.getString("timezone_offset");

				if(jsonObject.has("skype")) userDetail.skype = jsonObject.getString("skype");
				if(jsonObject.has("linkedin")) userDetail.linkedin = jsonObject.getString("linkedin");
				if(jsonObject.has("website")) userDetail.website = jsonObject.getString("website");

				if(jsonObject.has("status")) userDetail.status = jsonObject.getString("status");
				if(jsonObject.has("completeness")) userDetail.completeness = jsonObject.getString("completeness");

				if(jsonObject.has("newsletter")) userDetail.newsletter = jsonObject.getString("newsletter");
				if(jsonObject.has("promos")) userDetail.promos = jsonObject.getString("promos");
				if(jsonObject.has("created")) userDetail.created = jsonObject.getString("created");
				if(jsonObject.has("terms_version")) userDetail.termsVersion = jsonObject.getString("terms_version");

				if(jsonObject.has("image")) userDetail.image = jsonObject.getString("image");
				if(jsonObject.has("round_image")) userDetail.roundImage = jsonObject.getString("round_image");
				if(jsonObject.has("large_image")) userDetail.largeImage = jsonObject.getString("large_image");
				if(jsonObject.has("large_image_2x")) userDetail.largeImageTwoTimes = jsonObject.getString("large_image_2x");
				if(jsonObject.has("xlarge_image")) userDetail.xlargeImage = jsonObject.getString("xlarge_image");
				if(jsonObject.has("xlarge_image_2x")) userDetail.xlargeImageTwoTimes = jsonObject.getString("xlarge_image_2x");


				// getJSONArray throws when organizations is absent, which ends in the catch and
				// makes the whole detail null.
				JSONArray orgs = jsonObject.getJSONArray("organizations");
				if(orgs != null){
					// An empty array leaves teams as UserDetail set it rather than assigning an
					// empty list.
					if(orgs.length() > 0) {
						List<Organization> organizations = new ArrayList<Organization>(orgs.length());
						for(int j = 0; j < orgs.length(); j++){
							// Each organization is parsed with the flag true; an element that is
							// not an object reaches the Organization constructor as null.
							Organization newOrganization = new Organization(orgs.optJSONObject(j), true);
							organizations.add(newOrganization);
						}
						userDetail.teams = organizations;
					}
				}
				return userDetail;
			}
		}
		catch (Exception e){
			Log.d("Exception", e.toString());
		}

		return null;
	}

	//////////////////////////////////////////////////////////////
	////// Enums /////////
	//////////////////////////////////////////////////////////////
	public enum InvoiceType{
		/**
		 * Selects between the member and organization endpoints in getUserInvoices and
		 * getUserInvoiceDetail, and is passed back with the invoice list so the delegate knows
		 * which kind it received.
		 */
		Member,
		Organization;
	}
}
