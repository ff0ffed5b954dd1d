/*
 * Defines the contract between the presence filter screen and its view model: the view requests
 * locations and member lists, and the view model replies through the show callbacks.
 */
package prilatia.net.optixapp.connect.directory

import java.util.ArrayList

import prilatia.net.optixapp.feed.ui.LocationSelectionLifecycle
import prilatia.net.optixapp.utilities.Lifecycle

interface PresenceFilterLifeCycle {
    interface ViewModel : Lifecycle.ViewModel {
        fun getGivenChips(): ArrayList<String>
        fun getVenueLocations()
        fun loadMembers(locationIds: List<Int> = emptyList())
    }

    interface View : Lifecycle.View {
        fun showLoading()
        fun showLocationItems(items: List<LocationSelectionLifecycle.VenueLocationItem>)
        fun showListOfMembers(members: List<Member>)
        fun showErrorMessage(t: Throwable)
    }
}
