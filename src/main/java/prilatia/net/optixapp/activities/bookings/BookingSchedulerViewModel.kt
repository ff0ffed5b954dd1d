/*
 * Drives a booking scheduler screen: once a view attaches, it builds a WorkspaceSchedule either
 * from a booking spec held by bookingRepo.planner or from a BookingInfo and Workspace in the
 * arguments, sets up the view, then loads that workspace's bookings. Loading first checks the
 * start time against venue closure, the future-day limit and venue hours, then fetches bookings
 * and hands the open window and bookings to the view. Validating a chosen slot asks the repository
 * for costs, picks a payment method from the best member plan and team membership count, and
 * writes the result back into the booking spec. Failures pass through handleErrors, which maps
 * exception types to warnings or error callbacks. Subscriptions live in one CompositeDisposable
 * that is cleared on detach along with the view reference.
 */
package prilatia.net.optixapp.activities.bookings

import android.os.Bundle

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.TimeZone

import kotlin.math.max
import kotlin.math.min

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingScheduler
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.getTeamMembershipCount
import prilatia.net.optixapp.bookings.model.BookingOffVenueHoursException
import prilatia.net.optixapp.bookings.model.BookingOffWorkspaceDaysLimitException
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.bookings.model.WorkspaceClosedException
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.SchedulerItemInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.getIntOr
import prilatia.net.optixapp.utilities.getIntOrThrow
import prilatia.net.optixapp.utilities.getParcelableOr
import prilatia.net.optixapp.utilities.getParcelableOrThrow
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.getOrEmpty
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.widgets.WarningMessageLayout

import timber.log.Timber

/**
 * Every flow begins with getSchedule, so a call made before initialization has set a schedule ends
 * in an IllegalStateException.
 */
