/*
 * Sets out the contract between the room-booking detail screen and its view model. The view model
 * pushes participants, the meeting layout, the workspace image, refresh state and errors to the
 * view, and the view forwards the invitation answers and the cancellation request.
 */
package prilatia.net.optixapp.activities.bookings

import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.utilities.Lifecycle

interface RoomBookingDetailLifecycle {
    interface View : Lifecycle.View {
        fun showParticipants(bookingInfo: BookingInfo)

        fun onBookingCancelled(message: String)

        fun showRefreshing(refreshing: Boolean, animation: Boolean)

        fun showSkypeMeetingLayout(bookingInfo: BookingInfo)

        /**
         * fallbackMessage defaults to null, so callers can leave it out.
         */
        fun showError(t: Throwable, fallbackMessage: String? = null)

        fun showWorkspaceImage(imageUrl: String)
    }

    interface ViewModel : Lifecycle.ViewModel {
        fun acceptBookingInvitation()
        fun declineBookingInvitation()
        fun maybeBookingInvitation()
        fun cancelBooking()
    }
}
