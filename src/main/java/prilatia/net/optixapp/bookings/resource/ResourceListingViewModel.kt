/*
 * Drives a resource listing screen: it takes a booking spec ID and a filter type from the
 * arguments, writes the user's time and filter choices into that spec, and asks the bookings
 * repository which resources are free. Each load chains the selected venue location through
 * setBookingTimes, getResourceAvailability and the filter and list-item operators, then pushes the
 * result or a warning to the attached view. The view is held only between onViewAttached and
 * onViewDetached, and every call on it is null-safe. newBookingSpecId links the two steps: a load
 * sets it, and confirmResourceSelection does nothing until it is set.
 */
package prilatia.net.optixapp.bookings.resource

import android.os.Bundle
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.bookings.BookingPlanner
import prilatia.net.optixapp.bookings.BookingPlanner.BookingSpec
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.asListItems
import prilatia.net.optixapp.bookings.filterOutEmptyBookingGroups
import prilatia.net.optixapp.bookings.filterOutNotAvailableResources
import prilatia.net.optixapp.bookings.getResourceAvailability
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.BookingOffVenueHoursException
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.widgets.WarningMessageLayout

class ResourceListingViewModel(
        args: Bundle?,
        private val app: PrilatiaApplication,
        private val venueRepository: VenueRepository,
        val userRepository: UserRepository,
        private val bookingRepo: BookingsRepository
) : ResourceListingLifecycle.ViewModel {

    /**
     * Holds the availability subscription so that detaching the view can cancel it.
     */
    private val disposable = CompositeDisposable()
    private var view: ResourceListingLifecycle.View? = null
    /**
     * Holds the latest successful list. Each success replaces it.
     */
    private var availableWorkspace: List<AvailableResourceListItem> = mutableListOf()

    private val bookingSpecId: Int
    private val fragmentType: ResourceListingFragment.FilterType

    /**
     * The spec ID returned by the last edit in setBookingTimes. It is null before the first load
     * and is set back to null when a load fails.
     */
    private var newBookingSpecId: Int? = null

    /**
     * Handle to the current search, so a new load can cancel the one before it.
     */
    private var searchDisposable: Disposable? = null

    init {
        // invalidArg does not return, which is why args can be used as non-null below.
        if (args == null) {
            invalidArg("No booking spec ID specified " +
                    "Cannot continue.")
        }
        // Falls back to -1 when the extra is absent.
        bookingSpecId = args.getInt(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, -1)
        // The cast throws if the filter type is missing or has another type.
        fragmentType = args.getSerializable(ResourceListingFragment.FILTER_TYPE) as ResourceListingFragment.FilterType
    }



    override fun onViewAttached(callback: Lifecycle.View) {
        // Throws ClassCastException if the view does not implement the resource listing view.
        view = callback as ResourceListingLifecycle.View
    }

    override fun onViewDetached() {
        // clear() disposes the running subscriptions but keeps the container usable for the next
        // attach.
        disposable.clear()
        view?.setRefreshing(false)
        view = null
    }

    /**
     * Loads the available resources for the requested timing and filters
     */
    override fun loadWorkspacesAvailability(
            startTimestamp: Int,
            capacity: Int,
            endTimeInSeconds: Int,
            duration: Int,
            defaultStartTime: Boolean,
            defaultEndTime: Boolean,
            amenities: ArrayList<Int>?,
            lowHourlyPrice: Int?,
            highHourlyPrice: Int?,
            searchTitle: String?,
            onlyFavorite: Boolean?,
            forceRefresh: Boolean
    ) {
        // Removing the handle from the CompositeDisposable also disposes it, so a slower earlier
        // search cannot overwrite newer results.
        searchDisposable?.let(disposable::remove)
        // Each emitted venue location rewrites the spec and starts a new availability query
        // through flatMap. An off-hours exception thrown inside map reaches the error callback
        // like any other error.
        venueRepository.selectedVenueLocation()
                .toFlowable()
                .map { location ->
                    setBookingTimes(location, startTimestamp, endTimeInSeconds, duration, capacity, defaultStartTime, defaultEndTime, amenities, lowHourlyPrice, highHourlyPrice, searchTitle, onlyFavorite)
                }
                .doOnNext { this.newBookingSpecId = it }
                .flatMap {
                    // forceRefresh is passed through so the repository can skip cached
                    // availability.
                    getResourceAvailability(bookingRepo, venueRepository, it, forceRefresh)
                }
                .filterOutNotAvailableResources(startTimestamp, defaultStartTime)
                .filterOutEmptyBookingGroups()
                .asListItems(userRepository)
                .withDefaultThreading()
                .logErrors()
                .doOnError { this.newBookingSpecId = null }
                .subscribe(
                        { itemList -> onAvailabilitySuccess(itemList) },
                        { error ->
                            view?.setRefreshing(false)
                            // The spinner is stopped before the error is mapped to a warning.
                            onAvailabilityError(error)
                        },
                        { view?.setRefreshing(false) })
                .also { searchDisposable = it }
                .let(disposable::add)

        view?.setRefreshing(true)
    }

    override fun getFragmentType(): ResourceListingFragment.FilterType {
        return fragmentType
    }

    override fun getLocationId(): Int {
        // blockingFirst blocks the calling thread until the selected location ID emits.
        return venueRepository.selectedLocationId.blockingFirst()
    }

    override fun getNewBookingSpecId(): Int {
        // Before any search has succeeded, this falls back to the spec ID from the arguments.
        return newBookingSpecId ?: bookingSpecId
    }

    override fun getBookingSpec(): BookingSpec {
        return getBookingSpec(bookingSpecId)
    }

    /**
     * When the spec has expired, this asks the view to restart the session. It then returns a
     * placeholder with ID -1 and the room type, so callers carry on without a null check.
     */
    private fun getBookingSpec(specId: Int): BookingSpec {
        return try {
            bookingRepo.planner.getSpec(specId)
        } catch (e: BookingSpecExpiredException) {
            view?.restartSession(e)
            // Placeholder spec returned once the session restart has been requested
            BookingSpec(-1, Workspace.BOOKING_TYPE_ROOM)
        }
    }

    /**
     * Writes the requested times and filters into the booking spec, limiting the
     * duration to the venue's opening hours, and returns the edited spec's ID.
     * Throws BookingOffVenueHoursException when the start lies outside those hours.
     */
    private fun setBookingTimes(
            location: VenueLocation,
            startTimestamp: Int,
            endTimeInSeconds: Int,
            duration: Int,
            capacity: Int,
            defaultStartTime: Boolean,
            defaultEndTime: Boolean,
            amenities: ArrayList<Int>? = null,
            lowHourlyPrice: Int? = null,
            highHourlyPrice: Int? = null,
            searchTitle: String? = null,
            onlyFavorite: Boolean? = null
    ): Int {
        val spec = getBookingSpec(bookingSpecId)
        // The start is rounded up before the weekday and the minutes of the day are derived, so
        // both come from the same instant.
        val roundedTimestamp = AppUtil.roundUpUnixTimestamp(startTimestamp)
        val dayWeek = AppUtil.getDayOfWeek(app, roundedTimestamp)
        // A day with no operation hours stops the whole search through invalidArg.
        val operationHoursOnDay = location.operationHours[dayWeek]
                ?: invalidArg("Venue location does not have operation hours set.")

        val startMinutes = AppUtil.getDayMinutes(app, roundedTimestamp)
        val venueDuration =
                if ((spec.bookingType == Workspace.BOOKING_TYPE_ROOM && location.hasWorkspaces24_7_room) ||
                        (spec.bookingType == Workspace.BOOKING_TYPE_DESK && location.hasWorkspaces24_7_desk)
                ) {
                    // Around the clock, a start must still leave at least 15 minutes before
                    // midnight (1440 - 15 = 1425). For example, 23:50 is 1430 and is rejected.
                    if (startMinutes < 0 || startMinutes > 1425) {
                        throw BookingOffVenueHoursException()
                    }
                    val minutesUntilOff = 24 * 60 - startMinutes

                    // The duration is capped at midnight. For example, a 22:00 start (1320) gives
                    // 120 minutes, so a requested 180 becomes 120. A duration of zero or less
                    // passes through unchanged.
                    if (duration > 0) Math.min(minutesUntilOff, duration) else duration
                } else {
                    // Opening hours are enforced only for days other than today. The start must
                    // fall between opening time and 15 minutes before closing.
                    if (!AppUtil.isToday(app, startTimestamp) &&
                            (startMinutes < operationHoursOnDay.openingAtDayMinutes || startMinutes > operationHoursOnDay.closingAtDayMinutes - 15)
                    ) {
                        throw BookingOffVenueHoursException()
                    }

                    val minutesUntilOff = operationHoursOnDay.closingAtDayMinutes - startMinutes

                    // The duration is capped at closing time. For example, with an 18:00 close
                    // (1080) and a 17:00 start (1020), a requested 90 minutes becomes 60.
                    if (duration > 0) Math.min(minutesUntilOff, duration) else duration
                }


        val editor = bookingRepo.planner.editor(bookingSpecId)
        // The ID returned by edit is what the stream emits, and it becomes newBookingSpecId.
        return editor.edit {
            this.startTimeInSeconds = roundedTimestamp
            this.endTimeInSeconds = endTimeInSeconds
            // The capped duration is still in minutes, so it is converted to seconds here.
            this.durationInSeconds = BookingPlanner.durationMinuteToSeconds(venueDuration)
            this.capacity = capacity
            this.defaultStartTime = defaultStartTime
            this.defaultEndTime = defaultEndTime
            this.amenities = amenities
            this.lowHourlyPrice = lowHourlyPrice
            this.highHourlyPrice = highHourlyPrice
            this.searchTitle = searchTitle
            this.onlyFavorite = onlyFavorite
        }
    }

    override fun confirmResourceSelection(resource: AvailableResourceListItem) {
        // Selection is ignored until a search has produced an edited spec.
        if (newBookingSpecId != null) {
            val spec = getBookingSpec(newBookingSpecId!!)
            // Uses the first workspace slot when the resource has one, otherwise the resource's
            // own availability.
            val availableSlot = resource.availability.workspaces?.takeIf { it.isNotEmpty() }?.first()
                    ?: resource.availability
            // Slot times are millisecond dates, so they are converted to Unix seconds to match the
            // spec.
            val spaceStartTime =
                    TimeUnit.MILLISECONDS.toSeconds(availableSlot.times.start.time).toInt()
            val spaceEndTime =
                    TimeUnit.MILLISECONDS.toSeconds(availableSlot.times.end.time).toInt()
            // Takes the later of the requested start and the slot start. For example, a 9:00
            // request with a 9:30 slot starts at 9:30.
            val startTimeInSeconds = Math.max(spec.startTimeInSeconds, spaceStartTime)

            val maximumBooking = availableSlot.maximumBooking

            // Store the selected resource and its start time; desks also get a duration capped by the maximum booking
            val planner = bookingRepo.planner
            val editor = planner.editor(newBookingSpecId!!)
            val filledSpecId = editor.edit {
                this.selectedResource = resource.availability
                this.startTimeInSeconds = startTimeInSeconds
                if (spec.bookingType == Workspace.BOOKING_TYPE_DESK) {
                    // Without a requested duration, the desk is booked until the slot ends.
                    durationInSeconds =
                            spec.durationInSeconds ?: ((spaceEndTime - startTimeInSeconds))
                    maximumBooking?.let {
                        // maximumBooking is in hours. For example, a value of 2 gives 7200
                        // seconds, which cuts a 10800-second duration down to 7200.
                        durationInSeconds =
                                Math.min(durationInSeconds!!, (it * 60 * 60).toInt())
                    }

                }
            }

            // The spec is read again after the edit to get the booking type used for navigation.
            val filledSpec = getBookingSpec(filledSpecId)

            view?.openBookingConfirmation(filledSpecId, filledSpec.bookingType)
        }
    }

    override fun favoriteResource(listItem: AvailableResourceListItem, favorite: Boolean) {
        // Only acts when a workspace ID exists. The subscription is not added to the disposable,
        // and its errors are ignored.
        if (listItem.availability.workspaceId != null) {
            venueRepository.getWorkspaceById(listItem.availability.workspaceId ?: -1)
                    .doOnNext { workspace ->
                        workspace.ifPresent { workspace ->
                            // Favorites or unfavorites the found workspace
                            userRepository.favoriteWorkspace(workspace, favorite)
                        }
                    }
                    .subscribe(
                            {
                                // DO NOTHING
                            },
                            {
                                // DO NOTHING
                            }
                    )
        }
    }

    private fun onAvailabilitySuccess(spaces: List<AvailableResourceListItem>) {
        // Stores a copy, so later changes to the given list do not reach it.
        availableWorkspace = spaces.toMutableList()
        view?.hideSchedulerWarning()
        view?.showAvailableWorkspaces(spaces)
    }

    private fun onAvailabilityError(throwable: Throwable) {

        // An off-hours start clears the list and shows the off-hours warning without an error
        // message.
        if (throwable is BookingOffVenueHoursException) {
            view?.showAvailableWorkspaces(emptyList())
            view?.showSchedulerWarning(WarningMessageLayout.MessageType.VENUE_OFF_HOUR)
        } else {

            // Any other failure shows a no-desks or no-rooms warning based on the original spec's
            // booking type, then reports the error.
            val spec = getBookingSpec(bookingSpecId)

            if (spec.bookingType == Workspace.BOOKING_TYPE_DESK) {

                view?.showSchedulerWarning(WarningMessageLayout.MessageType.NO_DESKS)

            } else {

                view?.showSchedulerWarning(WarningMessageLayout.MessageType.NO_ROOMS)

            }

            view?.showAvailabilityError(throwable)
        }
    }
}
