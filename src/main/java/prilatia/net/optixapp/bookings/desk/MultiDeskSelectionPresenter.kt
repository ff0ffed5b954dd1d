/*
 * Lists the desks available for a planned booking and saves the user's desk choice back into it.
 * The booking id comes from the launching intent. onViewAttached stores the view and loads the
 * desks, and onViewDetached cancels the subscriptions and drops the view. Results and errors reach
 * the view only while one is attached.
 */
package prilatia.net.optixapp.bookings.desk

import android.content.Intent

import io.reactivex.disposables.CompositeDisposable

import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.asListItems
import prilatia.net.optixapp.bookings.getResourceAvailability
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

/**
 * Shows a list of desks available for booking depending on issued booking request and current bookings.
 */
class MultiDeskSelectionPresenter(intent: Intent?, private val venueRepo: VenueRepository,
                                  private val bookingRepo: BookingsRepository, private val userRepo: UserRepository)
    : MultiDeskSelectionContract.Presenter {

    /**
     * Read once from the intent; -1 when the extra is absent.
     */
    private val bookingSpecId: Int
    private var view: MultiDeskSelectionContract.View? = null
    private val disposable = CompositeDisposable()

    init {
        // invalidArg does not return, which lets intent be used as non-null below.
        if (intent == null) invalidArg("Use activity starter method.")
        bookingSpecId = intent.getIntExtra("bookingSpecId", -1)
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // A view of any other type fails here with a ClassCastException.
        this.view = callback as MultiDeskSelectionContract.View
        loadDesks()
    }

    override fun onViewDetached() {
        // Clearing disposes pending loads and selections so that no callback reaches a detached
        // view.
        disposable.clear()
        view = null
    }

    override fun loadDesks() {
        try {
            // The catch below only sees expiry raised while building the stream; later errors
            // reach showError through the subscriber.
            val availabilityObs = getResourceAvailability(bookingRepo, venueRepo, bookingSpecId, false)
                    .asListItems(userRepo).doOnNext {
                        // Blocks the emitting thread on each emission to read the current
                        // selection.
                        val bookingSpec = bookingRepo.getPlannedBooking(bookingSpecId).blockingSingle()
                        // A workspace with a null id becomes -1, so stored ids [3, null] mark list
                        // items whose workspace id is 3 or -1.
                        val selectedDeskIds = bookingSpec.selectedResource?.workspaces?.map { it.workspaceId ?: -1 } ?: mutableListOf()
                        it.forEach {
                            it.selected = selectedDeskIds.contains(it.availability.workspaceId)
                        }
                    }
            disposable.add(availabilityObs.logErrors().withDefaultThreading().subscribe({
                view?.showDesks(it)
            }, {
                view?.showError(it)
            }))
        } catch (e: BookingSpecExpiredException) {
            view?.showError(e)
        }
    }

    override fun selectDesksForBooking(desks: List<AvailableResourceListItem>) {
        try {
            val newMsg = bookingRepo.getPlannedBooking(bookingSpecId)
                    .map {
                        // A planned booking without a selected resource fails the stream, and that
                        // error is shown below.
                        val currentSelectedResource = it.selectedResource ?: invalidArg("Resource must be selected at this stage.")
                        // The chosen desks replace the whole workspace list rather than being
                        // added to it.
                        val newSelectedResource = desks.map {
                            it.availability
                        }
                        currentSelectedResource.copy(_workspaces = newSelectedResource)
                    }
                    .map {resource ->
                        val planner = bookingRepo.planner.editor(bookingSpecId)
                        // The value returned by the edit is what confirmSelection receives.
                        return@map planner.edit {
                            selectedResource = resource
                        }
                    }
            disposable.add(newMsg.subscribe({
                view?.confirmSelection(it)
            }, {
                view?.showError(it)
            }))
        } catch (e: BookingSpecExpiredException) {
            view?.showError(e)
        }
    }
}
