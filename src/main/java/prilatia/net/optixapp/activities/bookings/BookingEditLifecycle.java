/*
 * Declares the contract between the booking edit screen and its view model. The view model holds
 * the editable booking state, such as new start and end times, title, notes and participants, and
 * performs validate, update and cancel. The view only shows progress, errors and dialogs, switches
 * editing of buttons and fields on or off, and opens the scheduler. Both inner interfaces extend
 * the shared Lifecycle interfaces.
 */
package prilatia.net.optixapp.activities.bookings;

import java.util.ArrayList;
import java.util.TimeZone;

import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.Lifecycle;

interface BookingEditLifecycle {

    interface ViewModel extends Lifecycle.ViewModel {
        void onEditBookingTimeClicked();

        void cancelRoomBooking();

        void updateRoomBooking();

        void validateBooking();

        /**
         * Times are set as plain int, but the getters below return Integer.
         */
        void setNewSelectedStartTime(int startTime);

        void setNewSelectedEndTime(int endTime);

        Integer getNewSelectedStartTime();

        Integer getNewSelectedEndTime();

        BookingInfo getBookingInfo();

        BookingCost getNewValidatedCost();

        ArrayList<Participant> getCurrentParticipants();

        void setCurrentParticipants(ArrayList<Participant> parts);

        String getBookingTitle();

        void setBookingTitle(String title);

        String getBookingNotes();

        void setBookingNotes(String notes);

        String getActivityDismissionTriggeredBy();

        TimeZone getTimeZone();

        /**
         * Both participant helpers take the list to search and the participant to look for,
         * leaving the matching rule to the implementation.
         */
        Participant getParticipantInParticipantArray(ArrayList<Participant> partsArray, Participant match);

        void removeParticipantIfExistsInArrayList(ArrayList<Participant> partsArray, Participant match);
    }

    interface View extends Lifecycle.View {
        void showRefreshing(boolean refreshing, boolean forceMessageVisible);

        void showError(int code, String message, String detail);

        void showBookingAlreadyEndedDialog();

        void enableButtons(boolean enabled);

        void enableTitleEditing(boolean enabled);

        void enableParticipantsEditing(boolean enabled);

        void enableNotesEditing(boolean enabled);

        /**
         * Gets the booking's former start and end times as separate arguments alongside the
         * BookingInfo and workspace.
         */
        void openBookingScheduler(BookingInfo bookingInfo, Workspace workspace, int formerStartTime, int formerEndTime);
    }
}
