/*
 * Puts the server's team and organization endpoints behind TeamRemoteDataStore and turns each call
 * into an Rx stream of app models. Each method reads the access token and, where needed, the venue
 * id, builds query or form fields, and calls the matching method of the Retrofit interface Api. It
 * then shapes the reply: typed RetrofitResponse bodies pass through unwrap, while raw ResponseBody
 * replies are read as a JSON object, array or boolean and mapped by hand. All chains except
 * updateTeamMembership's go through onNewThread, and every Flowable write maps its reply to true.
 */
package prilatia.net.optixapp.teams

import android.graphics.Bitmap

import io.reactivex.Flowable
import io.reactivex.Single

import java.util.Locale

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.dataModels.Member
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.model.Specialty
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.PhotoUtil
import prilatia.net.optixapp.utilities.rx.convertToBoolean
import prilatia.net.optixapp.utilities.rx.convertToJson
import prilatia.net.optixapp.utilities.rx.convertToJsonArray
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.unwrap
import prilatia.net.optixapp.venue.VenueManager

class TeamAPI(
		val retrofit: Retrofit,
		private val app: PrilatiaApplication,
		private val auth: AuthManager,
		private val venueManager: VenueManager
) : TeamRemoteDataStore {
	/**
	 * Built once from the injected Retrofit, whose base URL and converters decide where the
	 * relative paths below resolve and how typed bodies are parsed.
	 */
	private val api = retrofit.create(Api::class.java)

	/**
	 * This is a getter, not a stored value, so each request reads the token saved at that moment;
	 * updateTeamMembership takes its token from AuthManager instead.
	 */
	private val token: String
		get() = APIAuthService.getAccessToken(app)

	/**
	 * Also read again on every access, so a venue change applies to the next request without
	 * rebuilding this class.
	 */
	private val venueId: Int
		get() = venueManager.getVenueId()

	/**
	 * Sends scope=people so the returned organization comes with its people; the typed reply is
	 * unwrapped into one Organization.
	 */
	override fun getTeamDetail(teamId: Int) =
			api.getTeamDetail(token, teamId.toString(), "people")
					.unwrap()
					.onNewThread()

	/**
	 * The flag goes as the string "1" or "0" while the ids go as Ints; the result is Retrofit's
	 * isSuccessful, true only for a 2xx status.
	 */
	override fun updateTeamMembership(teamId: Int, listOnDirectory: Boolean) =
			api.updateTeamMembership(auth.accessToken(), hashMapOf(
					"org_id" to teamId,
					"venue_id" to venueManager.getVenueId(),
					"list_on_directory" to if (listOnDirectory) 1.toString() else 0.toString()
			)).map { it.isSuccessful }

	/**
	 * Asks for at most 20 specialties already used in the current venue, with the device locale,
	 * such as en_US, sent as Accept-Language.
	 */
	override fun searchTeamSpecialities(search: String) =
			 api.searchTeamSpecialities(
						token,
						Locale.getDefault().toString(),
						hashMapOf(
                                "search" to search,
                                "only_used" to 1.toString(),
								"venue_id" to venueId.toString(),
								"limit" to 20.toString()
					)).unwrap()
					.map { list -> ArrayList(list).apply{
						// Offer the typed text as a new specialty when it isn't already in the results
						val specialityInUsed = list.any { it.specialty == search }
						// The match is exact and case-sensitive: searching "UX" against results
						// [Design, ux] gives [UX, Design, ux], with the typed entry first; an
						// empty search adds nothing.
						if(!specialityInUsed && search.isNotEmpty()) add(0, Specialty(search, 1))
					}.toList()}.onNewThread()


	/**
	 * Lists the organizations in the directory of the current venue.
	 */
	override fun getTeamDirectory(): Single<List<Organization>> =
			api.getTeamDirectory(token, venueManager.getVenueId().toString()).unwrap().onNewThread()

	/**
	 * The organizations come from the member's own record; with onlyAdmin only the ones whose
	 * admin flag is "1" are kept.
	 */
	override fun getUserOrganizations(onlyAdmin: Boolean): Flowable<List<Organization>> =
			api.getMember(token, auth.memberId().toString(), "membership_status,member_plans,organizations,plan_usage")
					.convertToJson()
					.map { json ->
						Member(json, venueId).organizationArrayList
								.filter { !onlyAdmin || it.admin == "1" }
					}
					.onNewThread()
					.toFlowable()

	/**
	 * Each person is read from its own object, or from its nested "user" object when there is one;
	 * the people id, team id and admin flag stay on the person.
	 */
	override fun getTeamMember(organizationId: Int): Flowable<List<User>> =
			api.getTeamMember(token, organizationId)
					.convertToJsonArray()
					.map { people ->
						(0 until people.length()).map { index ->
							val person = people.getJSONObject(index)
							// A person without a nested "user" object is read flat, so the user
							// fields below come from the same object as people_id.
							val json = person.optJSONObject("user") ?: person
							// A missing user id falls back to -1, and missing name, surname, email
							// and image fall back to empty strings.
							User(json.optInt("user_id", -1),
									json.optString("name", ""),
									json.optString("surname", ""),
									json.optString("email", ""),
									json.optString("image", "")).apply {
								memberId = json.optInt("member_id", 0)
								// people_id always comes from the outer person, even when there is
								// a nested user; removeTeamMembers needs this id, not the user id.
								peopleId = person.optInt("people_id", 0)
								// Falls back to the requested organization id when the reply has
								// no org_id.
								orgId = person.optInt("org_id", organizationId)
								// Only an admin value of 1 marks a team admin. For example,
								// {"people_id":7,"admin":1,"user":{"user_id":3}} gives user 3,
								// people 7 and teamAdmin true.
								teamAdmin = person.optInt("admin", 0) == 1
							}
						}
					}
					.onNewThread()
					.toFlowable()

	override fun updateTeam(team: Organization): Flowable<Boolean> {
		// Every profile field of the Organization is sent on each update, not only the changed
		// ones.
		val params = hashMapOf<String, Any>(
				"org_id" to team.organizationId,
				"name" to team.name,
				"profile" to team.profile,
				"address" to team.address,
				"address2" to team.address2,
				"city" to team.city,
				"postcode" to team.postcode,
				"country" to team.country,
				"tax_number" to team.taxNumber,
				"website" to team.website,
				"twitter" to team.twitter,
				"industry" to team.industry,
				"hq_city" to team.headquarter
		)
		// Specialties go as indexed fields, e.g. specialties[0]=Design.
		team.getTeamSpecialty().forEachIndexed { index, specialty -> params["specialties[$index]"] = specialty }
		// The parsed reply is replaced by true, so subscribers learn of a failed update only
		// through an error in the chain.
		return api.updateTeam(token, params).convertToBoolean().map { true }.onNewThread().toFlowable()
	}

	/**
	 * The new team is created in the current venue with the given user as its supervisor.
	 */
	override fun addTeam(teamName: String, user: User): Flowable<Organization> =
			api.addTeam(token, hashMapOf(
					"venue_id" to venueId,
					"name" to teamName,
					"supervisor_user_id" to user.userId
			)).convertToJson()
					.map { json -> Organization(json, json.optJSONObject("organization") == null) }
					.onNewThread()
					.toFlowable()

	/**
	 * The logo is sent as a base64 JPEG; the stream gives the URL of the stored logo.
	 */
	override fun setTeamLogo(organizationId: Int, createdBitmap: Bitmap): Flowable<String> =
			api.setTeamLogo(token, hashMapOf(
					"org_id" to organizationId,
					"file" to (PhotoUtil.bitmapToBase64(createdBitmap) ?: "")
			)).convertToJson()
					.map { json -> json.optString("logo", json.optString("url", "")) }
					.onNewThread()
					.toFlowable()

	/**
	 * Each element of the reply array becomes one MemberPlan; an empty array gives an empty list.
	 */
	override fun getTeamPlans(organizationId: Int): Flowable<List<MemberPlan>> =
			api.getTeamPlans(token, organizationId)
					.convertToJsonArray()
					.map { plans -> (0 until plans.length()).map { MemberPlan(plans.getJSONObject(it)) } }
					.onNewThread()
					.toFlowable()

	override fun deleteTeam(organizationId: Int): Flowable<Boolean> =
			api.deleteTeam(token, hashMapOf("org_id" to organizationId))
					.convertToBoolean().map { true }.onNewThread().toFlowable()

	override fun getCardsForOrganization(organizationId: Int): Flowable<List<PaymentMethod>> =
			api.getCardsForOrganization(token, organizationId, venueId)
					.convertToJson()
					.map { json ->
						val cards = json.optJSONArray("payment_methods")
						// A reply without a payment_methods array gives an empty list, not an
						// error.
						if (cards == null) emptyList<PaymentMethod>() else (0 until cards.length()).map { PaymentMethod(cards.getJSONObject(it)) }
					}
					.onNewThread()
					.toFlowable()

	/**
	 * Takes the people id of a membership row, not a user id.
	 */
	override fun removeTeamMembers(peopleId: Int): Flowable<Boolean> =
			api.removeTeamMember(token, hashMapOf("people_id" to peopleId))
					.convertToBoolean().map { true }.onNewThread().toFlowable()

	override fun setTeamAdmin(organizationId: Int, userId: Int): Flowable<Boolean> =
			api.setTeamAdmin(token, hashMapOf("org_id" to organizationId, "user_id" to userId))
					.convertToBoolean().map { true }.onNewThread().toFlowable()

	/**
	 * Same fields as setTeamAdmin, sent to the revoke endpoint.
	 */
	override fun revokeTeamAdmin(organizationId: Int, userId: Int): Flowable<Boolean> =
			api.revokeTeamAdmin(token, hashMapOf("org_id" to organizationId, "user_id" to userId))
					.convertToBoolean().map { true }.onNewThread().toFlowable()

	/**
	 * Invitees go as indexed fields: users[i][email], users[i][name] and users[i][surname] (first and last name).
	 */
	override fun addTeamMembers(organizationId: Int, newParticipants: ArrayList<Participant>): Flowable<Boolean> {
		// The map holds values of type Any so that Int ids and String names can share it.
		val params = hashMapOf<String, Any>("org_id" to organizationId, "venue_id" to venueId)
		// The list position becomes the index, so two invitees give users[0][...] and
		// users[1][...]; an empty list sends only org_id and venue_id.
		newParticipants.forEachIndexed { index, participant ->
			params["users[$index][email]"] = participant.email
			params["users[$index][name]"] = participant.firstname
			params["users[$index][surname]"] = participant.lastname
		}
		return api.addTeamMembers(token, params).convertToBoolean().map { true }.onNewThread().toFlowable()
	}

	/**
	 * Retrofit builds each request from these annotations, and every call carries the token in an
	 * access_token header. Methods returning RetrofitResponse are parsed into models by the
	 * converter, while those returning ResponseBody hand the raw body to the JSON helpers above.
	 */
	interface Api {

		/**
		 * A null scope makes Retrofit leave the query parameter out.
		 */
		@GET("organizations/get/{teamId}/")
        fun getTeamDetail(@Header("access_token") token: String, @Path("teamId") teamId: String, @Query("scope") scope: String?): Single<RetrofitResponse<Organization>>

		/**
		 * With FormUrlEncoded, each FieldMap entry becomes one form field.
		 */
		@FormUrlEncoded
		@POST("venues/organizations/update/")
		fun updateTeamMembership(@Header("access_token") token: String,
								 @FieldMap params: Map<String, Any>) : Single<Response<ResponseBody>>

		@GET("organizations/availableSpecialties")
		fun searchTeamSpecialities(@Header("access_token") token: String,
								   @Header("Accept-Language") language: String,
								   @QueryMap params: Map<String, String>): Single<RetrofitResponse<List<Specialty>>>

		@GET("organizations/directory")
		fun getTeamDirectory(@Header("access_token") token: String, @Query("venue_id")venueId: String
		): Single<RetrofitResponse<List<Organization>>>


		/**
		 * Returns the raw body so that getUserOrganizations can build a Member from it.
		 */
		@GET("members/get/{memberId}/")
		fun getMember(@Header("access_token") token: String, @Path("memberId") memberId: String, @Query("scope") scope: String): Single<ResponseBody>

		@GET("organizations/people/organization/")
		fun getTeamMember(@Header("access_token") token: String, @Query("org_id") orgId: Int): Single<ResponseBody>

		/**
		 * JvmSuppressWildcards keeps the map's value type as plain Object on the JVM, since
		 * Retrofit rejects wildcard types in parameters.
		 */
		@FormUrlEncoded
		@POST("organizations/update/")
		fun updateTeam(@Header("access_token") token: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<ResponseBody>

		@FormUrlEncoded
		@POST("venues/organizations/create/")
		fun addTeam(@Header("access_token") token: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<ResponseBody>

		@FormUrlEncoded
		@POST("organizations/upload/logo/")
		fun setTeamLogo(@Header("access_token") token: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<ResponseBody>

		@GET("plans/organizations/get/")
		fun getTeamPlans(@Header("access_token") token: String, @Query("org_id") orgId: Int): Single<ResponseBody>

		@FormUrlEncoded
		@POST("organizations/delete/")
		fun deleteTeam(@Header("access_token") token: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<ResponseBody>

		@GET("payments/getPaymentMethods/")
		fun getCardsForOrganization(@Header("access_token") token: String, @Query("org_id") orgId: Int, @Query("venue_id") venueId: Int): Single<ResponseBody>

		@FormUrlEncoded
		@POST("organizations/people/delete/")
		fun removeTeamMember(@Header("access_token") token: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<ResponseBody>

		@FormUrlEncoded
		@POST("organizations/admins/add/")
		fun setTeamAdmin(@Header("access_token") token: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<ResponseBody>

		@FormUrlEncoded
		@POST("organizations/admins/revoke/")
		fun revokeTeamAdmin(@Header("access_token") token: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<ResponseBody>

		@FormUrlEncoded
		@POST("organizations/people/invite/")
		fun addTeamMembers(@Header("access_token") token: String, @FieldMap params: Map<String, @JvmSuppressWildcards Any>): Single<ResponseBody>
	}
}
