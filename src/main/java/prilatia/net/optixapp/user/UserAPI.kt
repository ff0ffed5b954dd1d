/*
 * Wraps the backend's user, member, check-in, survey, timeline, skill and custom-property
 * endpoints behind Rx types, using the nested Retrofit interface Api to send the requests. Each
 * call puts the token from auth in an access_token header and usually adds the venue id from
 * venueManager. Most methods that check login return an UnauthorizedException error before any
 * request is built, and unwrap() then reduces a RetrofitResponse to its payload. Check-out and
 * status checks chain a second validate request so the returned CheckIn carries a cost message.
 * The class keeps no mutable state of its own; venue and venue id are read fresh on every access.
 */
package prilatia.net.optixapp.user

import android.graphics.Bitmap

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

import java.util.Locale

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Field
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
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.CustomPropertySimple
import prilatia.net.optixapp.dataModels.DeviceInformation
import prilatia.net.optixapp.dataModels.Member
import prilatia.net.optixapp.dataModels.NotificationSettingItem
import prilatia.net.optixapp.dataModels.NotificationSettings
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.dataModels.exceptions.UnauthorizedException
import prilatia.net.optixapp.login.model.LoginUserStatus
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.model.Skill
import prilatia.net.optixapp.user.model.CheckIn
import prilatia.net.optixapp.user.model.CheckInCost
import prilatia.net.optixapp.user.model.EmptyTimelineKotlin
import prilatia.net.optixapp.user.model.TimelineItem
import prilatia.net.optixapp.user.model.UserNotification
import prilatia.net.optixapp.user.survey.SurveyQuestion
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.convertToBoolean
import prilatia.net.optixapp.utilities.rx.convertToJson
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.unwrap
import prilatia.net.optixapp.venue.VenueManager

/**
 * Implementation of [UserRemoteDataStore] that uses web requests and
 * [Retrofit] to obtain some data.
 */