class BookingSchedulerViewModel(
        private val arguments: Bundle?,
        private val app: PrilatiaApplication,
        private val bookingRepo: BookingsRepository,
        private val venueRepo: VenueRepository,
        private val teamsRepo: TeamRepository,
        private val plansRepository: PlansRepository) : BookingSchedulerLifecycle.ViewModel {

    /**
     * Set only for existing bookings; when it is null, validateTimeWindow resolves the selected
     * venue location instead.
     */
    private var bookingLocation: VenueLocation? = null
    private var view: BookingSchedulerLifecycle.View? = null
    private val disposable = CompositeDisposable()
    /**
     * Starts as the default venue timezone and is replaced with the booking location's timezone in
     * initExistingBooking.
     */
    private var timezone: TimeZone = AppUtil.getVenueTimezone(app)
    /**
     * Assigned only on the booking-spec path, and validateRoomBooking refuses to run without it.
     */
    private var bookingSpecId: Int? = null

    /**
     * Stays null until one of the init paths runs; changeWorkspaceScheduleStartTime replaces the
     * whole object rather than mutating it.
     */
    private var schedule: WorkspaceSchedule? = null

    override fun onViewAttached(callback: Lifecycle.View) {
        // This cast sits outside the try in initSchedule, so a view of another type throws here
        // instead of reaching handleErrors.
        this.view = callback as BookingSchedulerLifecycle.View
        initSchedule()
    }

    /**
     * Init the scheduler based on one of the following:
     * 1. booking spec
     * 2. booking info
     */
    private fun initSchedule() {
        // Any exception from either init path, including those from invalidArg, is routed to
        // handleErrors, where argument and state errors become onInitializationError.
        try {
            // -1 is the sentinel for no spec ID; a present spec ID wins over any booking info in
            // the same bundle.
            val bookingSpecId = arguments.getIntOr(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, -1)

            when {
                bookingSpecId != -1 -> {
                    initBookingSpec(arguments)
                }
                arguments.getParcelableOr<BookingInfo>("bookingInfo") == null -> {
                    invalidArg("You must pass booking spec ID or existing booking info to initialize scheduler!")
                }
                else -> {
                    initExistingBooking(arguments)
                }
            }
        } catch (ex: Exception) {
            handleErrors(ex)
        }
    }

    /**
     * Init the scheduler state, if a booking spec is passed to activity.
     */
    private fun initBookingSpec(arguments: Bundle?) {
        bookingSpecId = arguments.getIntOrThrow(RoomListingActivity.EXTRA_BOOKING_SPEC_ID)
        val spec = bookingRepo.planner.getSpec(bookingSpecId!!)
        // first() throws NoSuchElementException on an empty list, which handleErrors sends to
        // showAvailabilityError.
        val availability = spec.selectedResource?.workspaces?.first()
                ?: invalidArg("Workspace must be present at this stage!")

        val workspaceId = availability.workspaceId ?: invalidArg("Workspace has no ID. Cannot create schedule for it.")
        // Hours become seconds; with no value the 0.25 h default gives 900 s, and 1.5 h gives 5400
        // s.
        val minimumBookingInSeconds = ((availability.minimumBookingInHours ?: 0.25f) * 3600).toInt()
        val availableAllDay = availability.availableAllDay == true
        // With no maximum set, 0 minutes is passed on to both the schedule and the view.
        val maximumBookingInHours = availability.maximumBooking ?: 0f
        val maxFutureDays = availability.maxFutureDays ?: -1
        // Divided by 1000 so the end of the workspace's times can be compared with startTime in
        // seconds.
        val endOfDay: Int = (availability.times.end.time / 1000).toInt()
        val startTime: Int = spec.startTimeInSeconds
        val durationInSeconds: Int = spec.durationInSeconds ?: -1
        //In case the booking spec has no duration, there is no end time selected when initiating
        //the scheduler. We pick endTime = start + max(minimumBooking, 1 hour) in this case.
        val endTime = if (durationInSeconds == -1) {
            //span of at least one hour
            //endTime cannot be later than end of day
            min(endOfDay, startTime + max(minimumBookingInSeconds, 3600))
        } else {
            // A spec duration shorter than the minimum is raised to it; e.g. 1800 s against 3600 s
            // gives start + 3600. This branch is not capped by endOfDay.
            startTime + max(minimumBookingInSeconds, durationInSeconds)
        }

        val paymentMethod = spec.paymentMethod ?: BookingPaymentMethod.default()

        // The day-minute fields and bookings keep their defaults until validateTimeWindow and
        // getAvailableSlots fill them in.
        schedule = WorkspaceSchedule(
                startTime,
                workspaceId,
                minimumBookingInMinutes = minimumBookingInSeconds / 60,
                maximumBookingMinutes = (maximumBookingInHours * 60).toInt(),
                availableAllDay = availableAllDay,
                maxFutureDays = maxFutureDays,
                timezone = timezone,
                method = paymentMethod
        )
        view?.initiateScheduler(availability.title,
                startTime,
                endTime,
                minimumBookingInSeconds / 60,
                (maximumBookingInHours * 60).toInt(),
                availableAllDay)
        // The schedule must be assigned before this call, since the load reads it through
        // getSchedule.
        loadScheduleForWorkspace(startTime)
    }

    /**
     * Initiate the scheduler state, if the activity is started from an existing booking.
     */
    private fun initExistingBooking(args: Bundle?) {
        val info: BookingInfo = args.getParcelableOrThrow("bookingInfo")
        val ws = args.getParcelableOrThrow<Workspace>("workspace")
        // startTime and endTime extras override the booking's own check-in and check-out.
        val changedStartTime = args.getIntOr("startTime", info.checkinTime)
        val changedEndTime = args.getIntOr("endTime", info.checkoutTime)

        // The location is derived from the booking's workspace ID, and the timezone used by every
        // later call is taken from it.
        bookingLocation = VenueLocation.getLocationFromWorkspaceId(info.wsId)

        timezone = AppUtil.getVenueTimezone(app, bookingLocation)
        // The workspace values are passed straight through as minutes, whereas the spec path
        // converts hours first.
        val minimumBooking = ws.minimumBooking
        val maximumBooking = ws.maximumBooking
        val workspaceId = ws.wsId
        val availableAllDay = ws.available24_7
        val maxFutureDays = ws.maxFutureDays

        schedule = WorkspaceSchedule(
                changedStartTime,
                workspaceId,
                minimumBooking,
                maximumBooking,
                availableAllDay,
                maxFutureDays,
                timezone,
                method = BookingPaymentMethod.default()
        )
        view?.initiateScheduler(ws.title,
                changedStartTime,
                changedEndTime,
                minimumBooking,
                maximumBooking,
                availableAllDay)

        loadScheduleForWorkspace(changedStartTime)
    }

    override fun onViewDetached() {
        // clear() disposes in-flight work but leaves the container usable, so a view attaching
        // again can add new subscriptions.
        disposable.clear()
        view = null
    }

    /**
     * Only rebuilds the schedule with a new start; nothing is reloaded, and the day-minute window
     * and bookings fall back to defaults while the payment method carries over. Does nothing
     * before initialization.
     */
    override fun changeWorkspaceScheduleStartTime(selectedStartTime: Int) {
        schedule?.let {
            schedule = WorkspaceSchedule(
                    selectedStartTime,
                    it.workspaceId,
                    it.minimumBookingInMinutes,
                    it.maximumBookingMinutes,
                    it.availableAllDay,
                    it.maxFutureDays,
                    it.timezone,
                    it.method)
        }
    }

    override fun loadScheduleForWorkspace(selectedStartTime: Int) {
        view?.setRefreshing(true)

        // The validated schedule instance is the one getAvailableSlots fills with bookings, so the
        // subscriber sees both the window and the bookings.
        disposable.add(validateTimeWindow(selectedStartTime)
                .flatMap({ getAvailableSlots(it) })
                .withDefaultThreading()
                .logErrors()
                .subscribe({ ws ->
                    view?.setRefreshing(false)
                    // Removes any warning left by an earlier failed validation.
                    view?.hideSchedulerWarning()
                    view?.showAvailableTimeSlotsForBooking(
                            ws.startTimeInDayMinute,
                            ws.endTimeInDayMinute,
                            timezone,
                            ws.bookings)
                }, {
                    handleErrors(it)
                }))
    }

    override fun validateRoomBooking(checkInTimestamp: Int, checkOutTimeStamp: Int) {
        // Length in seconds; check-in 36000 and check-out 41400 give 5400.
        val duration = checkOutTimeStamp - checkInTimestamp

        disposable.add(getSchedule()
                .flatMap {
                    // Only the schedule's workspace is validated, with best-plan selection
                    // requested.
                    bookingRepo.validateBooking(listOf(it.workspaceId), checkInTimestamp,
                            null, duration, useBestPlan = 1)
                }
                .flatMap {
                    // The payment method is stored on the schedule so the spec edit below can copy
                    // it.
                    getTeamMembershipCount(teamsRepo, invalidateCache = true)
                            .map { teamMembershipCount ->
                                BookingPaymentMethod.of(it.bestMemberPlan,
                                        teamMembershipCount)
                            }
                            .map { paymentMethod ->
                                schedule?.method = paymentMethod
                                // The validation result is passed on unchanged; the payment method
                                // travels only through the schedule.
                                it
                            }
                }
                .map {
                    // This check comes after the remote calls, so a session opened from an
                    // existing booking fails here and reaches onBookingValidationError.
                    val bookingSpecId = bookingSpecId
                            ?: invalidArg("Booking spec ID is missing. Validation is supported ony for new bookings.")

                    bookingRepo.planner.editor(bookingSpecId).edit {
                        startTimeInSeconds = checkInTimestamp
                        durationInSeconds = duration
                        costs = it.first()
                        paymentMethod = schedule?.method
                    }
                }
                .withDefaultThreading()
                .logErrors()
                .subscribe({
                    view?.setRefreshing(false)
                    view?.onRoomBookingValidated(it)
                }, {
                    view?.setRefreshing(false)
                    view?.onBookingValidationError(it)
                }))

        view?.setRefreshing(true)
    }

    override fun getTimeZone(): TimeZone = timezone

    /**
     * Mutates the given schedule by attaching the fetched bookings and emits that same instance.
     */
    private fun getAvailableSlots(schedule: WorkspaceSchedule): Flowable<WorkspaceSchedule> {
        return bookingRepo
                .getBookingsForWorkspace(schedule.workspaceId, schedule.startTimeInSeconds, timezone)
                .map { bookings ->
                    schedule.bookings = bookings
                    schedule
                }
    }

    override fun onWorkspaceDetailClicked() {
        // Failures leave the view unchanged; only a fetched workspace reaches showWorkspaceDetail.
        disposable.add(getSchedule()
                .subscribeOn(Schedulers.io())
                .flatMap { venueRepo.getWorkspaceById(it.workspaceId) }
                .getOrEmpty()
                .observeOnMain()
                .subscribe(
                        { ws ->
                            view?.showWorkspaceDetail(ws)
                        },
                        {
                            //ws not fetched
                        }
                ))
    }

    /**
     * Validate the time window for:
     * 1. passed workspace in schedule
     * 2. workspace is NOT closed
     * 3. start time is within maximum future days
     * 4. start time is within available times selected
     *
     * If either of the cases above is not validated, returns an error with specific type.
     * Returned schedule has startTimeInDayMinute and endTimeInDayMinute fields set.
     */
    private fun validateTimeWindow(startTime: Int): Flowable<WorkspaceSchedule> {
        return getSchedule()
                .map { schedule ->
                    val location = bookingLocation ?: try {
                        venueRepo
                                .selectedVenueLocation()
                                .blockingGet()
                    } catch (e: Exception) {
                        VenueLocation.getSelectedVenueLocation(app)
                    }

                    // The order of these checks decides which warning appears when several apply:
                    // closed, then the day limit, then venue hours.
                    if (BookingScheduler.isWorkspaceClosed(app, location, schedule.availableAllDay, startTime)) {
                        throw WorkspaceClosedException()
                    }

                    if (BookingScheduler.isBookingOffWorkspaceDayLimit(app, location, schedule.maxFutureDays, startTime)) {
                        throw BookingOffWorkspaceDaysLimitException()
                    }

                    val minTime = BookingScheduler
                            .calculateAvailableStartMinute(app, location, schedule.availableAllDay, startTime)
                    val maxTime = BookingScheduler
                            .calculateAvailableEndMinute(app, location, schedule.availableAllDay, startTime)

                    // Equal start and end minutes leave no bookable window for that day.
                    if (minTime == maxTime) {
                        throw BookingOffVenueHoursException()
                    }

                    // Written onto the shared schedule object, so later reads of the schedule see
                    // this window.
                    schedule.startTimeInDayMinute = minTime
                    schedule.endTimeInDayMinute = maxTime
                    schedule
                }
    }

    private fun getSchedule(): Flowable<WorkspaceSchedule> {
        if (schedule == null) {
            return Flowable.error(IllegalStateException("Scheduler not initialized! Call init() first."))
        }

        // Emits the instance held at call time; a later reassignment of schedule does not change
        // what this Flowable delivers.
        return Flowable.just(schedule)
    }

    private fun handleErrors(throwable: Throwable) {
        // Logs every error and stops the refresh indicator before choosing the callback.
        Timber.e(throwable, "Error in booking scheduler occurred!")
        view?.setRefreshing(false)

        when (throwable) {
            is BookingOffWorkspaceDaysLimitException -> {
                view?.showSchedulerWarning(WarningMessageLayout.MessageType.VENUE_OFF_DAY_LIMIT)
            }
            is WorkspaceClosedException -> {
                view?.showSchedulerWarning(WarningMessageLayout.MessageType.VENUE_CLOSED)
            }
            is BookingOffVenueHoursException -> {
                view?.showSchedulerWarning(WarningMessageLayout.MessageType.VENUE_OFF_HOUR)
            }
            is BookingSpecExpiredException, is IllegalStateException, is IllegalArgumentException -> {
                view?.onInitializationError(throwable)
            }
            else -> {
                // Anything else, such as repository failures, is shown as an availability error.
                view?.showAvailabilityError(throwable)
            }
        }
    }

    /**
     * The var fields are mutated in place by validateTimeWindow, getAvailableSlots and
     * validateRoomBooking; the rebuild in changeWorkspaceScheduleStartTime resets those that come
     * after method.
     */
    private data class WorkspaceSchedule(
            val startTimeInSeconds: Int,
            val workspaceId: Int,
            val minimumBookingInMinutes: Int,
            val maximumBookingMinutes: Int,
            val availableAllDay: Boolean,
            val maxFutureDays: Int,
            val timezone: TimeZone,
            var method: BookingPaymentMethod,
            var startTimeInDayMinute: Int = -1,
            var endTimeInDayMinute: Int = -1,
            var bookings: List<SchedulerItemInfo> = emptyList())
}
