/*
 * Drives the confirmation screen for a booking of several desks. When the view attaches, it loads
 * the planned booking spec named by the id in the starting intent and turns it into BookingAssets.
 * It then shows the title, times and desks, and asks the repository to price the booking with the
 * best member plan. The chosen payment method and the aggregated cost live in the mutable assets
 * object, which later plan choices and booking creation read and overwrite. Repository
 * subscriptions go into one CompositeDisposable that is cleared on detach, and every view call is
 * null-guarded.
 */
package prilatia.net.optixapp.bookings.desk

import android.content.Intent

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.text.DateFormat

import kotlin.properties.Delegates

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingPlanner
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.asListItems
import prilatia.net.optixapp.bookings.getTeamMembershipCount
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.getStartToEndTimeString
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.withDefaultThreading

internal class MultiDeskBookingConfirmationPresenter(
        starterIntent: Intent?,
        private val app: PrilatiaApplication,
        internal val teamsRepo: TeamRepository,
        private val bookingRepo: BookingsRepository,
        private val plansRepo: PlansRepository,
        private val userRepo: UserRepository)
    : MultiDeskBookingConfirmationContract.Presenter {
    private var view: MultiDeskBookingConfirmationContract.View? = null

    /**
     * Read from the intent extra "bookingSpecId"; it is -1 when the extra is absent.
     */
    private val bookingSpecId: Int

    /** Disposed on view detach. */
    private val disposable = CompositeDisposable()
    /**
     * Kept apart so a manual plan choice can remove this request from the composite, which also
     * disposes it, so a late best-plan result cannot overwrite the user's choice.
     */
    private var bestPlanRequest: Disposable? = null

    /**
     * Set only once the planned booking has loaded; reading it earlier throws
     * IllegalStateException from Delegates.notNull, so every user-action method depends on init
     * having finished.
     */
    @Suppress("LeakingThis")
    internal var assets: BookingAssets by Delegates.notNull()
        private set

    init {
        // invalidArg returns Nothing, which is why starterIntent is smart-cast to non-null on the
        // next line.
        if (starterIntent == null) invalidArg("Use activity starter method.")
        bookingSpecId = starterIntent.getIntExtra("bookingSpecId", -1)
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // Throws ClassCastException if the attached view does not implement the contract's View.
        this.view = callback as MultiDeskBookingConfirmationContract.View
        init()
    }

    override fun onViewDetached() {
        disposable.clear()
        this.view = null
    }

    /**
     * Prices the booking with the currently chosen plan, dropping null workspace ids. The
     * aggregated cost is stored in assets.costs before the view sees it, so
     * onSelectMemberPlanClicked can read it later.
     */
    override fun validateBooking() {
        disposable.add(bookingRepo.validateBooking(
                assets.workspaces.map { it.workspaceId }.filterNotNull(),
                assets.startInSeconds,
                durationInSeconds = assets.durationInSeconds,
                plan = assets.paymentMethod.plan)
                .withDefaultThreading()
                .map { Optional.of(it.aggregated()) }
                .doOnNext { assets.costs = it }
                .subscribe({ cost -> view?.showBookingCosts(cost.get(), assets.paymentMethod) },
                        { error -> view?.showError(error) },
                        { view?.showLoading(false, false) }
                ))
        view?.showLoading(true, false)
    }

    /**
     * Passes useBestPlan = 1 and, in flatMap, combines the returned bestMemberPlan with the team
     * membership count into a payment method. That method is saved to assets before the costs are
     * emitted, so the view shows the costs with the matching method.
     */
    private fun validateBestPlan() {
        disposable.add(bookingRepo.validateBooking(
                assets.workspaces.map { it.workspaceId }.filterNotNull(),
                assets.startInSeconds,
                durationInSeconds = assets.durationInSeconds,
                useBestPlan = 1)
                .withDefaultThreading()
                .flatMap { bookingCosts ->
                    getTeamMembershipCount(teamsRepo)
                            .map { BookingPaymentMethod.of(bookingCosts.bestMemberPlan, it) }
                            .map { assets.paymentMethod = it; bookingCosts }
                }
                .map { Optional.of(it.aggregated()) }
                .doOnNext { assets.costs = it }
                .subscribe({ cost -> view?.showBookingCosts(cost.get(), assets.paymentMethod) },
                        { error -> view?.showError(error) },
                        { view?.showLoading(false, false) }
                ).also { bestPlanRequest = it })
        view?.showLoading(true, false)
    }

    override fun createBooking() {
        try {
            // Writes the chosen payment method into the spec and returns the id to create. If the
            // spec has expired this throws BookingSpecExpiredException, which skips the loading
            // indicator.
            val newId = bookingRepo.planner.editor(bookingSpecId)
                    .edit { paymentMethod = assets.paymentMethod }

            disposable.add(bookingRepo.createBooking(newId)
                    .observeOnMain()
                    .subscribe({ infos ->
                        view?.showOnBookingCreated(infos.first())
                        // The second flag is true only here, after a successful creation.
                        view?.showLoading(false, true)
                    }, { error ->
                        view?.showError(error)
                        view?.showLoading(false, false)
                    }))
        } catch (error: BookingSpecExpiredException) {
            view?.showError(error)
            return
        }

        view?.showLoading(true, false)
    }

    override fun onMemberPlanSelected(method: BookingPaymentMethod) {
        // Removing the request also disposes it, so only the validation started below updates
        // assets.
        bestPlanRequest?.let { disposable.remove(it) }
        assets.paymentMethod = method
        validateBooking()
    }

    override fun onSelectMemberPlanClicked() {
        view?.showMemberPlans(assets.costs.get(), assets.paymentMethod)
    }

    private fun init() {
        try {
            // doOnNext assigns assets before the subscriber runs, so the subscriber can read it.
            // An exception thrown by assetsFromSpec reaches the error callback, and an expiry
            // thrown synchronously by getPlannedBooking is caught below.
            disposable.add(bookingRepo.getPlannedBooking(bookingSpecId)
                    .map { assetsFromSpec(it) }
                    .doOnNext { assets = it }
                    .withDefaultThreading()
                    .subscribe({ _ ->
                        view?.showTitle(assets.title)

                        showBookingTimes(assets.startInSeconds, assets.durationInSeconds)
                        showDesks()
                        // Runs last, after the title, times and desks are shown; it reads
                        // assets.workspaces and the times.
                        validateBestPlan()
                    }, { err -> view?.showError(err) }))
        } catch (e: BookingSpecExpiredException) {
            view?.showError(e)
        }
    }

    private fun showDesks() {
        // This subscription is not added to the composite, so clearing it on detach does not
        // dispose it.
        val source = Flowable.just(assets.workspaces)

        source.asListItems(userRepo).subscribe({ items ->
            view?.showSelectedDesks(items)
        }, { err ->
            view?.showError(err)
        })
    }

    private fun showBookingTimes(start: Int, duration: Int?) {
        val format = DateFormat.getDateInstance(DateFormat.MEDIUM)
        format.timeZone = AppUtil.getVenueTimezone(app)

        val date = AppUtil.dateStringMMMD_YYYY(app, start)
        // A null duration makes the end equal the start; for example, start 3600 and duration 1800
        // give an end of 5400.
        val time = getStartToEndTimeString(app, start, start + (duration ?: 0))

        view?.showBookingTimes(date, time)
    }

    /**
     * A missing duration or workspace list throws through invalidArg, a missing title becomes an
     * empty string, and a missing payment method falls back to the default.
     */
    private fun assetsFromSpec(
            spec: BookingPlanner.BookingSpec
    ): BookingAssets = BookingAssets(
            title = spec.selectedResource?.title ?: "",
            startInSeconds = spec.startTimeInSeconds,
            durationInSeconds = spec.durationInSeconds ?:
                    invalidArg("Must have duration at this stage."),
            workspaces = spec.selectedResource?.workspaces ?:
                    invalidArg("Must have at least one workspace at this point!"),
            paymentMethod = spec.paymentMethod ?: BookingPaymentMethod.default()
    )

    /**
     * paymentMethod and costs are var because plan selection and each validation update them in
     * place.
     */
    data class BookingAssets(
            val title: String,
            val startInSeconds: Int,
            val durationInSeconds: Int?,
            val workspaces: List<ResourceAvailability>,
            var paymentMethod: BookingPaymentMethod,
            var costs: Optional<out BookingCost> = Optional.empty())
}
