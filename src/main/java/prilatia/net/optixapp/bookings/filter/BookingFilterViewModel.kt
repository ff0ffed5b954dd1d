/*
 * Backs the booking filter screen. Filter changes from the view become BusFilterInfo values, which
 * either go straight to the view's done action or pass through a debounced bus into a search. Each
 * search writes the filter into the booking spec through the planner's editor, records the id that
 * edit returns, loads resource availability for it, and drops unavailable resources and empty
 * groups before passing the list to the view. The bus subscription starts in init and is rebuilt
 * on attach if detaching disposed it. Both loadWorkspacesAvailability overloads fill the fields
 * they are not given from the current spec.
 */
package prilatia.net.optixapp.bookings.filter

import android.os.Bundle
import android.widget.Toast
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.bookings.BookingPlanner
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.filterOutEmptyBookingGroups
import prilatia.net.optixapp.bookings.filterOutNotAvailableResources
import prilatia.net.optixapp.bookings.getResourceAvailability
import prilatia.net.optixapp.bookings.model.BookingOffVenueHoursException
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/**
 * Bookings filter window shows booking filter options. It takes BookingSpec and updates it with filter values.
 *
 * Additionally, filterInfo field contains details of last filters execution or null if none were applied yet.
 */
class BookingFilterViewModel(args: Bundle?, private val app: PrilatiaApplication,
                             private val venueRepository: VenueRepository,
                             private val userRepository: UserRepository,
                             private val bookingRepo: BookingsRepository): BookingFilterLifecycle.ViewModel {

    /**
     * Cleared when the view detaches, which also ends the bus subscription made in init. It is
     * created again on the next attach.
     */
    private val disposable = CompositeDisposable()
    /**
     * Holds the current bus subscription so onViewAttached can tell whether it is missing or was
     * disposed by a detach and must be rebuilt.
     */
    private var busDisposable: Disposable? = null
    /**
     * Id of the spec being filtered, read from the arguments; it is -1 when the extra is absent.
     */
    private val bookingSpecId: Int
    /**
     * Id returned by the last spec edit in filterResources; it stays null until a search has run.
     */
    private var newBookingSpecIdOrNull: Int? = null
    private var view: BookingFilterLifecycle.View? = null
    private var venueLocation: VenueLocation

    /**
     * Carries filter changes into the debounced search. As a PublishSubject, it drops values sent
     * while no subscription is active.
     */
    private var bus = PublishSubject.create<BusFilterInfo>()
    /**
     * One filter request: the time and capacity fields plus the amenity, price, title and
     * favourite fields, which are nullable because they may come from the spec.
     */
    class BusFilterInfo(val startTimestamp: Int,
                        val capacity: Int,
                        val durationMinutes: Int,
                        val defaultStartTime: Boolean,
                        val defaultEndTime: Boolean,
                        val amenities: ArrayList<Int>?,
                        val lowHourlyRate: Int?,
                        val highHourlyRate: Int?,
                        val searchTitle: String?,
                        val onlyFavorite: Boolean?)
    /**
     * Set either right away when a result is requested immediately, or when a debounced search
     * starts, so it can be ahead of the result the view has shown.
     */
    override var filterInfo: BusFilterInfo? = null
        private set

    init {
        if (args==null) {
            // The smart cast of args below relies on invalidArg not returning.
            invalidArg("No booking spec ID specified Cannot continue.")
        }
        bookingSpecId = args.getInt(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, -1)
        val temp = VenueLocation.getSelectedVenueLocation(app)
        if (temp==null) {
            invalidArg("No venue location found cannot continue.")
        }
        venueLocation = temp
        // Subscribing here means filter changes are searched even before a view attaches, though
        // results are dropped while view is null.
        initiateBus()
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // Any other view type fails this cast. `isDisposed != false` is true both when no
        // subscription exists and when it was disposed, so only a live subscription is kept.
        view = callback as BookingFilterLifecycle.View
        if (busDisposable?.isDisposed != false) initiateBus()
    }

    override fun onViewDetached() {
        // Besides ending the bus subscription, this cancels a pending filter-settings request.
        disposable.clear()
        view = null
    }

    /**
     * Blocks the calling thread until the repository emits a location id.
     */
    override val locationId: Int
        get() = venueRepository.selectedLocationId.blockingFirst()

    override val location: VenueLocation
        get() = venueLocation

    override fun loadWorkspacesAvailability(startTimestamp: Int, capacity: Int, durationMinutes: Int,
                                            defaultStartTime: Boolean, defaultEndTime: Boolean,
                                            showResultImmediately: Boolean) {
        // Time, capacity and duration come from the caller, and the remaining fields come from the
        // current spec; each getBookingSpec call asks the planner again.
        val info = BusFilterInfo(startTimestamp, capacity, durationMinutes, defaultStartTime, defaultEndTime,
                    getBookingSpec().amenities, getBookingSpec().lowHourlyPrice,
                    getBookingSpec().highHourlyPrice, getBookingSpec().searchTitle, getBookingSpec().onlyFavorite)
        // Skips the search: the filter is only recorded and the view's done action runs with
        // ignoreLoading set.
        if (showResultImmediately) {
            filterInfo = info
            view?.doneButtonPressed(true)
        }
        else {
            bus.onNext(info)
        }
    }

    override fun loadWorkspacesAvailability(amenities: ArrayList<Int>, lowHourlyPrice: Int, highHourlyPrice: Int,
                                            searchTitle: String, onlyFavorite: Boolean,
                                            showResultImmediately: Boolean) {
        // Duration is converted with integer division, so 5400 s gives 90 minutes, while a null
        // duration gives -1/60 = 0, which setBookingFilter leaves unclamped. Capacity defaults to
        // 1.
        val info = BusFilterInfo(getBookingSpec().startTimeInSeconds, getBookingSpec().capacity?: 1,
                (getBookingSpec().durationInSeconds?: -1)/60, getBookingSpec().defaultStartTime?: false,
                getBookingSpec().defaultEndTime?: false, amenities, lowHourlyPrice, highHourlyPrice, searchTitle, onlyFavorite)
        if (showResultImmediately) {
            filterInfo = info
            view?.doneButtonPressed(true)
        }
        else {
            bus.onNext(info)
        }
    }

    private fun initiateBus() {
        // Only the latest change within 400 ms is searched. switchMap cancels an earlier
        // search when a newer change arrives, so only the latest result reaches the view.
        disposable.add(bus.toFlowable(BackpressureStrategy.BUFFER)
                .debounce(400, TimeUnit.MILLISECONDS)
                .switchMap(this::filterResources)
                .withDefaultThreading().logErrors()
                .doOnError {
                    // The stream resubscribes after an error is shown, so further filter changes
                    // are still searched.
                    Toast.makeText(app, "Error occurred while filtering. ${it.message}", Toast.LENGTH_LONG).show()
                }
                .retry()
                .subscribe {
                    // Results that arrive while no view is attached are dropped.
                    this.view?.filterResult(it)
                }.also { busDisposable = it }
        )
    }

    private fun filterResources(filter: BusFilterInfo): Flowable<List<ResourceAvailability>> {
        // Recorded before the search runs, so it reflects the latest request even if that search
        // later fails.
        filterInfo = filter

        // setBookingFilter runs eagerly while switchMap calls this mapper, so the spec is edited
        // at once, and an exception such as BookingOffVenueHoursException becomes a stream error
        // that the toast and retry handle.
        val filteredResources = Flowable.just(setBookingFilter(venueLocation, filter.startTimestamp, filter.durationMinutes,
                filter.capacity, filter.defaultStartTime, filter.defaultEndTime, filter.amenities, filter.lowHourlyRate,
                filter.highHourlyRate, filter.searchTitle, filter.onlyFavorite))
                .doOnNext { this.newBookingSpecIdOrNull = it }
                .flatMap { getResourceAvailability(bookingRepo, venueRepository, it, true) }
        // Uses the caller's unrounded start timestamp, not the rounded one stored in the spec.
        return filteredResources.filterOutNotAvailableResources(filter.startTimestamp,
                filter.defaultStartTime).filterOutEmptyBookingGroups()
    }

    override fun getBookingSpec(): BookingPlanner.BookingSpec {
        // Always reads the spec for the original id, not newBookingSpecId.
        return getBookingSpec(bookingSpecId)
    }

    override val newBookingSpecId: Int
        get() = newBookingSpecIdOrNull?: bookingSpecId

    override fun getFilterSettings() {
        // Settings follow the spec's booking type. A failure only shows a toast, and the view gets
        // nothing.
        disposable.add(venueRepository.getWorkspaceFilters(getBookingSpec().bookingType, false)
                .withDefaultThreading()
                .subscribe({
                    this.view?.showFilterSettings(it)
                }, {
                    Toast.makeText(app, "Error while obtaining filter information", Toast.LENGTH_LONG).show()
                })
        )
    }

    private fun getBookingSpec(bookingSpecId: Int): BookingPlanner.BookingSpec {
        return try {
            bookingRepo.planner.getSpec(bookingSpecId)
        } catch (e: BookingSpecExpiredException) {
            // An expired spec is replaced with a placeholder of id -1 and room type, so callers
            // read its defaults instead of failing.
            BookingPlanner.BookingSpec(-1, Workspace.BOOKING_TYPE_ROOM)
        }
    }

    /**
     * Rounds the start, checks it against the venue's hours, clamps the duration, computes the end
     * time and writes every filter field into the spec. It returns the Int produced by the edit.
     */
    private fun setBookingFilter(location: VenueLocation, startTimestamp: Int, durationMinutes: Int, capacity: Int,
                                 defaultStartTime: Boolean, defaultEndTime: Boolean, amenities: ArrayList<Int>?,
                                 lowHourlyRate: Int?, highHourlyRate: Int?, searchTitle: String?, onlyFavorite: Boolean?): Int {
        val bookingSpec = getBookingSpec(bookingSpecId)
        val startTimestampRounded = AppUtil.roundUpUnixTimestamp(startTimestamp)
        var newDurationMinutes = durationMinutes
        val dayOfWeekIndex = AppUtil.getDayOfWeek(app, startTimestampRounded)
        // Day index and day minutes come from the rounded start. A day without operation hours
        // stops the search.
        val operationHoursOfTheDay = location.operationHours[dayOfWeekIndex]
        if (operationHoursOfTheDay ==null) {
            invalidArg("Venue location does not have operation hours set.")
        }

        val startTimeDayMinutes = AppUtil.getDayMinutes(app, startTimestampRounded)
        // Only the 24/7 flag matching the spec's booking type applies.
        if ((bookingSpec.bookingType==Workspace.BOOKING_TYPE_ROOM && location.hasWorkspaces24_7_room) ||
                (bookingSpec.bookingType==Workspace.BOOKING_TYPE_DESK && location.hasWorkspaces24_7_desk)) {
            // 24/7 venues: the booking must start at least 15 minutes before midnight
            if (startTimeDayMinutes<0 || startTimeDayMinutes>1440 - 15)
                throw BookingOffVenueHoursException()
            if (newDurationMinutes>0)
                // Clamps the duration so the booking ends by midnight: a start of 1380 (23:00)
                // with 120 minutes gives min(60, 120) = 60.
                newDurationMinutes = Math.min(1440 - startTimeDayMinutes, newDurationMinutes)
        }
        else {
            // Hours are checked only when the start is not today, and isToday uses the unrounded
            // start. For example, with hours 540–1080, a start of 1070 on another day fails
            // because it is after 1065.
            if (!AppUtil.isToday(app,startTimestamp) &&
                    (startTimeDayMinutes < operationHoursOfTheDay.openingAtDayMinutes ||
                            startTimeDayMinutes > operationHoursOfTheDay.closingAtDayMinutes - 15))
                throw BookingOffVenueHoursException()
            if (newDurationMinutes>0)
                // Clamps the duration to closing time. max(0, …) handles a start past closing,
                // which is possible today: a start of 1100 with a close of 1080 and 60 minutes
                // gives min(-20, 60) = -20, which becomes 0.
                newDurationMinutes = Math.max(0, Math.min(operationHoursOfTheDay.closingAtDayMinutes - startTimeDayMinutes, newDurationMinutes))
        }

        val endTimestampRounded = BookingPlanner.calculateEndTime(app, bookingSpec.bookingType, startTimestampRounded,
                BookingPlanner.durationMinuteToSeconds(newDurationMinutes), defaultStartTime, defaultEndTime)

        // The edit targets the original id even when getBookingSpec returned the expired-spec
        // placeholder above.
        return bookingRepo.planner.editor(bookingSpecId).edit {
            this.startTimeInSeconds = startTimestampRounded
            this.endTimeInSeconds = endTimestampRounded
            this.durationInSeconds = BookingPlanner.durationMinuteToSeconds(newDurationMinutes)
            this.capacity = capacity
            this.defaultStartTime = defaultStartTime
            this.defaultEndTime = defaultEndTime
            this.amenities = amenities
            this.lowHourlyPrice = lowHourlyRate
            this.highHourlyPrice = highHourlyRate
            this.searchTitle = searchTitle
            this.onlyFavorite = onlyFavorite
        }
    }


}
