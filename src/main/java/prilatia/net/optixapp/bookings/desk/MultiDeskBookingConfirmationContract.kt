/*
 * Declares the view and presenter pair for confirming a booking of several desks. The presenter
 * receives member plan picks, validation and creation requests. The view receives loading state,
 * errors, the chosen desks, a title, date and time strings, costs with their payment method, and
 * the created booking's info, which may be null.
 */
package prilatia.net.optixapp.bookings.desk

import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.utilities.Lifecycle

interface MultiDeskBookingConfirmationContract {

    interface View : Lifecycle.View {

        fun showLoading(refreshing: Boolean, instant: Boolean)

        fun showError(throwable: Throwable)

        fun showSelectedDesks(desks: List<AvailableResourceListItem>)

        fun showTitle(title: String?)

        fun showBookingTimes(date: String, time: String)

        fun showBookingCosts(costs: BookingCost?, method: BookingPaymentMethod)

        fun showMemberPlans(costs: BookingCost?, method: BookingPaymentMethod)

        fun showOnBookingCreated(info: BookingInfo?)
    }

    interface Presenter : Lifecycle.ViewModel {

        fun onMemberPlanSelected(method: BookingPaymentMethod)

        fun onSelectMemberPlanClicked()

        fun validateBooking()

        fun createBooking()
    }
}
