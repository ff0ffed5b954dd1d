/*
 * Declares the contract between the booking scheduler screen and its view model, both built on the
 * Lifecycle interfaces. The View receives scheduler setup, warning, availability, refresh,
 * validation and error callbacks. The ViewModel takes the user's actions: loading a schedule by
 * day offset, moving the start time, validating a booking and opening workspace details.
 */
package prilatia.net.optixapp.activities.bookings;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.TimeZone;

import prilatia.net.optixapp.dataModels.SchedulerItemInfo;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

interface BookingSchedulerLifecycle {
    interface View extends Lifecycle.View {

        void initiateScheduler(String timeZoneId, int startOffset, int endOffset, int interval, int scope,
                               boolean showWorkspacePicker);

        void showSchedulerWarning(WarningMessageLayout.MessageType warningType);

        void hideSchedulerWarning();

        /**
         * Implementations get a non-null list of scheduler items together with the time zone the
         * timestamp and length refer to.
         */
        void showAvailableTimeSlotsForBooking(int timestamp, int length, TimeZone usedTimeZone,
                                              @NonNull List<SchedulerItemInfo> bookings);

        void setRefreshing(boolean refreshing);

        void showAvailabilityError(Throwable e);

        void onRoomBookingValidated(int startTimestamp);

        void onBookingValidationError(Throwable e);

        void onInitializationError(Throwable throwable);

        void showWorkspaceDetail(Workspace workspace);
    }

    interface ViewModel extends Lifecycle.ViewModel {

        TimeZone getTimeZone();

        void loadScheduleForWorkspace(int offsetDays);

        void changeWorkspaceScheduleStartTime(int timestamp);

        /**
         * The start is an int timestamp and the length is given in seconds.
         */
        void validateRoomBooking(int startTimestamp, int durationInSeconds);

        void onWorkspaceDetailClicked();
    }
}
