/*
 * Defines the contract between the create-post screen and its presenter: the presenter holds the
 * draft message, photo and chosen location ids and submits them, while the view shows results,
 * loading state and errors.
 */
package prilatia.net.optixapp.feed.ui

import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

interface CreatePostLifecycle {

    data class LocationSelection(
        val list: List<VenueLocation>? = null,
        val allLocationSelected: Boolean = false)

    interface Presenter: Lifecycle.ViewModel {
        var message: String?
        var photo: String?
        var selectedLocationIds: IntArray?

        fun submit()
    }

    interface View: Lifecycle.View {
        fun onPostCreated()
        fun showError(t: Throwable)
        fun showLoading(refreshing: Boolean, animateToEnd: Boolean)
        fun postContentEmpty()
        fun showToast(message: String)
        fun showProfilePicture(url: String)
        fun showVenueLocations(selection: LocationSelection)
    }
}
