/*
 * The contract between the venue-location picker's view model and its list and map fragments. The
 * view model pushes venue items, refresh state, errors and the confirmed selection to the view,
 * and it receives location taps.
 */
package prilatia.net.optixapp.venue.venueLocation

import prilatia.net.optixapp.utilities.Lifecycle

interface VenueLocationSelectionLifecycle {

    interface ViewModel : Lifecycle.ViewModel {
        /**
         * A location of another venue switches the venue first.
         */
        fun selectedVenueLocation(venueId: Int, locationId: Int)
    }

    interface View : Lifecycle.View {
        fun showVenueLocations(venueLocations: ArrayList<VenueLocationSelectionViewModel.NetworkItem>)
        fun showRefreshing(shouldRefresh: Boolean, isVenuSwitching: Boolean)
        fun locationSelected(venueId: Int, locationId: Int)
        fun showError(code: Int, title: String, detail: String)
    }

}
