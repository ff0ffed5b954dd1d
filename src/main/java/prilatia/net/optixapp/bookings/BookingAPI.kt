/*
 * Turns booking operations (availability search, pricing checks, create, update, list, cancel,
 * fetch, and invitation replies) into calls on a Retrofit interface, and turns the replies into
 * app models. Each public method builds a string map of request parameters. Values may be null
 * while it is built, and filterNonNulls drops those entries before sending where it is applied.
 * The access token from AuthManager is attached to each call. The result is an RxJava Single that
 * is parsed and then passed through onNewThread. Times arrive as epoch seconds and are either
 * formatted with the server date formatter or sent as raw seconds. List parameters use indexed
 * keys such as ws_id[0], ws_id[1].
 */
package prilatia.net.optixapp.bookings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.reactivex.Flowable
import io.reactivex.Single

import java.text.DateFormat
import java.util.Calendar
import java.util.TimeZone

import javax.inject.Inject

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIBookingService
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.bookings.model.BookingCosts
import prilatia.net.optixapp.bookings.model.BookingInfos
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.BookingInfoWithUserInfo
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.filterNonNulls
import prilatia.net.optixapp.utilities.toStringNullable
import prilatia.net.optixapp.utilities.rx.convertToBoolean
import prilatia.net.optixapp.utilities.rx.convertToJson
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.unwrap
import prilatia.net.optixapp.venue.VenueManager

/**
 * Implements BookingsRemoteStorage over HTTP, using the injected VenueManager for the venue ID in
 * listing calls and the application for building calendars.
 */
