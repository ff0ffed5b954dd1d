/*
 * Contract between the active-booking view model and the screen that shows it. The view model
 * saves and restores its state, loads, cancels and extends bookings, and answers through the View
 * callbacks. ActiveBookingActivity implements View and drives a view model through these calls.
 */
package prilatia.net.optixapp.bookings.active;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.utilities.Lifecycle;

interface ActiveBookingLifecycle {

  interface ViewModel extends Lifecycle.ViewModel {

    void saveState(@NonNull Bundle outState);

    void restoreState(@Nullable Bundle savedState);

    /**
     * ActiveBookingActivity passes true after an extension so the bookings are fetched again.
     */
    void loadActiveBookings(boolean force);

    void cancelActiveBooking(BookingInfo booking);

    void extendBooking(BookingInfo originalBooking, ExtendedBookingCostInfo ammendtedBooking);

    ActiveBookings getActiveBookings();
  }

  interface View extends Lifecycle.View {

    void showActiveBooking(ActiveBookings activeBooking);

    void showNoActiveBooking();

    void showBookingCanceled();

    void showError(Throwable e);

    /**
     * Either argument may be null; ActiveBookingActivity then only reloads bookings and shows no
     * snackbar.
     */
    void bookingExtended(@Nullable BookingInfo originalBooking, @Nullable ExtendedBookingCostInfo extendedBookingInfo);
  }
}
