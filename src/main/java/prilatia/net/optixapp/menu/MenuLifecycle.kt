/*
 * Sets the contract between the menu screen and its view model: the view model loads extensions
 * and canvases and starts bookings, then calls the view back to build the menu, update badges or
 * open booking screens.
 */
package prilatia.net.optixapp.menu

import prilatia.net.optixapp.CanvasInfoQuery
import prilatia.net.optixapp.dataModels.ExtensionLink
import prilatia.net.optixapp.utilities.Lifecycle

interface MenuLifecycle {

    interface View: Lifecycle.View {

        fun buildNavigationMenu()

        /**
         * Three counts come as plain integers, while unverified payment is only a yes or no flag.
         */
        fun updateWarningBadgesCount(unreadMessages: Int, overdueInvoices: Int,
                                     pendingPlans: Int, unverifiedPayment: Boolean)

        fun showProfileAvatar()

        fun openSpacesListing(bookingSpecId: Int, bookingType: String)

        fun openScheduleRoomBooking(bookingSpecId: Int)

    }

    interface ViewModel: Lifecycle.ViewModel {

        fun getExtensionsFromServer()

        fun getExtensions(): List<ExtensionLink>

        fun getMoreCanvasList(): List<CanvasInfoQuery.AppCanvase>

        fun bookDesk()

        fun bookRoom()

        fun scheduleRoom()

    }

}