class BookingAPI @Inject constructor(
    retrofit: Retrofit,
    private val app: PrilatiaApplication,
    private val auth: AuthManager,
    private val venueManager: VenueManager
) : BookingsRemoteStorage {

    /**
     * Retrofit builds one implementation of Api per instance, and every method below calls through
     * it.
     */
    private val api = retrofit.create(Api::class.java)

    /**
     * Taken from AppUtil, so the pattern and zone set there decide the text of every start and end
     * value sent.
     */
    private val dateFormatter: DateFormat = AppUtil.SERVER_DATE_FORMATTER

    /**
     * Takes seconds despite the name and multiplies by 1000 after widening to Long, so large
     * values do not overflow Int: 1600000000 becomes 1600000000000 ms. A null input gives null, so
     * the matching key is later dropped.
     */
    private fun millisToString(timeInSecond: Int?) = timeInSecond?.let {
        dateFormatter.format(AppUtil.getCalendarInstance(app).apply { timeInMillis = it.toLong() * 1000 }.time)
    }

    /**
     * Builds one availability search whose parameters depend on whether desks or rooms are wanted
     * and whether a booking group is already chosen.
     */
    override fun getWorkspacesAvailability(
        organizationId: Int,
        venueId: Int,
        bookingType: String,
        fromInSeconds: Int,
        toInSeconds: Int,
        durationInSeconds: Int?,
        capacity: Int?,
        groupId: Int?,
        wsId: Int?,
        amenities: java.util.ArrayList<Int>?,
        lowHourlyPrice: Int?,
        highHourlyPrice: Int?,
        searchTitle: String?,
        onlyFavorite: Boolean?
    ): Single<List<ResourceAvailability>> {
        // organizationId is sent as venue_id and venueId as location_id. Unset optional filters
        // stay null here and are removed by filterNonNulls.
        val params = hashMapOf(
            "venue_id" to organizationId.toString(),
            "location_id" to venueId.toString(),
            "start" to millisToString(fromInSeconds),
            "end" to millisToString(toInSeconds),
            "duration" to durationInSeconds?.toString(),
            "price_hour_gte" to lowHourlyPrice?.toString(),
            "price_hour_lte" to highHourlyPrice?.toString()
        )
        if (bookingType == Workspace.BOOKING_TYPE_DESK) {
            // Without a group, the server is asked to group results by booking_group, and capacity
            // is sent as available_workspaces. With a group, the search is limited to that group's
            // ID and capacity is not sent.
            if (groupId == null) {
                params.put("group_by", "booking_group")
                params.put("available_workspaces", capacity?.toString())
            } else {
                params.put("booking_group_id", groupId.toString())
            }
            params.put("booked_as", "desk")
        } else {
            // Rooms send capacity under its own key.
            params["capacity"] = capacity?.toString()
            params.put("booked_as", "room")
        }
        amenities?.let {
            if (it.size > 0) {
                // Each amenity gets its own indexed key; for example, [3, 7] gives amenity_id[0]=3
                // and amenity_id[1]=7.
                it.forEachIndexed { index, amenity ->
                    params.put("amenity_id[$index]", amenity.toString())
                }
            }
        }
        // A null or empty title sends no title filter.
        if (!searchTitle.isNullOrEmpty()) {
            params.put("title", searchTitle)
        }
        // Sent as 1 or 0; a null flag leaves the filter out.
        onlyFavorite?.let { isFavorite ->
            params.put("favourite", (if (isFavorite) 1 else 0).toString())
        }
        // The typed reply is unwrapped into AvailabilityDataResponse before mapping.
        return api.getWorkspacesAvailability(
            auth.accessToken(),
            debugHeaders(fromInSeconds, durationInSeconds, toInSeconds),
            params.filterNonNulls()
        ).unwrap().map { response ->
            if (bookingType == Workspace.BOOKING_TYPE_DESK && groupId == null) {
                // For an ungrouped desk search, groups come first and then single workspaces; for
                // example, 2 groups and 3 desks give 5 items, with the groups first.
                val availabilities = ArrayList(response.areas)
                availabilities.addAll(response.workspaces)
                availabilities.toList()
            } else {
                // In every other case any booking_groups in the reply are ignored.
                response.workspaces
            }
        }.onNewThread()
    }

    /**
     * Asks the server to price a planned or existing booking and returns the per-workspace costs
     * together with the plans offered.
     */
    override fun validateBooking(
        workspacesIds: List<Int>,
        startInSeconds: Int?,
        bookingId: Int?,
        durationInSecond: Int,
        planId: Int?,
        planType: MemberPlan.Type?,
        useBestPlan: Int?
    ): Single<BookingCosts> {
        // Without a start or a booking ID there is nothing to price, so the failure is returned as
        // an error Single rather than thrown.
        if (startInSeconds == null && bookingId == null) {
            return Single.error(IllegalArgumentException("You must pass either start time or booking ID"))
        }
        // A null start or booking ID is dropped, so exactly the supplied one(s) are sent.
        val params = hashMapOf(
            "start" to millisToString(startInSeconds),
            "booking_id" to bookingId.toStringNullable(),
            "duration" to durationInSecond.toString()
        )
        workspacesIds.forEachIndexed { index, id ->
            params.put("ws_id[$index]", id.toStringNullable())
        }
        // Plan fields are sent only when both ID and type are given and the type is not NO_PLAN.
        // MEMBER maps to "member", and every other type maps to "organization".
        if (planId != null && planType != null && planType != MemberPlan.Type.NO_PLAN) {
            params.put("plan_id", planId.toString())
            params.put("plan_type", if (planType == MemberPlan.Type.MEMBER) "member" else "organization")
        }
        useBestPlan?.let { params.put("use_best_plan", it.toString()) }

        return api.validateBooking(
            auth.accessToken(),
            debugHeaders(startInSeconds, durationInSecond),
            params.filterNonNulls()
        ).convertToJson().map { response ->
            val res = response
            val costs = ArrayList<BookingCost>()
            var plan: JSONObject? = null
            if (res.has("plan")) {
                plan = res.getJSONObject("plan")
            }
            // Invoice i is paired with workspacesIds[i], so the reply is expected to list invoices
            // in the same order as the IDs sent, and no more of them.
            val invoices = res.getJSONArray("invoices")
            val len = invoices.length()
            for (i in 0 until len) {
                val invoice = invoices.getJSONObject(i)
                // When pricing by booking ID alone, the start is recorded as -1.
                val bookingCost = BookingCost(
                    workspacesIds[i],
                    startInSeconds ?: -1,
                    durationInSecond
                )
                // Fills the cost fields from this invoice and, when present, the shared plan
                // object.
                BookingCost.JsonDeserializer.deserializeCosts(bookingCost, invoice, plan)
                costs.add(bookingCost)
            }

            // getJSONArray throws when the key is absent, which turns into an error on the Single.
            val availablePlans = res.getJSONArray("available_plans")
            var memberPlan: MemberPlan? = null
            val availableMemberPlans = ArrayList<MemberPlan>()
            // Available plans are only read when the response carries a plan
            if (plan != null) {
                val availablePlansCount = availablePlans.length()
                for (i in 0 until availablePlansCount) {
                    val availablePlan = MemberPlan(availablePlans.getJSONObject(i))
                    // The first listed plan becomes the chosen one; an empty array leaves it null.
                    if (i == 0) {
                        memberPlan = availablePlan
                    }
                    availableMemberPlans.add(availablePlan)
                }
            }

            BookingCosts(costs.toList(), memberPlan, availableMemberPlans)
        }.onNewThread()
    }

    /**
     * Creates a booking and returns the bookings echoed in the reply.
     */
    override fun createBooking(
        workspacesIds: List<Int>,
        startInSeconds: Int,
        durationInSecond: Int?,
        planId: Int?,
        planType: MemberPlan.Type?,
        invoiceType: Invoice.Type?,
        title: String?,
        notes: String?,
        participants: List<String>?,
        skypeMeeting: Boolean?
    ): Single<BookingInfos> {
        // create_online_meeting is always sent, as 1 only when the flag is true; null and false
        // both give 0.
        val params = hashMapOf(
            "start" to millisToString(startInSeconds),
            "duration" to durationInSecond?.toString(),
            "title" to title,
            "body" to notes,
            "create_online_meeting" to (if (skypeMeeting == true) 1 else 0).toString()
        )
        workspacesIds.forEachIndexed { index, id ->
            params.put("ws_id[$index]", id.toString())
        }

        // Participants are indexed like workspaces; a null list sends none.
        participants?.forEachIndexed { index, participant ->
            params.put("participants[$index]", participant)
        }

        if (planId != null && planType != null && planType != MemberPlan.Type.NO_PLAN) {
            params.put("plan_id", planId.toString())
            params.put("plan_type", if (planType == MemberPlan.Type.MEMBER) "member" else "organization")
        }

        // The invoice type's stringValue is sent only when a type is given.
        invoiceType?.let {
            params["invoice_type"] = it.stringValue
        }

        // The reply is read with the same parser as the bookings list and wrapped in BookingInfos.
        return api.createBooking(
            auth.accessToken(), debugHeaders(startInSeconds, durationInSecond), params.filterNonNulls()
        )
            .convertToJson()
            .map { APIBookingService.parseMyBookings(it) }
            .map { BookingInfos(it) }
            .onNewThread()
    }

    /**
     * Changes an existing booking. Only booking_id is required, and the other nulls are dropped,
     * so only the supplied values are sent.
     */
    override fun updateBooking(
        bookingId: Int,
        startInSeconds: Int?,
        durationInSecond: Int?,
        endNow: Boolean?,
        planId: Int?,
        planType: MemberPlan.Type?,
        title: String?,
        notes: String?,
        participants: List<String>?
    ): Single<BookingInfos> {
        // end_now is sent as the text "true" or "false", unlike the 1/0 flags used by other calls.
        // Update sends no workspace IDs or invoice type.
        val params = hashMapOf(
            "booking_id" to bookingId.toString(),
            "start" to millisToString(startInSeconds),
            "duration" to durationInSecond?.toString(),
            "title" to title,
            "body" to notes,
            "end_now" to endNow?.toString()
        )
        participants?.forEachIndexed { index, participant ->
            params.put("participants[$index]", participant)
        }
        // Same plan rule as in create and validate: both values must be given and the type must
        // not be NO_PLAN.
        if (planId != null && planType != null && planType != MemberPlan.Type.NO_PLAN) {
            params.put("plan_id", planId.toString())
            params.put("plan_type", if (planType == MemberPlan.Type.MEMBER) "member" else "organization")
        }

        return api.updateBooking(
            auth.accessToken(), debugHeaders(startInSeconds, durationInSecond), params.filterNonNulls()
        )
            .convertToJson()
            .map { APIBookingService.parseMyBookings(it) }
            .map { BookingInfos(it) }
            .onNewThread()
    }

    /**
     * Lists the current user's bookings in the current venue for one category and time window.
     */
    override fun getBookings(
        category: APIBookingService.MyBookingsCategory,
        timeFilter: APIBookingService.MyBookingsTimeFilter
    ): Single<List<BookingInfo>> {
        // Statuses 4 and 5 are excluded, and the scope asks for plan, usage, workspace, online
        // meeting and invitation details. invited=1 is always sent.
        val params = hashMapOf(
            "user_id" to auth.userId().toString(),
            "venue_id" to venueManager.getVenueId().toString(),
            "exclude_status[1]" to "4",
            "exclude_status[2]" to "5",
            "booked_as" to if (category == APIBookingService.MyBookingsCategory.DESK) "desk" else "room",
            "invited" to "1",
            "scope" to "plan,plan_usage,workspace,online_meeting,invitation_status"
        )
        // ACTIVE, PAST and NOW set time_filter; ALL sends none, as in the Volley list.
        when(timeFilter) {
            APIBookingService.MyBookingsTimeFilter.ACTIVE -> {
                params.put("time_filter", "active")
            }

            APIBookingService.MyBookingsTimeFilter.PAST -> {
                params.put("time_filter", "past")
            }
            APIBookingService.MyBookingsTimeFilter.NOW -> {
                params.put("time_filter", "now")
            }
            APIBookingService.MyBookingsTimeFilter.ALL -> {
            }
        }

        // No value here can be null, so the map is sent without filtering.
        return api.getBookings(
            auth.accessToken(),
            params
        ).convertToJson()
            .map {APIBookingService.parseMyBookings(it)}
            .onNewThread()
    }

    /**
     * Any body that convertToBoolean accepts is replaced by true, so the Single either yields true
     * or fails.
     */
    override fun cancelBooking(bookingId: Int): Single<Boolean> {
        return api.cancelBooking(auth.accessToken(), bookingId.toString())
            .convertToBoolean()
            .map { return@map true }
            .onNewThread()
    }

    override fun getBestMemberPlans(workspace: Workspace, checkinTime: Int, checkoutTime: Int, plans: java.util.ArrayList<MemberPlan>, multiplier: Int): Flowable<MemberPlan> {
        throw IllegalStateException("Not implemented yet.")
    }

    /**
     * Fetches the bookings of one workspace that check in on the calendar day containing the
     * timestamp, in the given time zone.
     */
    override fun getBookingsForWorkspace(
        workspaceId: Int,
        timestampInSeconds: Int,
        timeZone: TimeZone
    ): Single<List<BookingInfoWithUserInfo>> {
        // The day boundaries are computed in the passed time zone.
        val cal = AppUtil.getCalendarInstance(timeZone).apply { timeInMillis = timestampInSeconds * 1000L }
        // Moves the same calendar to midnight. For 14:30:15 that gives 00:00:00 of that day.
        val start = (cal.apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis / 1000).toInt()
        // Reuses the calendar already at midnight, so milliseconds stay zero and the end is
        // 23:59:59. The window from 00:00:00 to 23:59:59 spans 86399 seconds.
        val end = (cal.apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
        }.timeInMillis / 1000).toInt()

        // These bounds are sent as raw epoch seconds, not as formatted dates.
        val params = HashMap<String, String>().apply {
            put("venue_id", venueManager.getVenueId().toString())
            put("ws_id", workspaceId.toString())
            put("utc_check_in_timestamp_from", start.toString())
            put("utc_check_in_timestamp_to", end.toString())
            put("exclude_status[1]", 4.toString())
            put("exclude_status[2]", 5.toString())
        }

        return api.getBookingsForWorkspace(
            auth.accessToken(),
            params
        ).convertToJson()
            .map { json ->
                val bookings = ArrayList<BookingInfoWithUserInfo>()
                // Each entry of the bookings array becomes one BookingInfoWithUserInfo, in reply
                // order.
                val bookingsJson = json.getJSONArray("bookings")
                bookingsJson?.let {
                    for (i in 0 until bookingsJson.length()) {
                        bookings.add(BookingInfoWithUserInfo(bookingsJson.getJSONObject(i)))
                    }
                }
                bookings.toList()}
            .onNewThread()
    }

    /**
     * Fetches one booking by ID with the same scope used for the bookings list.
     */
    override fun getBooking(id: Int): Single<BookingInfo> {
        return api.getBookingInfo(
            auth.accessToken(),
            id,
            hashMapOf("scope" to "plan,plan_usage,workspace,online_meeting,invitation_status")
        ).convertToJson()
            .map {BookingInfo(it)}
            .onNewThread()
    }

    /**
     * The reply body is never parsed; any successful response yields true.
     */
    override fun acceptBookingInvitation(bookingId: Int): Single<Boolean> {
        return api.acceptBookingInvitation(
            auth.accessToken(),
            bookingId.toString()
        )
            .map {true}
            .onNewThread()
    }

    /**
     * Same as accepting, but against the decline endpoint.
     */
    override fun declineBookingInvitation(bookingId: Int): Single<Boolean> {
        return api.declineBookingInvitation(
            auth.accessToken(),
            bookingId.toString()
        )
            .map {true}
            .onNewThread()
    }

    /**
     * Same as accepting, but against the maybe endpoint.
     */
    override fun maybeBookingInvitation(bookingId: Int): Single<Boolean> {
        return api.maybeBookingInvitation(
            auth.accessToken(),
            bookingId.toString()
        )
            .map {true}
            .onNewThread()
    }

