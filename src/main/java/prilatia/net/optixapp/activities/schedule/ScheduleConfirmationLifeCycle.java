/*
 * Defines the contract between the schedule confirmation screen and its view model. View holds the
 * callbacks the view model drives: refresh state, errors, cost display, the confirm button and the
 * created booking. ViewModel exposes the booking state and the operations the screen triggers.
 * Both extend the shared Lifecycle interfaces.
 */
package prilatia.net.optixapp.activities.schedule;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import prilatia.net.optixapp.bookings.model.BookingPaymentMethod;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.ScheduleBookingInfo;
import prilatia.net.optixapp.utilities.Lifecycle;

public interface ScheduleConfirmationLifeCycle {
    interface View extends Lifecycle.View {

        void showRefreshing(boolean refreshing, boolean clearView);

        void onBookingCreated(BookingInfo bookingInfo);

        void showError(int textMessageId, String titleError, String errorMessage);

        void setBookingCost();

        void enableConfirmButton(boolean enabled, boolean animate);
    }

    interface ViewModel extends Lifecycle.ViewModel {

        ScheduleBookingInfo getScheduleBookingInfo();

        /**
         * Typed as BookingCost, the same type setBookingInfo accepts; a BookingInfo reaches the
         * view only through onBookingCreated.
         */
        BookingCost getBookingInfo();

        void setBookingInfo(BookingCost server);

        void getSpaceAvailability();

        /**
         * overrideAvailability is a boxed Boolean, so null is a possible argument as well as true
         * or false.
         */
        void createRoomBooking(Boolean overrideAvailability);

        int getSelectedWorkspacePosition();

        void setSelectedWorkspacePosition(int selectedWorkspacePosition);

        BookingPaymentMethod getSelectedBookingPaymentMethod();

        void setSelectedBookingPaymentMethod(BookingPaymentMethod selectedBookingPaymentMethod);

        /**
         * initState reads from the launching Intent and saveState writes into the outgoing Bundle.
         */
        void initState(Intent intent);

        void saveState(Bundle outState);

        void validateBooking();

        ArrayList<MemberPlan> getMemberPlans();

        void validateBestPlan();
    }
}
