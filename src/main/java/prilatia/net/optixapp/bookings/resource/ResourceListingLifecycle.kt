/*
 * Declares the contract between a resource listing screen and its view model, both built on the
 * shared Lifecycle view and view model types. The view model receives search filters, selection
 * and favorite actions, and the view receives results, scheduler warnings, errors and navigation
 * requests.
 */
package prilatia.net.optixapp.bookings.resource

import prilatia.net.optixapp.bookings.BookingPlanner
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.widgets.WarningMessageLayout

/**
 * Resource Listing Fragment lifecycle elements interface definitions
 */
interface ResourceListingLifecycle {

    interface View : Lifecycle.View {

        fun showAvailableWorkspaces(data: List<AvailableResourceListItem>)

        fun openBookingConfirmation(bookingSpecId: Int, bookingType: String)

        fun showSchedulerWarning(messageType: WarningMessageLayout.MessageType)

        fun hideSchedulerWarning()

        fun showAvailabilityError(th: Throwable)

        /**
         * Receives the expired booking spec exception on its own path, apart from the general
         * errors given to showAvailabilityError.
         */
        fun restartSession(th: BookingSpecExpiredException)

        fun setRefreshing(isRefreshing: Boolean)
    }

    interface ViewModel : Lifecycle.ViewModel {

        /**
         * The optional filters default to null, so callers pass only the ones in use; forceRefresh
         * has no default, so a call that skips any defaulted filter must pass it by name.
         */
        fun loadWorkspacesAvailability(startTimestamp: Int,
                                       capacity: Int,
                                       endTimeInSeconds: Int,
                                       duration: Int,
                                       defaultStartTime: Boolean,
                                       defaultEndTime: Boolean,
                                       amenities: ArrayList<Int>? = null,
                                       lowHourlyPrice: Int? = null,
                                       highHourlyPrice: Int? = null,
                                       searchTitle: String? = null,
                                       onlyFavorite: Boolean? = null,
                                       forceRefresh: Boolean)

        fun getFragmentType(): ResourceListingFragment.FilterType

        fun getBookingSpec(): BookingPlanner.BookingSpec

        fun confirmResourceSelection(listItem: AvailableResourceListItem)

        fun getLocationId(): Int

        fun getNewBookingSpecId(): Int

        fun favoriteResource(listItem: AvailableResourceListItem, isFavorite: Boolean)
    }
}
