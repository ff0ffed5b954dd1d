/*
 * Builds parameter maps for the team endpoints and sends them through the shared APIService, which
 * calls back into this object as its APIResponse. request ties each returned request id to a
 * CallerItem holding the caller and a method name. apiResponse and apiError look that item up,
 * cast the caller to the matching delegate interface and parse the reply where the call returns
 * data. Both then drop the entry. cancelRequestTag removes an entry early, after which no callback
 * reaches the caller.
 */
package prilatia.net.optixapp.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

/**
 * Wraps the team (organization) endpoints of APIRoutes.Team. Each request is registered in
 * APIService.requestCallers under the id returned by requestJson, together with a CallerItem
 * naming the method; apiResponse and apiError dispatch on that name. Every failure callback gets
 * the request id first, then the status, title and message that APIService reported.
 */
public class APITeamService implements APIResponse {
	/**
	 * Passed to APIService on every request and, once, to VenueManagerFactory to get the venue
	 * manager.
	 */
	private final Context context;
	private final VenueManager venueManager;

	public APITeamService(Context context) {
		this.context = context;
		// The manager is fetched once, but getVenueId is called at each request, so every request
		// carries the venue id the manager reports at that moment.
		this.venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
	}

	/**
	 * Sends every editable field of the team; the names are the ones the organization JSON uses.
	 */
	public void updateTeam(int organizationId, String name, String profile, String address, String address2, String city,
						   String postcode, String country, String taxNumber, String website, String twitter, String industry,
						   List<String> specialties, String headquarter, APITeamService_updateTeam caller) {
		final Map<String, Object> params = new HashMap<>();
		// Team, plan and user ids go in as ints, while venue_id is always sent as a string.
		params.put("org_id", organizationId);
		params.put("venue_id", String.valueOf(venueManager.getVenueId()));
		params.put("name", name);
		params.put("profile", profile);
		params.put("address", address);
		params.put("address2", address2);
		params.put("city", city);
		params.put("postcode", postcode);
		params.put("country", country);
		params.put("tax_number", taxNumber);
		params.put("website", website);
		params.put("twitter", twitter);
		params.put("industry", industry);
		// With a null list, the key is left out rather than sent empty. toArray turns the list
		// into an Object array for the request.
		if (specialties != null) {
			params.put("specialties", specialties.toArray());
		}
		// The headquarter argument is sent under hq_city.
		params.put("hq_city", headquarter);

		request(APIService.HttpMethod.POST, APIRoutes.Team.UPDATE_TEAM, params, "updateTeam", caller);
	}

	public void deleteTeam(int organizationId, APITeamService_deleteTeam caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("org_id", organizationId);

		// Only the team id is sent; deleting carries no venue id.
		request(APIService.HttpMethod.POST, APIRoutes.Team.DELETE_TEAM, params, "deleteTeam", caller);
	}

	/**
	 * Creates a team in the current venue with the given member as its supervisor. The reply holds
	 * the new team under "organization".
	 */
	public void addTeam(String name, User supervisor, APITeamService_addTeam caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("venue_id", String.valueOf(venueManager.getVenueId()));
		params.put("name", name);
		// Without a supervisor, the request simply carries no member_id.
		if (supervisor != null) {
			params.put("member_id", supervisor.memberId);
		}

		request(APIService.HttpMethod.POST, APIRoutes.Team.ADD_TEAM, params, "addTeam", caller);
	}

