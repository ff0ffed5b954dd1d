package prilatia.net.optixapp.bookings.filter

import prilatia.net.optixapp.bookings.BookingPlanner
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/**
 * Bookings filter window shows booking filter options. It takes BookingSpec and updates it with filter values.
 *
 * Additionally, filterInfo field contains details of last filters execution or null if none were applied yet.
 */
interface BookingFilterLifecycle {
    interface ViewModel : Lifecycle.ViewModel {
        fun getFilterSettings()
        fun loadWorkspacesAvailability(startTimestamp: Int, capacity: Int, durationMinutes: Int, defaultStartTime: Boolean,
                                       defaultEndTime: Boolean, showResultImmediately: Boolean)
        fun loadWorkspacesAvailability(amenities: ArrayList<Int>, lowHourlyPrice: Int, highHourlyPrice: Int,
                                       searchTitle: String, onlyFavorite: Boolean, showResultImmediately: Boolean)
        /**
         * Returns an empty room spec with id -1 instead of throwing when the stored spec has
         * expired.
         */
        fun getBookingSpec() : BookingPlanner.BookingSpec

        /**
         * Holds the filter most recently applied, either by the debounced search or by an
         * immediate "done"; null until one runs.
         */
        val filterInfo: BookingFilterViewModel.BusFilterInfo?
        val newBookingSpecId: Int
        val location: VenueLocation
        /**
         * Reads the repository's selected location synchronously and blocks the caller until it
         * emits.
         */
        val locationId: Int
    }
    interface View : Lifecycle.View {
        fun filterResult(result: List<ResourceAvailability>)
        /**
         * When ignoreLoading is true the view closes without waiting for a pending debounced
         * search.
         */
        fun doneButtonPressed(ignoreLoading: Boolean = false)
        fun reloadPage(showResultImmediately: Boolean = false)
        fun showFilterSettings(filters: FilterSettings)
    }
}
