/*
 * Runs the confirmation screen for booking a single desk. Attaching a view reads the stored
 * booking spec, shows its workspace and times, asks the bookings repository to price the booking
 * under the best member plan, and preloads availability for the spec's area. The chosen payment
 * method and latest cost live in one BookingAssets record, which plan selection, revalidation and
 * booking creation read and update. Most Rx work joins one CompositeDisposable that is cleared on
 * detach. Failures go to the view and stop the refreshing indicator.
 */
package prilatia.net.optixapp.bookings.desk

import android.content.Intent

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.text.DateFormat

import kotlin.properties.Delegates

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.getBookingSpecAreaId
import prilatia.net.optixapp.bookings.getResourceAvailability
import prilatia.net.optixapp.bookings.getTeamMembershipCount
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.getStartToEndTimeString
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.getOrEmpty
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

class SingleDeskBookingConfirmationViewModel(
    intent: Intent?,
    private val app: PrilatiaApplication,
    private val plansRepo: PlansRepository,
    internal val bookingsRepo: BookingsRepository,
    internal val teamsRepo: TeamRepository,
    private val venueRepo: VenueRepository
) : SingleDeskBookingConfirmationLifecycle.ViewModel {

    /**
     * Snapshot of the booking being confirmed; the payment method and costs are vars so
     * validations and plan picks update them in place, while saveNewTime builds a new record.
     */
    private data class BookingAssets(
        val workspace: ResourceAvailability,
        val startInSeconds: Int,
        val durationInSeconds: Int?,
        var bookingPaymentMethod: BookingPaymentMethod,
        var costs: Optional<BookingCost> = Optional.empty()
    )

    /**
     * A missing extra yields -1; invalidArg is reached only when the intent itself is null, and
     * saveNewTime later replaces the ID with the one its edit returns.
     */
    override var bookingSpecId: Int = intent?.getIntExtra(
        RoomListingActivity.EXTRA_BOOKING_SPEC_ID,
        -1
    ) ?: invalidArg("No booking spec ID specified.")
        private set

    /**
     * Reading this before init or saveNewTime assigns it throws IllegalStateException, so every
     * handler that touches assets depends on a successful init after attach.
     */
    private var assets: BookingAssets by Delegates.notNull()
    private var view: SingleDeskBookingConfirmationLifecycle.View? = null
    private val disposable = CompositeDisposable()
    /**
     * Kept apart from the composite so a manual plan choice can cancel the best-plan result before
     * its doOnNext overwrites that choice.
     */
    private var bestPlanRequest: Disposable? = null

    override fun onViewAttached(callback: Lifecycle.View) {
        // Any other view type makes this cast throw ClassCastException.
        view = callback as SingleDeskBookingConfirmationLifecycle.View
        init()
        preloadWorkspacesInArea()
    }

    override fun onViewDetached() {
        // clear disposes pending requests but leaves the composite usable, so a later attach can
        // add new work.
        disposable.clear()
        view = null
    }

    override fun onMemberPlanSelected(method: BookingPaymentMethod) {
        // remove also disposes the pending best-plan request, so the plan set on the next line is
        // the one that gets validated.
        bestPlanRequest?.let { disposable.remove(it) }
        assets.bookingPaymentMethod = method
        validateDeskBooking()
    }

    private fun init() {
        try {
            val spec = bookingsRepo.planner.getSpec(bookingSpecId)
            val start = spec.startTimeInSeconds

            val duration = spec.durationInSeconds ?: invalidArg("Booking must have duration at this stage.")

            // first() throws on an empty workspace list; that, like the invalidArg cases, is
            // caught below and shown as an error.
            val workspace = spec.selectedResource?.workspaces?.first()
                ?: invalidArg("Workspace must be assigned at this stage!")

            // Only validates that the workspace has an ID; the value itself is not needed here.
            workspace.workspaceId ?: invalidArg("Workspace must have ID.")

            // Starts on the default payment method until the best-plan result replaces it.
            assets = BookingAssets(workspace, start, duration, BookingPaymentMethod.default())
            view?.showWorkspace(assets.workspace)
            showBookingTimes(assets.startInSeconds, assets.durationInSeconds)
            validateBestPlan()
        } catch (e: Exception) {
            handleErrors(e)
        }
    }

    override fun validateDeskBooking() {
        // Validates against the method held at call time and shows only the first cost of the
        // result.
        disposable.add(Flowable.just(assets.bookingPaymentMethod)
            .flatMap { method ->
                val workspaceId = assets.workspace.workspaceId ?: invalidArg("Workspace has no ID!")
                bookingsRepo.validateBooking(
                    listOf(workspaceId),
                    assets.startInSeconds,
                    durationInSeconds = assets.durationInSeconds,
                    plan = method.plan
                )
            }
            .withDefaultThreading()
            .doOnNext {
                // Stored before the subscriber runs so onSelectMemberPlanClicked sees the newest
                // cost.
                assets.costs = Optional.of(it.first())
            }.subscribe({ costs ->
                view?.showBookingCosts(costs.first(), assets.bookingPaymentMethod)
                view?.showRefreshing(isLoading = false, total = false)
            }, { handleErrors(it) }))
        view?.showRefreshing(isLoading = true, total = true)
    }

    private fun validateBestPlan() {
        bestPlanRequest?.let { disposable.remove(it) }
        // Prices with useBestPlan = 1 instead of a given plan, then pairs the returned
        // bestMemberPlan with the team membership count to build the payment method.
        val request = Flowable.just(assets.bookingPaymentMethod)
            .flatMap {
                val workspaceId = assets.workspace.workspaceId ?: invalidArg("Workspace has no ID!")
                bookingsRepo.validateBooking(
                    listOf(workspaceId),
                    assets.startInSeconds,
                    durationInSeconds = assets.durationInSeconds,
                    useBestPlan = 1
                )
            }
            .flatMap { bookingCosts ->
                getTeamMembershipCount(teamsRepo)
                    .map {
                        BookingPaymentMethod.of(
                            bookingCosts.bestMemberPlan,
                            it
                        )
                    }
                    .map { it to bookingCosts }
            }
            .withDefaultThreading()
            .doOnNext { (method, costs) ->
                assets.bookingPaymentMethod = method
                assets.costs = Optional.of(costs.first())
            }.subscribe({ (_, costs) ->
                view?.showBookingCosts(costs.first(), assets.bookingPaymentMethod)
                view?.showRefreshing(isLoading = false, total = false)
            }, { handleErrors(it) })
        bestPlanRequest = request
        disposable.add(request)
        view?.showRefreshing(isLoading = true, total = true)
    }

    override fun onSelectMemberPlanClicked() {
        // Passes the last cost stored by either validation with the current method, so the list
        // reflects the latest pricing.
        view?.showMemberPlans(assets.costs.get(), assets.bookingPaymentMethod)
    }

    private fun showBookingTimes(startInSeconds: Int, durationInSeconds: Int?) {
        val dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM).apply {
            timeZone = AppUtil.getVenueTimezone(app)
        }

        // The end time is start plus duration, or just start if the duration is null; start 36000
        // with duration 3600 gives 39600.
        val date = AppUtil.dateStringMMMD_YYYY(app, startInSeconds)
        val time = app.getStartToEndTimeString(
            startInSeconds, startInSeconds + (durationInSeconds ?: 0)
        )

        view?.showBookingTimes(date, time)
    }


    /**
     * Always clears the indicator so a failed request does not leave the screen loading.
     */
    private fun handleErrors(t: Throwable) {
        view?.showError(t)
        view?.showRefreshing(isLoading = false, total = false)
    }

    /**
     * Only BookingSpecExpiredException is caught synchronously; stream errors are swallowed by the
     * empty error handler.
     */
    private fun preloadWorkspacesInArea() {
        try {
            // Results are ignored; the call only preloads the workspaces of the booking's area.
            disposable.add(getBookingSpecAreaId(bookingsRepo, bookingSpecId)
                .flatMap {
                    val refresh = false
                    getResourceAvailability(bookingsRepo, venueRepo, bookingSpecId, refresh)
                }
                .withDefaultThreading()
                .subscribe({}, { }))
        } catch (e: BookingSpecExpiredException) {
            handleErrors(e)
        }
    }

    override fun makeDeskBooking() {
        view?.showRefreshing(isLoading = true, total = true)
        try {
            // fromCallable runs the spec edit inside the chain, so an edit failure reaches
            // handleErrors instead of throwing here; the edit result is passed to createBooking.
            disposable.add(Single.fromCallable {
                bookingsRepo.planner
                    .editor(bookingSpecId)
                    .edit { paymentMethod = assets.bookingPaymentMethod }
            }.flatMap {
                bookingsRepo.createBooking(it)
            }.withDefaultThreading().subscribe({
                // Shows the first created booking before turning the indicator off.
                view?.showOnBookingCreated(it.first())
                view?.showRefreshing(isLoading = false, total = true)
            }, { handleErrors(it) }))
        } catch (e: BookingSpecExpiredException) {
            handleErrors(e)
        }
    }

    override fun onWorkspaceDetailClicked() {
        // Uses -1 when the workspace has no ID; errors are dropped and results arrive on the main
        // thread.
        disposable.add(venueRepo.getWorkspaceById(assets.workspace.workspaceId ?: -1)
            .getOrEmpty()
            .observeOnMain()
            .subscribe({
                view?.showWorkspaceDetail(it)
            }, {

            }))
    }

    override fun saveNewTime(selectedStartTime: Int, selectedEndTime: Int) {
        // Writes the new times with duration = end - start, so 36000 to 43200 stores 25200; the
        // returned ID replaces bookingSpecId so later reads use the edited spec.
        bookingSpecId = bookingsRepo.planner.editor(bookingSpecId).edit {
            startTimeInSeconds = selectedStartTime
            endTimeInSeconds = selectedEndTime
            durationInSeconds = selectedEndTime - selectedStartTime
        }
        val spec = bookingsRepo.planner.getSpec(bookingSpecId)
        val start = spec.startTimeInSeconds

        val duration = spec.durationInSeconds ?: invalidArg("Booking must have duration at this stage.")


        val workspace = spec.selectedResource?.workspaces?.first()
            ?: invalidArg("Workspace must be assigned at this stage!")

        // Resets to the default payment method, so an earlier plan choice is lost until
        // validateBestPlan picks one again.
        assets = BookingAssets(workspace, start, duration, BookingPaymentMethod.default())
        view?.showWorkspace(assets.workspace)
        showBookingTimes(assets.startInSeconds, assets.durationInSeconds)
        // Unlike init there is no try here, so a missing duration or workspace propagates to the
        // caller.
        validateBestPlan()
        preloadWorkspacesInArea()

    }
}
