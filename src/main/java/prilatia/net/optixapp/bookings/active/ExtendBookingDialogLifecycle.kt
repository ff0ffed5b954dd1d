/*
 * Defines the contract between the booking-extension dialog and its view model. The view receives
 * lists of extension options, with or without an error. The view model exposes the active booking
 * and its current list, and moves its state through bundles.
 */
package prilatia.net.optixapp.bookings.active

import android.os.Bundle

import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.utilities.Lifecycle

interface ExtendBookingDialogLifecycle {

    interface View : Lifecycle.View {
        fun showValidationError(e: Throwable, infos: List<ExtendedBookingCostInfo>)
        fun showExtendingBookingOptions(infos: List<ExtendedBookingCostInfo>)
    }

    interface ViewModel : Lifecycle.ViewModel {
        fun restoreState(savedState: Bundle?)
        val activeBookingInfo: BookingInfo
        val bookingCostInfoList: List<ExtendedBookingCostInfo>
        fun saveState(outState: Bundle?)
    }
}
