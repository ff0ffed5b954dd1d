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
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.model.Specialty
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.unwrap
import prilatia.net.optixapp.venue.VenueManager

class TeamAPI(
		val retrofit: Retrofit,
		private val app: PrilatiaApplication,
		private val auth: AuthManager,
		private val venueManager: VenueManager
) : TeamRemoteDataStore {
	private val api = retrofit.create(Api::class.java)

	/**
	 * Read again on every access, so each request carries the access token current at call time.
	 */
	private val token: String
		get() = APIAuthService.getAccessToken(app)

	/**
	 * Also read on every access, so a venue switch applies to the next request.
	 */
	private val venueId: Int
		get() = venueManager.venueId

	/**
	 * The scope "people" asks the server to include the team's people in the returned
	 * organization.
	 */
	override fun getTeamDetail(teamId: Int) =
			api.getTeamDetail(token, teamId.toString(), "people")
					.unwrap()
					.onNewThread()

	/**
	 * The flag is sent as the form field "1" or "0". This call uses auth.accessToken() rather than
	 * the token property, and the result is only whether the HTTP status was successful; the body
	 * is not read.
	 */
	override fun updateTeamMembership(teamId: Int, listOnDirectory: Boolean) =
			api.updateTeamMembership(auth.accessToken(), hashMapOf(
					"org_id" to teamId,
					"venue_id" to venueManager.venueId,
					"list_on_directory" to if (listOnDirectory) 1.toString() else 0.toString()
			)).map { it.isSuccessful }

	/**
	 * Asks for at most 20 specialties in the current venue, with the device locale sent as
	 * Accept-Language. The server list is copied before the typed text is added, so the original
	 * is not changed.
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
						// The typed text goes to index 0 so it is listed first, with 1 as its
						// second value; an empty search adds nothing, and the match is exact and
						// case-sensitive.
						if(!specialityInUsed && search.isNotEmpty()) add(0, Specialty(search, 1))
					}.toList()}.onNewThread()


	override fun getTeamDirectory(): Single<List<Organization>> =
			api.getTeamDirectory(token, venueManager.venueId.toString()).unwrap().onNewThread()

	/**
	 * The Flowable-returning members from here on throw NotImplementedError as soon as they are
	 * called, before any stream exists.
	 */
	override fun getUserOrganizations(onlyAdmin: Boolean): Flowable<List<Organization>> {
		TODO("not implemented")
	}

	override fun getTeamMember(organizationId: Int): Flowable<List<User>> {
		TODO("not implemented")
	}

	override fun updateTeam(team: Organization): Flowable<Boolean> {
		TODO("not implemented")
	}

	override fun addTeam(teamName: String, user: User): Flowable<Organization> {
		TODO("not implemented")
	}

	override fun setTeamLogo(organizationId: Int, createdBitmap: Bitmap): Flowable<String> {
		TODO("not implemented")
	}

	override fun getTeamPlans(organizationId: Int): Flowable<List<MemberPlan>> {
		TODO("not implemented")
	}

	override fun deleteTeam(organizationId: Int): Flowable<Boolean> {
		TODO("not implemented")
	}

	override fun getCardsForOrganization(organizationId: Int): Flowable<List<PaymentMethod>> {
		TODO("not implemented")
	}

	override fun removeTeamMembers(peopleId: Int): Flowable<Boolean> {
		TODO("not implemented")
	}

	override fun setTeamAdmin(organizationId: Int, userId: Int): Flowable<Boolean> {
		TODO("not implemented")
	}

	override fun revokeTeamAdmin(organizationId: Int, userId: Int): Flowable<Boolean> {
		TODO("not implemented")
	}

	override fun addTeamMembers(organizationId: Int, newParticipants: ArrayList<Participant>): Flowable<Boolean> {
		TODO("not implemented")
	}

	/**
	 * Retrofit interface; every call sends the token in an "access_token" header.
	 */
	interface Api {

		@GET("organizations/get/{teamId}/")
        fun getTeamDetail(@Header("access_token") token: String, @Path("teamId") teamId: String, @Query("scope") scope: String?): Single<RetrofitResponse<Organization>>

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

	}
}
