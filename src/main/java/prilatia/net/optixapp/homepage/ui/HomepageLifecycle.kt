package prilatia.net.optixapp.homepage.ui

import prilatia.net.optixapp.canvas.data.Canvas
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.WorkspaceItem
import prilatia.net.optixapp.user.model.CheckIn
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/**
 * Contract between the homepage screen and its view model: the view model receives user actions,
 * and the view is told what to display or open.
 */
interface HomepageLifecycle {

    interface ViewModel : Lifecycle.ViewModel {
        /**
         * book a room based on selected workspace type
         */
        fun bookRoom()

        /**
         * book a desk based on selected workspace type
         */
        fun bookDesk()

        /**
         * Unlike bookRoom, the view side opens a room booking flow keyed by a booking spec id.
         */
        fun scheduleRoom()

        /**
         * The result comes back through showCheckInStatus or showCheckInError.
         */
        fun toggleCheckIn()

        /**
         * schedule/reserve a desk or room for the given workspace item
         */
        fun prepareBookingScheduler(workspaceItem: WorkspaceItem)

        /**
         * retrieve all homepage displayable items
         */
        fun getHomepageGroups(forceLoading: Boolean)

        /**
         * Leads to openVenueProfile with the currently selected location.
         */
        fun showSelectedVenueLocation()
    }

    interface View : Lifecycle.View {

        /**
         * True shows the full-screen refresh indicator and false hides it.
         */
        fun showFullScreenRefresh(refreshing: Boolean)

        /**
         * show [groups] to relevant adapters
         */
        fun showHomepageGroups(groups: List<Group>)

        fun showError(e: Throwable)

        /**
         * show the check in [status], animated when [animate] is true
         */
        fun showCheckInStatus(status: CheckIn, animate: Boolean)

        fun showCheckInError(e: Throwable)

        /**
         * Each open call takes the booking spec id that the booking flow is built around.
         */
        fun openScheduleRoomBooking(bookingSpecId: Int)

        fun openBookingScheduler(bookingSpecId: Int)

        fun openVenueProfile(venueLocation: VenueLocation)

        /**
         * Opens the spaces list filtered by booking spec id and booking type.
         */
        fun openSpacesListing(bookingSpecId: Int, bookingType: String)

        fun showCanvas(canvas: Canvas)
    }

}
