/*
 * Serves booking data and actions to callers as RxJava streams by combining an in-memory cache
 * with remote API calls. Read methods build a local and a remote stream and, unless told to bypass
 * the cache, concatenate them and take one item, so the network is only queried when the cache
 * completes without emitting. Remote results are written back into the cache as they pass through.
 * Create, cancel and update clear the cached memory on success so later reads refetch.
 * Availability searches and bookings read their parameters from specs held by BookingPlanner and
 * looked up by spec id.
 */
package prilatia.net.optixapp.bookings

import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.Retrofit
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIBookingService
import prilatia.net.optixapp.bookings.model.BookingCosts
import prilatia.net.optixapp.bookings.model.BookingInfos
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.SchedulerItemInfo
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueManager
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import java.util.TimeZone

/**
 * Owns its cache, API wrapper and planner, building each from the collaborators passed in rather
 * than receiving them.
 */
class BookingsRepository(
    private val app: PrilatiaApplication,
    retrofit: Retrofit,
    memoryCache: MemoryCache,
    authManager: AuthManager,
    private val venueManager: VenueManager
) {

    /**
     * A single TimeSource is handed to both the cache and the planner, so both measure "now" from
     * the same source.
     */
    private val timeSource: TimeSource = TimeSource()

    private val bookingsLocalStorage: BookingInMemoryCache =
        BookingInMemoryCache(memoryCache, timeSource)
    private val bookingAPI: BookingAPI =
        BookingAPI(retrofit, app, authManager, venueManager)

    val planner: BookingPlanner = BookingPlanner(timeSource)

    /**
     * The default start time is computed on each call that omits it, with true passed for rooms
     * and false for desks below.
     */
    fun planRoomBooking(startTime: Int = BookingScheduler.calculateFirstPossibleStartTimestampForToday(app, true)) =
        planner.newRoomSpec(startTime)

    fun planDeskBooking(startTime: Int = BookingScheduler.calculateFirstPossibleStartTimestampForToday(app, false)) =
        planner.newDeskSpec(startTime)

    /**
     * Flowable.just evaluates planner.getSpec when this method is called, not when the stream is
     * subscribed, so the spec captured is the one current at call time.
     */
    fun getPlannedBooking(specId: Int): Flowable<BookingPlanner.BookingSpec> =
        Flowable.just(planner.getSpec(specId))

    /**
     * Clears only the cached active-booking data, whereas invalidateMemory below clears the whole
     * booking cache.
     */
    fun invalidateActiveBooking() =
        bookingsLocalStorage.invalidateActiveBooking()

    fun invalidateMemory() =
        bookingsLocalStorage.invalidateMemory()

    /**
     * Returns a list of workspace availabilities for all given resources
     */
    fun getResourceAvailability(venueId: Int, specId: Int, omitCache: Boolean = false): Flowable<List<ResourceAvailability>> {
        // Cached availability is looked up using the planned spec itself.
        val local = getPlannedBooking(specId).flatMap {
            bookingsLocalStorage.getResourceAvailability(it)
        }
        val remote = getPlannedBooking(specId).flatMap {
            remoteGetWorkspacesAvailability(venueId, it)
        }

        // With omitCache the cache is skipped entirely; otherwise a local emission ends the stream
        // through take(1) before the remote stream is subscribed.
        return (if (omitCache) remote else Flowable.concat(local, remote).take(1))
            .withDefaultThreading()
    }

    /**
     * Given a booking ID, it returns it from server
     */
    fun getBooking(bookingId: Int): Single<BookingInfo> =
        bookingAPI.getBooking(bookingId).withDefaultThreading()

    /**
     * Will return list of bookings in given category
     */
    fun getBookings(invalidateCache: Boolean, category: APIBookingService.MyBookingsCategory, timeFilter: APIBookingService.MyBookingsTimeFilter): Flowable<List<BookingInfo>> {

        // Cached lists are kept per category; the time filter only shapes the remote request.
        val local = bookingsLocalStorage.getBookings(category)

        val remote = bookingAPI
            .getBookings(category, timeFilter)
            .toFlowable()
            .doOnNext {
                // Saving under the same category lets the next non-invalidating call for that
                // category be answered from the cache.
                bookingsLocalStorage.saveBookings(it, category)
            }

        return (if (invalidateCache) remote else Flowable.concat(local, remote).take(1))
            .withDefaultThreading()
    }

    /**
     * Will return list of active bookings in given category
     */
    fun getActiveBookings(invalidateCache: Boolean, category: APIBookingService.MyBookingsCategory): Flowable<List<BookingInfo>> {

        // Active bookings have their own cache entries, separate from the lists that getBookings
        // reads and saves.
        val local = bookingsLocalStorage.getActiveBookings(category)

        // The remote query for active bookings always uses the NOW time filter.
        val remote = bookingAPI
            .getBookings(category, APIBookingService.MyBookingsTimeFilter.NOW)
            .toFlowable()
            .doOnNext {
                bookingsLocalStorage.saveActiveBookings(it, category)
            }

        return (if (invalidateCache) remote else Flowable.concat(local, remote).take(1))
            .withDefaultThreading()
    }

    /**
     * Based on the time of a booking, it will decide cancel or update if the booking is active (start time is in the past)
     */
    fun cancelBooking(booking: BookingInfo): Flowable<Boolean> {
        // Only a booking whose check-in lies in the future is cancelled outright; once check-in
        // time has passed (or equals now) the booking is instead updated with endNow = true,
        // and that result is mapped to true.
        var ret = if (booking.checkinTime > timeSource.currentTimeSeconds())
            bookingAPI.cancelBooking(booking.bookingId)
        else
            bookingAPI.updateBooking(booking.bookingId, endNow = true).map { true }

        // Either branch, cancel or end-now update, clears the cache once it succeeds.
        ret = ret.doOnSuccess {
            invalidateMemory()
        }
        return ret.toFlowable()
    }

    /**
     * planId and planType default to the values inside plan, so passing them explicitly overrides
     * the plan object.
     */
    fun validateBooking(workspacesIds: List<Int>, startInSeconds: Int? = null, bookingId: Int? = null, durationInSeconds: Int? = null, plan: MemberPlan? = null, planId: Int? = plan?.planId, planType: MemberPlan.Type? = plan?.planType, useBestPlan: Int? = null): Flowable<BookingCosts> {

        // One of start time or booking ID has to be present, and duration is checked next; each
        // missing value is reported through invalidArg.
        if (startInSeconds == null && bookingId == null) {
            invalidArg("You must pass either start time or booking ID")
        }

        if (durationInSeconds == null) {
            invalidArg("You must pass duration at this stage.")
        }

        return bookingAPI
            .validateBooking(workspacesIds, startInSeconds, bookingId, durationInSeconds, planId, planType, useBestPlan)
            .toFlowable()
    }

    /**
     * Creates a booking for the current user on a given date with selected workspace ids
     */
    fun createBooking(bookingSpecId: Int): Single<BookingInfos> =
        getPlannedBooking(bookingSpecId).firstOrError().flatMap {

            // Ids are collected as nullable and then filtered, so workspaces without an id are
            // dropped, and a spec with no selected resource produces an empty list.
            val workspacesIds = mutableListOf<Int?>()
            it.selectedResource?.workspaces?.forEach { workspace ->
                workspacesIds.add(workspace.workspaceId)
            }

            // Plan id, plan type and invoice type all come from the spec's payment method and are
            // null when none was chosen.
            bookingAPI.createBooking(
                workspacesIds.filterNotNull(),
                it.startTimeInSeconds,
                it.durationInSeconds,
                it.paymentMethod?.plan?.planId,
                it.paymentMethod?.plan?.planType,
                it.paymentMethod?.invoiceType,
                it.title,
                it.notes,
                it.participants,
                it.skypeMeeting
            )
        }.doOnSuccess {
            // The cache is cleared only after the server confirms the new booking.
            invalidateMemory()
        }

    /**
     * Extend a booking
     */
    fun extendBooking(bookingId: Int, durationInSeconds: Int): Single<BookingInfos> {
        // Null is passed as the start time along with the new duration; unlike updateBooking, this
        // path does not clear the cache.
        return bookingAPI.updateBooking(bookingId, null, durationInSeconds)

    }

    /**
     * Update a booking
     */
    fun updateBooking(bookingId: Int, startInSeconds: Int? = null, durationInSecond: Int? = null, planId: Int? = null, planType: MemberPlan.Type? = null, title: String? = null, notes: String? = null, participants: List<String>? = null): Single<Boolean> =
        bookingAPI.updateBooking(bookingId, startInSeconds, durationInSecond, endNow = null, planId = planId, planType = planType, title = title, notes = notes, participants = participants)
            .doOnSuccess {
                // The cache is cleared before the response is reduced to true, so the returned
                // booking data is not passed on.
                invalidateMemory()
            }.map { true }

    /**
     * Provides a list of bookings for given workspace
     */
    fun getBookingsForWorkspace(workspace: Int, timestampInSecond: Int, timeZone: TimeZone): Flowable<List<SchedulerItemInfo>> =
            bookingAPI.getBookingsForWorkspace(workspace, timestampInSecond, timeZone)
                    .map {
                        // Scheduler items are built with the venue timezone found from the
                        // workspace's location, not with the timeZone argument used for the
                        // request.
                        BookingScheduler.createSchedulerItemsFromBookings(app, AppUtil.getVenueTimezone(app, VenueLocation.getLocationFromWorkspaceId(workspace)), it)
                    }
                    .toFlowable()
        .withDefaultThreading()

    private fun remoteGetWorkspacesAvailability(venueId: Int, plannedBooking: BookingPlanner.BookingSpec): Flowable<List<ResourceAvailability>> {

        // An end time of -1 or null counts as unset and is derived from type, start, duration and
        // the default start and end times; for example a spec with endTimeInSeconds 5400 is sent
        // with 5400 as given.
        val endTime = plannedBooking.endTimeInSeconds.let {
            if (it == -1 || it == null) {
                BookingPlanner.calculateEndTime(app, plannedBooking.bookingType,
                        plannedBooking.startTimeInSeconds, plannedBooking.durationInSeconds, plannedBooking.defaultStartTime, plannedBooking.defaultEndTime)
            } else {
                it
            }
        }

        // The first venue id comes from venueManager and the venueId parameter is passed second;
        // the group id is taken from the selected resource when one is set.
        return bookingAPI
            .getWorkspacesAvailability(venueManager.getVenueId(), venueId, plannedBooking.bookingType, plannedBooking.startTimeInSeconds, endTime, plannedBooking.durationInSeconds, plannedBooking.capacity, plannedBooking.selectedResource?.groupId, null, plannedBooking.amenities, plannedBooking.lowHourlyPrice, plannedBooking.highHourlyPrice, plannedBooking.searchTitle,  plannedBooking.onlyFavorite)
                .toFlowable()
                .doOnNext {
                    // Results are cached against this spec, so a later non-omitting
                    // getResourceAvailability call for the same spec can be served locally.
                    bookingsLocalStorage.saveAvailableResources(plannedBooking, it)
                }
    }

    /**
     * Accept booking invitation
     */
    fun acceptBookingInvitation(bookingId: Int): Single<Boolean> =
        bookingAPI.acceptBookingInvitation(bookingId).withDefaultThreading()


    /**
     * Decline booking invitation
     */
    fun declineBookingInvitation(bookingId: Int): Single<Boolean> =
        bookingAPI.declineBookingInvitation(bookingId).withDefaultThreading()


    /**
     * Maybe booking invitation
     */
    fun maybeBookingInvitation(bookingId: Int): Single<Boolean> =
        bookingAPI.maybeBookingInvitation(bookingId).withDefaultThreading()
}