	/**
	 * The bitmap is compressed and Base64-encoded off the main thread; APIService sends this route
	 * as a multipart upload of the "file" and "org_id" parameters. The reply holds the new "logo"
	 * URL.
	 */
	public void setTeamLogo(final int organizationId, final Bitmap image, final APITeamService_setTeamLogo caller) {
		// A null bitmap returns at once and neither callback fires, so the caller gets no reply to
		// wait for.
		if (image == null)
			return;

		// Runs on a thread from AsyncTask's shared pool. The request is therefore started, and its
		// CallerItem stored, off the main thread and after this method has returned.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Re-encodes as JPEG at quality 90 whatever the source format, so any transparency
				// is lost. The JPEG bytes and their Base64 text are both held in memory before
				// sending.
				image.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				// Base64.DEFAULT wraps the encoded text with line breaks, and it is sent in that
				// form.
				final String byteStr = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

				final Map<String, Object> params = new HashMap<>();
				params.put("org_id", organizationId);
				params.put("file", byteStr);

				request(APIService.HttpMethod.POST, APIRoutes.Team.SET_TEAM_LOGO, params, "setTeamLogo", caller);
			}
		});
	}

	/**
	 * The returned id lets the caller match the reply and cancel it through cancelRequestTag.
	 */
	public String getTeamPlans(int organizationId, APITeamService_getTeamPlans caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("org_id", organizationId);

		// The same map is used for GET requests; turning it into the request is left to
		// APIService.
		return request(APIService.HttpMethod.GET, APIRoutes.Team.GET_TEAM_PLAN, params, "getTeamPlans", caller);
	}

	public void acceptTeamPlan(int organizationId, int planId, APITeamService_acceptTeamPlan caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("org_id", organizationId);
		params.put("plan_id", planId);

		request(APIService.HttpMethod.POST, APIRoutes.Team.ACCEPT_TEAM_PLAN, params, "acceptTeamPlan", caller);
	}

	/**
	 * Sends the same two ids as acceptTeamPlan, to a different route.
	 */
	public void declineTeamPlan(int organizationId, int planId, APITeamService_declineTeamPlan caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("org_id", organizationId);
		params.put("plan_id", planId);

		request(APIService.HttpMethod.POST, APIRoutes.Team.DECLINE_TEAM_PLAN, params, "declineTeamPlan", caller);
	}

	/**
	 * Lists the people of a team. The returned id lets the caller match the reply and cancel it
	 * through cancelRequestTag.
	 */
	public String getTeamMember(int organizationId, APITeamService_getTeamMember caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("org_id", organizationId);
		params.put("venue_id", String.valueOf(venueManager.getVenueId()));

		return request(APIService.HttpMethod.GET, APIRoutes.Team.GET_TEAM_MEMBER, params, "getTeamMember", caller);
	}

	/**
	 * Invites all the participants in one request, by e-mail address.
	 */
	public void addTeamMember(int organizationId, ArrayList<Participant> participants, APITeamService_addTeamMember caller) {
		// participants must not be null. An empty list still sends the request, with an empty
		// emails array.
		ArrayList<String> emails = new ArrayList<>();
		for (Participant participant : participants) {
			// A participant with a null email is passed through as null.
			emails.add(participant.email);
		}

		final Map<String, Object> params = new HashMap<>();
		params.put("org_id", organizationId);
		params.put("venue_id", String.valueOf(venueManager.getVenueId()));
		params.put("emails", emails.toArray());

		request(APIService.HttpMethod.POST, APIRoutes.Team.ADD_TEAM_MEMBER, params, "addTeamMember", caller);
	}

	public void removeTeamMember(int peopleId, APITeamService_removeTeamMember caller) {
		final Map<String, Object> params = new HashMap<>();
		// Identified only by the membership's people_id, with no team or venue id.
		params.put("people_id", peopleId);

		request(APIService.HttpMethod.POST, APIRoutes.Team.REMOVE_TEAM_MEMBER, params, "removeTeamMember", caller);
	}

	public void setTeamAdmin(int organizationId, int userId, APITeamService_setTeamAdmin caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("org_id", organizationId);
		// Both admin calls take the user_id, not the member or people id.
		params.put("user_id", userId);

		request(APIService.HttpMethod.POST, APIRoutes.Team.SET_TEAM_ADMIN, params, "setTeamAdmin", caller);
	}

	public void revokeTeamAdmin(int organizationId, int userId, APITeamService_revokeTeamAdmin caller) {
		final Map<String, Object> params = new HashMap<>();
		params.put("org_id", organizationId);
		params.put("user_id", userId);

		request(APIService.HttpMethod.POST, APIRoutes.Team.REVOKE_TEAM_ADMIN, params, "revokeTeamAdmin", caller);
	}

	/**
	 * A null tag is ignored. Otherwise the request is cancelled and its caller unregistered, so no
	 * callback fires for it afterwards.
	 */
	public void cancelRequestTag(String requestTag) {
		if (requestTag != null) {
			APIService.getInstance(context).cancelRequest(requestTag);
			// Removing the entry is what stops late callbacks, since apiResponse and apiError both
			// return early when the tag has no CallerItem.
			APIService.requestCallers.remove(requestTag);
		}
	}

	private String request(APIService.HttpMethod method, String path, Map<String, Object> params, String name, APIGenericDelegate caller) {
		String requestTag = APIService.getInstance(context).requestJson(method, path, params, this, context);

		// The CallerItem pairs the delegate with the name that later picks its cast and callback.
		// The delegate stays referenced until the reply or a cancel removes the entry.
		CallerItem item = new CallerItem(name, caller);
		APIService.requestCallers.put(requestTag, item);
		return requestTag;
	}

	////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////    Delegates ////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////
	public interface APITeamService_updateTeam extends APIGenericDelegate {
		void apiTeamService_updateTeamSuccess();
		void apiTeamService_updateTeamFailed(String requestId, int status, String key, String errorMessage);
	}

	public interface APITeamService_deleteTeam extends APIGenericDelegate {
		void apiTeamService_deleteTeamSuccess();
		void apiTeamService_deleteTeamFailed(String requestId, int status, String key, String errorMessage);
	}

	public interface APITeamService_addTeam extends APIGenericDelegate {
		/**
		 * Receives the Organization built from the reply's response object.
		 */
		void apiTeamService_addTeamSuccess(Organization organization);
		void apiTeamService_addTeamFailed(String requestId, int status, String key, String errorMessage);
	}

	public interface APITeamService_setTeamLogo extends APIGenericDelegate {
		/**
		 * Receives the reply's logo URL, or an empty string when the reply has none.
		 */
		void apiTeamService_setTeamLogoSuccess(String logoURL);
		void apiTeamService_setTeamLogoFailed(String requestId, int status, String key, String errorMessage);
	}

	public interface APITeamService_getTeamPlans extends APIGenericDelegate {
		/**
		 * Gets the same id getTeamPlans returned, so the caller can compare it with the id it
		 * kept.
		 */
		void APITeamService_getTeamPlansSuccess(String requestId, ArrayList<MemberPlan> memberPlans);
		void APITeamService_getTeamPlansFailed(String requestId, int status, String key, String errorMessage);
	}

	public interface APITeamService_acceptTeamPlan extends APIGenericDelegate {
		void APITeamService_acceptTeamPlanSuccess();
		void APITeamService_acceptTeamPlanFailed(String requestId, int status, String key, String errorMessage);
	}

	public interface APITeamService_declineTeamPlan extends APIGenericDelegate {
		void APITeamService_declineTeamPlanSuccess();
		void APITeamService_declineTeamPlanFailed(String requestId, int status, String key, String errorMessage);
	}

	public interface APITeamService_getTeamMember extends APIGenericDelegate {
		/**
		 * Gets the id getTeamMember returned. The list is empty, not null, when the reply has no
		 * people array.
		 */
		void apiTeamService_getTeamMemberSuccess(String requestId, ArrayList<User> users);
		void apiTeamService_getTeamMemberFailed(String requestId, int status, String key, String errorMessage);
	}

	public interface APITeamService_addTeamMember extends APIGenericDelegate {
		/**
		 * Success carries nothing about which addresses were invited.
		 */
		void apiTeamService_addTeamMemberSuccess();
		void apiTeamService_addTeamMemberFailed(String requestId, int status, String key, String errorMessage);
	}

	public interface APITeamService_removeTeamMember extends APIGenericDelegate {
		void apiTeamService_removeTeamMemberSuccess(String requestId);
		void apiTeamService_removeTeamMemberFailed(String requestId, int status, String key, String errorMessage);
	}

	public interface APITeamService_setTeamAdmin extends APIGenericDelegate {
		/**
		 * The admin callbacks pass the request id on success as well as on failure.
		 */
		void APITeamService_setTeamAdminSuccess(String requestId);
		void APITeamService_setTeamAdminFailed(String requestId, int status, String key, String errorMessage);
	}

	public interface APITeamService_revokeTeamAdmin extends APIGenericDelegate {
		void APITeamService_revokeTeamAdminSuccess(String requestId);
		void APITeamService_revokeTeamAdminFailed(String requestId, int status, String key, String errorMessage);
	}

	/**
	 * Routes a successful reply to the registered caller according to the CallerItem name. Replies
	 * for tags that were never registered, or were cancelled, are dropped. The tag is unregistered
	 * at the end of every path, including a parse failure.
	 */
	@Override
	public void apiResponse(JSONObject response, String requestTag) {
		CallerItem ct = APIService.requestCallers.get(requestTag);
		if (ct == null)
			return;

		// Despite the field name, this holds the method name given to request, not the request id.
		String tag = ct.requestTag;
		try {
			// compareTo returning 0 means the strings are equal. These branches must cover every
			// name request is given, since an unmatched name falls through with no callback while
			// its entry is still removed.
			if (tag.compareTo("updateTeam") == 0) {
				((APITeamService_updateTeam) ct.caller).apiTeamService_updateTeamSuccess();
			}
			else if (tag.compareTo("deleteTeam") == 0) {
				((APITeamService_deleteTeam) ct.caller).apiTeamService_deleteTeamSuccess();
			}
			else if (tag.compareTo("addTeam") == 0) {
				// The team sits under "organization" in the reply, the form the non-flat
				// Organization constructor reads.
				Organization organization = new Organization(response.getJSONObject("response"));
				((APITeamService_addTeam) ct.caller).apiTeamService_addTeamSuccess(organization);
			}
			else if (tag.compareTo("setTeamLogo") == 0) {
				// The empty default applies when the logo key is missing. A missing response
				// object still throws and goes to the catch.
				String logo = response.getJSONObject("response").optString("logo", "");
				((APITeamService_setTeamLogo) ct.caller).apiTeamService_setTeamLogoSuccess(logo);
			}
			else if (tag.compareTo("getTeamPlans") == 0) {
				// A missing or empty plans array yields an empty list, which is still a success.
				JSONArray plans = response.getJSONObject("response").optJSONArray("plans");
				ArrayList<MemberPlan> memberPlans = new ArrayList<>();
				if (plans != null) {
					for (int i = 0; i < plans.length(); i++) {
						// Entries that are not objects come back from optJSONObject as null and
						// are passed to MemberPlan as they are.
						memberPlans.add(new MemberPlan(plans.optJSONObject(i)));
					}
				}
				((APITeamService_getTeamPlans) ct.caller).APITeamService_getTeamPlansSuccess(requestTag, memberPlans);
			}
			else if (tag.compareTo("acceptTeamPlan") == 0) {
				((APITeamService_acceptTeamPlan) ct.caller).APITeamService_acceptTeamPlanSuccess();
			}
			else if (tag.compareTo("declineTeamPlan") == 0) {
				((APITeamService_declineTeamPlan) ct.caller).APITeamService_declineTeamPlanSuccess();
			}
			else if (tag.compareTo("getTeamMember") == 0) {
				// A missing people array gives an empty list and still reports success.
				ArrayList<User> users = new ArrayList<>();
				JSONArray people = response.getJSONObject("response").optJSONArray("people");
				if (people != null) {
					for (int i = 0; i < people.length(); i++) {
						// getJSONObject, and getInt below, throw when an entry is not an object or
						// lacks user_id. The whole list is then lost and only the -10 error
						// reaches the caller.
						JSONObject jsonUser = people.getJSONObject(i);

						User user = new User(jsonUser.getInt("user_id"));
						// The remaining fields use opt getters, so a missing number becomes 0 and
						// a missing string an empty string instead of failing the parse.
						user.memberId = jsonUser.optInt("member_id");
						user.peopleId = jsonUser.optInt("people_id");
						user.orgId = jsonUser.optInt("org_id");
						// Only an admin value of exactly 1 marks the user as a team admin; 0, a
						// missing key or any other number does not.
						user.teamAdmin = jsonUser.optInt("admin") == 1;
						// The server's name and surname map to firstname and lastname.
						user.firstname = jsonUser.optString("name");
						user.lastname = jsonUser.optString("surname");
						user.email = jsonUser.optString("email");
						user.title = jsonUser.optString("title");
						user.imagePath = jsonUser.optString("image");
						user.imageLgPath = jsonUser.optString("large_image");
						users.add(user);
					}
				}
				((APITeamService_getTeamMember) ct.caller).apiTeamService_getTeamMemberSuccess(requestTag, users);
			}
			else if (tag.compareTo("addTeamMember") == 0) {
				((APITeamService_addTeamMember) ct.caller).apiTeamService_addTeamMemberSuccess();
			}
			else if (tag.compareTo("removeTeamMember") == 0) {
				((APITeamService_removeTeamMember) ct.caller).apiTeamService_removeTeamMemberSuccess(requestTag);
			}
			else if (tag.compareTo("setTeamAdmin") == 0) {
				((APITeamService_setTeamAdmin) ct.caller).APITeamService_setTeamAdminSuccess(requestTag);
			}
			else if (tag.compareTo("revokeTeamAdmin") == 0) {
				((APITeamService_revokeTeamAdmin) ct.caller).APITeamService_revokeTeamAdminSuccess(requestTag);
			}
		}
		catch (JSONException e) {
			// Reported through apiError with status -10; this must run before the caller is
			// unregistered below, because apiError looks the caller up by tag.
			apiError(-10, "Parse Result Error", "", requestTag);
		}

		// remove request callers
		APIService.requestCallers.remove(requestTag);
	}

	@Override
	public void apiError(int status, String key, String errorMessage, String requestTag) {
		// Reached both from APIService and from the catch in apiResponse. An unknown or cancelled
		// tag returns before any callback.
		CallerItem ct = APIService.requestCallers.get(requestTag);
		if (ct == null)
			return;

		String tag = ct.requestTag;
		// Every branch passes the same four values in the same order; only the delegate type and
		// method name differ.
		if (tag.compareTo("updateTeam") == 0) {
			((APITeamService_updateTeam) ct.caller).apiTeamService_updateTeamFailed(requestTag, status, key, errorMessage);
		}
		else if (tag.compareTo("deleteTeam") == 0) {
			((APITeamService_deleteTeam) ct.caller).apiTeamService_deleteTeamFailed(requestTag, status, key, errorMessage);
		}
		else if (tag.compareTo("addTeam") == 0) {
			((APITeamService_addTeam) ct.caller).apiTeamService_addTeamFailed(requestTag, status, key, errorMessage);
		}
		else if (tag.compareTo("setTeamLogo") == 0) {
			((APITeamService_setTeamLogo) ct.caller).apiTeamService_setTeamLogoFailed(requestTag, status, key, errorMessage);
		}
		else if (tag.compareTo("getTeamPlans") == 0) {
			((APITeamService_getTeamPlans) ct.caller).APITeamService_getTeamPlansFailed(requestTag, status, key, errorMessage);
		}
		else if (tag.compareTo("acceptTeamPlan") == 0) {
			((APITeamService_acceptTeamPlan) ct.caller).APITeamService_acceptTeamPlanFailed(requestTag, status, key, errorMessage);
		}
		else if (tag.compareTo("declineTeamPlan") == 0) {
			((APITeamService_declineTeamPlan) ct.caller).APITeamService_declineTeamPlanFailed(requestTag, status, key, errorMessage);
		}
		else if (tag.compareTo("getTeamMember") == 0) {
			((APITeamService_getTeamMember) ct.caller).apiTeamService_getTeamMemberFailed(requestTag, status, key, errorMessage);
		}
		else if (tag.compareTo("addTeamMember") == 0) {
			((APITeamService_addTeamMember) ct.caller).apiTeamService_addTeamMemberFailed(requestTag, status, key, errorMessage);
		}
		else if (tag.compareTo("removeTeamMember") == 0) {
			((APITeamService_removeTeamMember) ct.caller).apiTeamService_removeTeamMemberFailed(requestTag, status, key, errorMessage);
		}
		else if (tag.compareTo("setTeamAdmin") == 0) {
			((APITeamService_setTeamAdmin) ct.caller).APITeamService_setTeamAdminFailed(requestTag, status, key, errorMessage);
		}
		else if (tag.compareTo("revokeTeamAdmin") == 0) {
			((APITeamService_revokeTeamAdmin) ct.caller).APITeamService_revokeTeamAdminFailed(requestTag, status, key, errorMessage);
		}

		// remove request callers
		APIService.requestCallers.remove(requestTag);
	}
}
