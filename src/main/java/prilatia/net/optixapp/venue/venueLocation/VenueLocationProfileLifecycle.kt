/*
 * Contract for a venue location profile screen. The view model loads a location when asked. The
 * view shows errors, refresh state, the base layout, and host details where the host may be null.
 */
package prilatia.net.optixapp.venue.venueLocation

import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.utilities.Lifecycle

interface VenueLocationProfileLifecycle {

    interface ViewModel : Lifecycle.ViewModel {
        fun getVenueLocation()
    }

    interface View : Lifecycle.View {
        fun showError(code: Int, message: String, detail: String)
        fun showRefreshing(refreshing: Boolean, animation: Boolean)
        fun buildInitialLayout(venueLocation: VenueLocation)
        fun buildHostDetailLayout(venueLocation: VenueLocation, hostDetail: UserDetail?)
    }

}
