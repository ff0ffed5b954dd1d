/*
 * Defines the contract between a single-desk booking confirmation screen and its view model. View
 * holds the callbacks that render state: the workspace, its times, its costs, member plans,
 * errors, refresh state and the created booking. ViewModel holds the bookingSpecId it works on and
 * the user actions the screen forwards: time changes, validation, booking creation and member plan
 * selection.
 */
package prilatia.net.optixapp.bookings.desk

import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.utilities.Lifecycle

interface SingleDeskBookingConfirmationLifecycle {
    interface View : Lifecycle.View {
        /**
         * Booking info is nullable, so implementations must cope with a missing booking after
         * creation.
         */
        fun showOnBookingCreated(
                info: BookingInfo?
        )

        fun showError(
                e: Throwable
        )

        fun showWorkspace(
                workspace: ResourceAvailability
        )

        fun showWorkspaceDetail(
                workspace: Workspace
        )

        fun showBookingTimes(
                date: String,
                time: String
        )

        /**
         * Costs may be null; the payment method is always supplied with them.
         */
        fun showBookingCosts(
                costs: BookingCost?,
                method: BookingPaymentMethod
        )

        /**
         * Takes the same pair as showBookingCosts, so the plan list can be drawn from the costs
         * and method already on screen.
         */
        fun showMemberPlans(
                costs: BookingCost?,
                method: BookingPaymentMethod
        )

        /**
         * The total flag tells the view whether to change the refreshing state right away or
         * with animation.
         */
        fun showRefreshing(
                isLoading: Boolean,
                total: Boolean
        )
    }

    interface ViewModel : Lifecycle.ViewModel {
        val bookingSpecId: Int
        fun onWorkspaceDetailClicked()
        /**
         * Both bounds are plain Ints, and no unit is fixed by this contract.
         */
        fun saveNewTime(
                selectedStartTime: Int,
                selectedEndTime: Int
        )
        fun validateDeskBooking()
        fun makeDeskBooking()
        fun onSelectMemberPlanClicked()
        /**
         * Receives the payment method the user picked after onSelectMemberPlanClicked.
         */
        fun onMemberPlanSelected(method: BookingPaymentMethod)
    }
}
