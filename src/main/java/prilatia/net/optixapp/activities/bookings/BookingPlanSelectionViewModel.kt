/*
 * Loads the member plans available for one booking and hands them to an attached view. The booking
 * is read from the intent's "bookingCost" parcelable when the view model is built, so building it
 * without that extra throws. Attaching a view starts a load that runs the team membership count
 * and a booking validation together through zip. The count only sets the flag that decides whether
 * the view offers team invoicing. Detaching clears pending subscriptions and drops the view, so
 * results that arrive later reach nothing.
 */
package prilatia.net.optixapp.activities.bookings

import android.content.Intent

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.getTeamMembershipCount
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.withDefaultThreading

class BookingPlanSelectionViewModel(
        intent: Intent?,
        private val teamsRepo: TeamRepository,
        private val bookingsRepository: BookingsRepository
) : BookingPlanSelectionLifecycle.ViewModel {

    private var view: BookingPlanSelectionLifecycle.View? = null
    private val disposable = CompositeDisposable()
    private val bookingCost = intent?.getParcelableExtra<BookingCost>("bookingCost")
            ?: throw IllegalArgumentException("You must provide booking costs to view plan selection.")
    private var showTeamsInvoiceOption = false

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException if the attached view does not implement this screen's
        // View interface.
        this.view = callback as BookingPlanSelectionLifecycle.View
        loadMemberPlans()
    }

    override fun onViewDetached() {
        // Calling clear rather than dispose leaves the container usable, so a later attach can add
        // a new load to it.
        disposable.clear()
        view = null
    }

    override fun loadMemberPlans() {
        view?.showRefreshing(true, false)

        // The team count is only loaded for its side effect on showTeamsInvoiceOption
        val loader = Flowable.zip(getTeamsCount(), getMemberPlans(),
                BiFunction { _: Int, plans: List<MemberPlan> -> plans })

        // zip emits only after both sources have emitted, so the flag set in getTeamsCount is
        // already in place when the plans reach the view; an error from either source goes to the
        // error handler instead.
        disposable.add(loader
                .withDefaultThreading()
                .logErrors()
                .subscribe(
                        { plans ->
                            view?.showRefreshing(false, false)
                            view?.showMemberPlans(plans, showMemberInvoice = true, showTeamInvoice = showTeamsInvoiceOption)
                        },
                        { e ->
                            view?.showRefreshing(false, false)
                            view?.showError(e)
                        }
                ))
    }

    private fun getTeamsCount(): Flowable<Int> {
        // Any count above zero turns the team invoice option on, and a count of zero turns it off
        // again on a reload.
        return getTeamMembershipCount(teamsRepo).doOnNext { showTeamsInvoiceOption = it > 0 }
    }

    private fun getMemberPlans(): Flowable<List<MemberPlan>> {
        // Validates only this booking's workspace at its check-in time and passes the duration as
        // whole seconds, so 90 minutes becomes 5400; only the plan list from the result is kept.
        return bookingsRepository
                .validateBooking(listOf(bookingCost.workspaceId),
                        bookingCost.checkinTimestamp,
                        null,
                        bookingCost.durationAs(TimeUnit.SECONDS).toInt(),
                        null, null, null,
                        1)
                .map { bookingCosts ->
                    bookingCosts.availablePlanList
                }
    }
}
