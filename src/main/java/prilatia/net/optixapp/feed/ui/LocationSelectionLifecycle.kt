/*
 * Contract for location selection: the presenter's view receives venue items, each with id, title
 * and a mutable selected flag, or an error.
 */
package prilatia.net.optixapp.feed.ui

import prilatia.net.optixapp.utilities.Lifecycle

interface LocationSelectionLifecycle {
    interface Presenter : Lifecycle.ViewModel

    interface View : Lifecycle.View {
        fun showLocationItems(items: List<VenueLocationItem>)
        fun showError(e: Throwable)
    }

    data class VenueLocationItem(val id: Int, val title: String, var selected: Boolean = false)

}
