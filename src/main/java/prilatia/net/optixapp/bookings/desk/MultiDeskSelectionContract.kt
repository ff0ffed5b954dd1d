/*
 * Pairs a desk-list view with a presenter: loadDesks and selectDesksForBooking go in, and the view
 * gets back desk lists, errors, or a booking spec id to confirm.
 */
package prilatia.net.optixapp.bookings.desk

import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.utilities.Lifecycle

interface MultiDeskSelectionContract {

    interface View : Lifecycle.View {

        fun showDesks(desks: List<AvailableResourceListItem>)

        fun showError(error: Throwable)

        fun confirmSelection(bookingSpecId: Int)
    }

    interface Presenter : Lifecycle.ViewModel {

        fun loadDesks()

        fun selectDesksForBooking(desks: List<AvailableResourceListItem>)
    }
}