class UserAPI(
    val retrofit: Retrofit,
    private val app: PrilatiaApplication,
    private val auth: AuthManager,
    private val venueManager: VenueManager
) : UserRemoteDataStore {
    /**
     * Built once per instance from the injected Retrofit; every endpoint call below goes through
     * this proxy.
     */
    private val api: Api = retrofit.create(Api::class.java)
    /**
     * A getter, not a stored value: it reads the shared APIVenueService venue on each access, so
     * it can change between calls and may be null.
     */
    private val venue: Venue? get() = APIVenueService.venue
    /**
     * Also a getter, re-asking venueManager on each read; searchUserSkills uses it while the other
     * methods call venueManager directly.
     */
    private val venueId get() = venueManager.getVenueId()

    override fun favoriteWorkspaces(): Flowable<List<Workspace>> {
        throw IllegalArgumentException("Not implemented yet!")
    }

    override fun favoriteWorkspace(workspace: Workspace): Flowable<Boolean> {
        throw IllegalArgumentException("Not implemented yet!")
    }

    override fun unfavoriteWorkspace(workspace: Workspace): Flowable<Boolean> {
        throw IllegalArgumentException("Not implemented yet!")
    }

    /**
     * Posts the device details as a form without checking login first, and reports success only as
     * the HTTP status: true for 200–299, false otherwise, with the body ignored.
     */
    override fun updateDeviceInformation(info: DeviceInformation): Single<Boolean> {
        val data = hashMapOf(
            "user_id" to auth.userId(),
            "venue_id" to venueManager.getVenueId(),
            "device_id" to info.deviceId,
            "device_type_id" to info.deviceTypeId,
            "push_notification_token" to info.pushToken,
            "bluetooth" to info.bluetoothStatus,
            "model" to info.model,
            "os_version" to info.osVersion,
            "app_version" to info.appVersion,
            "build" to info.appBuild,
            "package_name" to info.packageName
        )

        // A location status of -1 leaves the location field out of the form entirely, rather than
        // sending -1.
        if (info.locationStatus != -1) {
            data["location"] = info.locationStatus
        }

        return api.storeDevice(auth.accessToken(), data).map { it.isSuccessful }
    }

    /**
     * Logged-out users get an error, while a logged-in user with no pending question gets an empty
     * Maybe rather than an error.
     */
    override fun obtainSurveyQuestion(): Maybe<SurveyQuestion> {
        if (!auth.isLoggedIn) {
            return Maybe.error(UnauthorizedException())
        }

        // The server wraps the question two levels deep and either level may be null; the filter
        // turns both cases into completion without a value.
        return api.getSurveyQuestion(auth.accessToken(), venueManager.getVenueId())
            .filter { it.response?.question != null }
            .map { it.response!!.question!! } // safe b/c of the above filter
    }

    override fun answerSurveyQuestion(
        question: SurveyQuestion,
        answer1: String,
        answer2: String,
        declined: Boolean
    ): Single<Boolean> {
        if (!auth.isLoggedIn) {
            return Single.error(UnauthorizedException())
        }

        // The answer form mixes Int and String values, which the Any-typed field map on
        // answerSurveyQuestion accepts; declined is sent as 1 or 0.
        val data = hashMapOf(
            "question_id" to question.questionId,
            "venue_id" to venueManager.getVenueId(),
            "device_id" to DeviceMetrics.getDeviceID(app),
            "app_version" to "5.8.5 (94)",
            "answer1" to answer1,
            "answer2" to answer2,
            "declined" to if (declined) 1 else 0
        )

        return api
            .answerSurveyQuestion(auth.accessToken(), data)
            .map { it.isSuccessful }
    }

    /**
     * The request always sends confirmed=1 through the Api default argument. The requested
     * locationId is copied onto the result, so later steps on that CheckIn use the same id.
     */
    override fun checkIn(locationId: Int): Single<CheckIn> {
        return if (auth.isLoggedIn)
            api
                .checkIn(auth.accessToken(), locationId)
                .unwrap()
                .withLocationId(locationId)
                .onNewThread()
        else Single.error(UnauthorizedException())
    }

    /**
     * Check-out costs two sequential requests: cancel, then validate for the same location, whose
     * cost message replaces the CheckIn message; a failure in either fails the whole Single.
     */
    override fun checkOut(locationId: Int): Single<CheckIn> {
        return if (auth.isLoggedIn) {
            api
                .cancelCheckIn(auth.accessToken(), locationId)
                .unwrap()
                .withLocationId(locationId)
                .onNewThread()
                .flatMap { it.withCheckInCosts() }
        } else Single.error(UnauthorizedException())
    }

    /**
     * The validate request runs only when the status says the user is not checked in; a checked-in
     * status is passed through unchanged with its own message.
     */
    override fun checkInStatus(locationId: Int): Single<CheckIn> {
        if (!auth.isLoggedIn) {
            return Single.error(UnauthorizedException())
        }

        return api
            .checkInStatus(auth.accessToken(), locationId)
            .unwrap()
            .withLocationId(locationId)
            .flatMap { if (!it.checkedIn) it.withCheckInCosts() else Single.just(it) }
            .onNewThread()
    }

    /**
     * Reads locationId from the receiver, so it must run after withLocationId. copy keeps every
     * other field and replaces only the message with the cost text, which is formatted with the
     * venue currency symbol or an empty symbol when no venue is set.
     */
    private fun CheckIn.withCheckInCosts(): Single<CheckIn> {
        return api
            .verifyCheckIn(auth.accessToken(), locationId)
            .unwrap()
            .map { copy(message = it.getCostMessage(app, venue?.currencySymbol ?: "")) }
            .onNewThread()
    }

    /**
     * Uses the member id from APIAuthService rather than auth.userId(), converted to a string for
     * the query.
     */
    override fun timelineItems(): Single<List<TimelineItem>> {
        return if (auth.isLoggedIn) {
            api
                .timelineItems(auth.accessToken(), APIAuthService.getMemberId(app).toString())
                .unwrap()
                .map { newResponse ->
                    var isEmptyPlaceHolderAdded = false
                    val timelineList = mutableListOf<TimelineItem>()
                    // Drops every EmptyTimelineKotlin entry that comes before the first real item
                    // and keeps everything after it. For example, [Empty, Empty, A, Empty, B]
                    // becomes [A, Empty, B], and a list of only Empty entries becomes an empty
                    // list.
                    newResponse.timeline.forEach {

                        if (isEmptyPlaceHolderAdded) {
                            timelineList.add(it)
                        } else {
                            // The flag is set only when a non-empty item is seen, so it marks the
                            // end of the leading run of placeholders.
                            if (it !is EmptyTimelineKotlin) {
                                timelineList.add(it)
                                isEmptyPlaceHolderAdded = true
                            }
                        }
                    }

                    timelineList.toList()
                }
        } else Single.error(UnauthorizedException())
    }

    /**
     * Passes the unwrapped UserNotification payload straight through with no further mapping.
     */
    override fun getUserUpdates(deviceId: String): Single<UserNotification> {
        return if (auth.isLoggedIn)
            api.getUserNotifications(auth.accessToken(), deviceId).unwrap()
        else
            Single.error(UnauthorizedException())
    }

    override fun getOrganization(teamId: String): Single<Organization> {
        return when {
            !auth.isLoggedIn -> return Single.error(UnauthorizedException())
            else -> return api.getOrganization(auth.accessToken(), teamId).unwrap().onNewThread()
        }
    }

    /**
     * Mapping over the Single leaves the request lazy; the copy happens only when the response
     * arrives.
     */
    private fun Single<CheckIn>.withLocationId(locationId: Int): Single<CheckIn> =
        map { it.copy(locationId = locationId) }

    override fun getUserStatusByEmail(loginUserStatus: LoginUserStatus, email: String): Flowable<LoginUserStatus> {
        TODO("not implemented")
    }

    override fun getUserDetail(userId: Int): Flowable<UserDetail> {
        TODO("not implemented")
    }

    override fun getUserByEmail(loginUserStatus: LoginUserStatus, email: String): Flowable<LoginUserStatus> {
        TODO("not implemented")
    }

    override fun loginWithSocial(socialLoginUserInfo: SocialLoginUserInfo?): Flowable<User> {
        TODO("not implemented")
    }

    override fun updateUserInfo(
        firstname: String,
        lastname: String,
        city: String,
        phone: String,
        company: String,
        title: String
    ): Flowable<Boolean> {
        TODO("not implemented")
    }

    override fun updateMember(
        memberId: Int,
        memberStatus: Int,
        anonymousTracking: Int,
        listOnDirectory: Int
    ): Flowable<Member> {
        TODO("not implemented")
    }

    override fun getNotificationSettings(): Flowable<NotificationSettings> {
        TODO("not implemented")
    }

    override fun updateNotificationSettings(
        notificationTypeId: Int,
        status: NotificationSettingItem.NotificationStatus
    ): Flowable<Int> {
        TODO("not implemented")
    }

    override fun updateExtendedUserProfile(userDetail: UserDetail): Flowable<Boolean> {
        TODO("not implemented")
    }

    override fun setProfilePic(bitmap: Bitmap): Flowable<Boolean> {
        TODO("not implemented")
    }

    /**
     * With includeFullInfo the scope asks for membership status, plans, organizations and plan
     * usage in one request; otherwise an empty scope parameter is still sent. The raw body is
     * turned into JSON and handed to the Member constructor together with the current venue id.
     */
    override fun getMember(memberId: Int, includeFullInfo: Boolean): Flowable<Member> {
        val scope =
            if (includeFullInfo) "membership_status,member_plans,organizations,plan_usage"
            else ""

        return api.getMember(auth.accessToken(), memberId.toString(), scope)
            .convertToJson()
            .map { it -> Member(it, venueManager.getVenueId()) }
            .toFlowable()
            .onNewThread()
    }

    override fun getSimpleCustomProperties(
        venueId: Int,
        referenceType: String,
        referenceId: Int,
        isPublic: Boolean
    ): Single<Optional<List<CustomPropertySimple>>> {
        // Every value is a String because the map goes to @QueryMap; is_public is encoded as "1"
        // for public and "0" for private.
        val data: HashMap<String, String> = hashMapOf(
            "venue_id" to venueId.toString() // It is the company/venue id
            , "reference_type" to referenceType
            , "reference_id" to "$referenceId"
            , "is_public" to (if (isPublic) "1".toString() else "0".toString())
        ) //  the type 1 for public 0 for private

        // Any failure, whether network, HTTP or while unwrapping, becomes Optional.empty, so this
        // Single never errors. getCustomProperties, by contrast, passes errors on to the caller.
        return api
            .getSimpleCustomProperties(auth.accessToken(), data)
            .unwrap()
            .onNewThread()
            .map { Optional.of(it) }
            .onErrorReturn { Optional.empty<List<CustomPropertySimple>>() }
    }

    override fun getCustomProperties(
        venueId: Int,
        referenceType: String,
        referenceId: Int,
        isPublic: Boolean,
        isRequired: Boolean?
    ): Single<List<CustomProperty>> {
        val data: HashMap<String, String> = hashMapOf(
            "venue_id" to venueId.toString() // It is the company/venue id
            , "reference_type" to referenceType
            , "reference_id" to "$referenceId"
            , "is_public" to (if (isPublic) "1".toString() else "0".toString())//  the type 1 for public 0 for private
        )

        // The required filter is sent only when the caller chose one, as the text "true" or
        // "false"; null means no filter.
        if (isRequired != null) {
            data["required"] = "$isRequired"
        }

        return api
            .getCustomProperties(auth.accessToken(), data)
            .unwrap()
            .onNewThread()
    }

    override fun setCustomProperties(
        propertyId: Int,
        referenceId: Int,
        propertyOptionList: ArrayList<Int>,
        valueList: ArrayList<String>
    ): Single<Boolean> {
        // The form uses bracketed index keys. For valueList ["a","b"] and propertyOptionList [5],
        // entry 0 gets values[0][property_option_id]=5 and entry 1 gets values[1][value]=b. An
        // empty valueList sends only property_id.
        val form: HashMap<String, Any> = hashMapOf(
            "property_id" to propertyId
        )

        valueList.forEachIndexed { i, value ->
            val optionId = propertyOptionList.getOrNull(i) ?: -1
            form["values[$i][property_id]"] = propertyId
            form["values[$i][reference_id]"] = referenceId
            if (optionId > 0) {
                form["values[$i][property_option_id]"] = optionId
            } else {
                form["values[$i][value]"] = value
            }
        }

        // The endpoint returns a raw body, and convertToBoolean decides the result from it rather
        // than from a RetrofitResponse wrapper.
        return api.setCustomProperties(auth.accessToken(), form).convertToBoolean()
    }

    /**
     * Search for skills.
     */
    override fun searchUserSkills(search: String, addSearch: Boolean): Single<List<Skill>> {
        // Asks for at most 20 skills, limited by only_used=1, in the current venue.
        val params: MutableMap<String, String> = hashMapOf(
            "search" to search,
            "only_used" to "1",
            "venue_id" to venueId.toString(),
            "limit" to "20"
        )
        // The default locale's toString (for example en_US) goes in the Accept-Language header.
        return api
            .searchUserSkills(auth.accessToken(), Locale.getDefault().toString(), params)
            .unwrap()
            .map { results ->
                val mutable = results.toMutableList()
                // The exact-match test is case-sensitive. Searching "Kotlin" when the server
                // returns only "kotlin" still prepends Skill("Kotlin", 1), provided addSearch is
                // true and the search text is not empty.
                val exactMatch = results.any { it.skill == search }
                if (!exactMatch && search.isNotEmpty() && addSearch) {
                    // Inserted at index 0, so the typed text is always the first suggestion, ahead
                    // of the server results.
                    mutable.add(0, Skill(search, 1))
                }
                mutable.toList()
            }
            .onNewThread()
    }

    /**
     * Does not check login first; it posts the email and venue id as a form and returns the
     * unwrapped Boolean payload.
     */
    override fun getMemberExistsByEmail(venueId: Int, email: String): Single<Boolean> {
        val map = hashMapOf(
            "email" to email,
            "venue_id" to "$venueId" // company venue id
        )
        return api.getMemberExistsByEmail(auth.accessToken(), map)
            .unwrap()
            .onNewThread()
    }

    /**
     * Retrofit endpoint declarations; every method takes the access token as the access_token
     * header, and the paths are relative to the injected Retrofit base URL.
     */
    interface Api {
        @GET("other/getNotifications/")
        fun getUserNotifications(
            @Header("access_token") accessToken: String,
            @Query("device_id") deviceId: String
        ): Single<RetrofitResponse<UserNotification>>

        @FormUrlEncoded
        @POST("users/devices/store/")
        fun storeDevice(
            @Header("access_token") accessToken: String,
            @FieldMap fields: Map<String, @JvmSuppressWildcards Any?>
        ): Single<Response<ResponseBody>>

        /**
         * Obtain the user-specific survey question.
         */
        @GET("surveys/getQuestion/")
        fun getSurveyQuestion(
            @Header("access_token") accessToken: String,
            @Query("venue_id") venueId: Int
        ): Single<SurveyQuestionResponse>

        /**
         * Answer a survey question.
         */
        @FormUrlEncoded
        @POST("surveys/addAnswer/")
        fun answerSurveyQuestion(
            @Header("access_token") accessToken: String,
            @FieldMap fields: Map<String, @JvmSuppressWildcards Any>
        ): Single<Response<ResponseBody>>

        /**
         * confirmed defaults to 1 as a Kotlin default argument, so Kotlin callers such as checkIn
         * above never pass it.
         */
        @FormUrlEncoded
        @POST("members/checkin/create/")
        fun checkIn(
            @Header("access_token") accessToken: String,
            @Field("location_id") locationId: Int,
            @Field("confirmed") confirmed: Int = 1
        ): Single<RetrofitResponse<CheckIn>>

        /**
         * Cancel a check in at the given location.
         */
        @FormUrlEncoded
        @POST("members/checkin/cancel/")
        fun cancelCheckIn(
            @Header("access_token") accessToken: String,
            @Field("location_id") locationId: Int
        ): Single<RetrofitResponse<CheckIn>>

        /**
         * Validate a possible check in.
         */
        @FormUrlEncoded
        @POST("members/checkin/validate/")
        fun verifyCheckIn(
            @Header("access_token") accessToken: String,
            @Field("location_id") locationId: Int
        ): Single<RetrofitResponse<CheckInCost>>

        /**
         * A GET with the location in the query string, unlike the create, cancel and validate
         * calls, which send it as a form field.
         */
        @GET("members/checkin/status/")
        fun checkInStatus(
            @Header("access_token") accessToken: String,
            @Query("location_id") locationId: Int
        ): Single<RetrofitResponse<CheckIn>>

        /**
         * Returns a wrapped TimelineResponse whose item list timelineItems filters.
         */
        @GET("members/mobile/timeline/")
        fun timelineItems(
            @Header("access_token") accessToken: String,
            @Query("member_id") memberId: String
        ): Single<RetrofitResponse<TimelineResponse>>

        /**
         * The organization id fills the {id} path segment directly.
         */
        @GET("organizations/get/{id}")
        fun getOrganization(
            @Header("access_token") accessToken: String,
            @Path("id") organizationId: String
        ): Single<RetrofitResponse<Organization>>

        /**
         * Shares its query map format with getCustomProperties but targets the display endpoint
         * and yields the simple property model.
         */
        @GET("properties/display/")
        fun getSimpleCustomProperties(
            @Header("access_token") accessToken: String,
            @QueryMap values: HashMap<String, String>
        ): Single<RetrofitResponse<List<CustomPropertySimple>>>

        /**
         * Takes the same map, plus an optional required entry, against the values endpoint.
         */
        @GET("properties/values/")
        fun getCustomProperties(
            @Header("access_token") accessToken: String,
            @QueryMap values: HashMap<String, String>
        ): Single<RetrofitResponse<List<CustomProperty>>>

        /**
         * Returns the raw body instead of a RetrofitResponse, which is why setCustomProperties
         * converts it with convertToBoolean.
         */
        @FormUrlEncoded
        @POST("properties/saveValue/")
        fun setCustomProperties(
            @Header("access_token") accessToken: String,
            @FieldMap params: Map<String, @JvmSuppressWildcards Any>
        ): Single<ResponseBody>

        /**
         * Returns the raw body so getMember can build Member from JSON itself rather than through
         * the converter.
         */
        @GET("members/get/{id}")
        fun getMember(
            @Header("access_token") accessToken: String,
            @Path("id") memberId: String,
            @Query("scope") scopes: String
        ): Single<ResponseBody>

        /**
         * Skill results are localized through the Accept-Language header passed separately from
         * the query map.
         */
        @GET("users/availableSkills")
        fun searchUserSkills(
            @Header("access_token") accessToken: String,
            @Header("Accept-Language") language: String,
            @QueryMap params: Map<String, String>
        ): Single<RetrofitResponse<List<Skill>>>

        /**
         * Posted as a form even though it only asks whether a member exists; the payload is a
         * Boolean.
         */
        @FormUrlEncoded
        @POST("members/mobile/exists")
        fun getMemberExistsByEmail(
            @Header("access_token") accessToken: String,
            @FieldMap params: Map<String, @JvmSuppressWildcards Any?>
        ): Single<RetrofitResponse<Boolean>>
    }

    /**
     * Both the wrapper and the question are nullable, matching the filter in obtainSurveyQuestion,
     * which treats a missing level as no question.
     */
    class SurveyQuestionResponse(
        @Expose @SerializedName("response") val response: Wrapper?
    ) {
        class Wrapper(
            @Expose @SerializedName("question") val question: SurveyQuestion?
        )
    }


    /**
     * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor,
     * and the list starts empty rather than null before any items are filled in.
     */
    data class TimelineResponse(@Expose val timeline: MutableList<TimelineItem> = mutableListOf())
}