//region Helpers

    private fun debugHeaders(
        startTime: Int?,
        durationInSeconds: Int?,
        endTime: Int? = null
    ): Map<String, String> {
        // Every call therefore adds no extra headers through @HeaderMap.
        return emptyMap()
    }

    /**
     * Gson model of the availability reply; booking_groups is read into areas, and workspaces
     * keeps its own name.
     */
    data class AvailabilityDataResponse(
        @Expose
        @SerializedName("booking_groups") val areas: List<ResourceAvailability> = emptyList(),
        @Expose val workspaces: List<ResourceAvailability> = emptyList()
    )

//end-region

    interface Api {

        /**
         * The only endpoint whose reply is typed and wrapped in RetrofitResponse; the others
         * return raw bodies that are parsed as JSON by hand.
         */
        @GET("workspaces/availability/search/")
        fun getWorkspacesAvailability(
            @Header("access_token") token: String,
            @HeaderMap debug: Map<String, String>,
            @QueryMap params: Map<String, String>
        ): Single<RetrofitResponse<AvailabilityDataResponse>>

        /**
         * Form-encoded POST, with every parameter sent as a form field.
         */
        @FormUrlEncoded
        @POST("bookings/validate/")
        fun validateBooking(
            @Header("access_token") token: String,
            @HeaderMap debug: Map<String, String>,
            @FieldMap params: Map<String, String>
        ): Single<ResponseBody>

        @FormUrlEncoded
        @POST("bookings/create/")
        fun createBooking(
            @Header("access_token") token: String,
            @HeaderMap debug: Map<String, String>,
            @FieldMap params: Map<String, String>
        ): Single<ResponseBody>

        @FormUrlEncoded
        @POST("bookings/update/")
        fun updateBooking(
            @Header("access_token") token: String,
            @HeaderMap debug: Map<String, String>,
            @FieldMap params: Map<String, String>
        ): Single<ResponseBody>

        /**
         * The bookings list and per-workspace lookups share this path and differ only in their
         * query maps.
         */
        @GET("bookings/")
        fun getBookings(
            @Header("access_token") token: String,
            @QueryMap params: Map<String, String>
        ): Single<ResponseBody>

        @GET("bookings/")
        fun getBookingsForWorkspace(
            @Header("access_token") token: String,
            @QueryMap params: Map<String, String>
        ): Single<ResponseBody>

        /**
         * The booking ID is sent as a single form field.
         */
        @FormUrlEncoded
        @POST("bookings/cancel/")
        fun cancelBooking(
            @Header("access_token") token: String,
            @Field("booking_id") bookingId: String
        ): Single<ResponseBody>

        /**
         * The ID is placed in the path, and extra options go in the query string.
         */
        @GET("bookings/get/{id}/")
        fun getBookingInfo(
            @Header("access_token") token: String,
            @Path("id") id: Int,
            @QueryMap params: Map<String, String>
        ): Single<ResponseBody>

        /**
         * The invitation reply is sent as a GET with the booking ID in the query string.
         */
        @GET("bookings/participants/accept/")
        fun acceptBookingInvitation(
            @Header("access_token") token: String,
            @Query("booking_id") bookingId: String
        ): Single<ResponseBody>

        @GET("bookings/participants/decline/")
        fun declineBookingInvitation(
            @Header("access_token") token: String,
            @Query("booking_id") bookingId: String
        ): Single<ResponseBody>

        @GET("bookings/participants/maybe/")
        fun maybeBookingInvitation(
            @Header("access_token") token: String,
            @Query("booking_id") bookingId: String
        ): Single<ResponseBody>
    }
}
