/*
 * Derives booking time windows as minutes from a venue's local midnight. It combines the venue
 * timezone, the day's opening hours, the 24-hour flag and the current time. It also turns existing
 * bookings into scheduler items, checks day limits and closures, and pads availability lists with
 * workspaces that have no availability entry.
 */
package prilatia.net.optixapp.bookings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.BookingInfoWithUserInfo;
import prilatia.net.optixapp.dataModels.OperationHour;
import prilatia.net.optixapp.dataModels.SchedulerItemInfo;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public final class BookingScheduler {

    /**
     * Used as the end-of-day bound when a venue operates 24 hours.
     */
    public static final int DAY_MINUTES_MIDNIGHT = 24 * 60; // 1440
    /**
     * 900 seconds are subtracted from now before rounding, so today's window can start up to 15
     * minutes in the past.
     */
    private static final int PAST_BOOKING_ALLOWANCE = (int) TimeUnit.MINUTES.toSeconds(15);

    private BookingScheduler() {

    }

    /**
     * Maps each booking, in input order, to an item with its start and end day minutes in tz and
     * one fixed colour. The end uses the hour-0-as-24 variant of the helper. An empty list gives
     * an empty result.
     */
    static List<SchedulerItemInfo> createSchedulerItemsFromBookings(
            @NonNull Context context,
            @NonNull TimeZone tz,
            @NonNull List<BookingInfoWithUserInfo> allBookings) {

        final List<SchedulerItemInfo> schedulerItems = new ArrayList<>();

        for(BookingInfoWithUserInfo myBooking: allBookings) {

            int availableStartTime = AppUtil.getDayMinutes(context, myBooking.checkinTime, tz);
            int availableEndTime = AppUtil.getDayMinutesWithHour0As24(context, myBooking.checkoutTime, tz);

            SchedulerItemInfo item = new SchedulerItemInfo(availableStartTime, availableEndTime,
                    ContextCompat.getColor(context, R.color.black_quaternary));
            item.setUserInformation(myBooking.userFirstname, myBooking.userLastname);
            schedulerItems.add(item);
        }

        return schedulerItems;
    }

    /**
     * calculateAvailableStartMinute: calculate the first available minute on a given day
     *      during which a space is available for booking.
     *
     *          if no location is given, 0 is returned.
     *          if 24h and not today, 0 is returned.
     *          otherwise the opening minute of the venue for that day is used,
     *          or the current minute if the day is today.
     */
    public static int calculateAvailableStartMinute(Context context,
                                                    @Nullable VenueLocation selectedLocation,
                                                    boolean has24HOperation,
                                                    int startTimestamp) {

        // Returns before any timezone or opening-hours lookup, so a null location is handled here.
        if (selectedLocation == null) {
            return 0;
        }

        TimeZone venueTimezone = AppUtil.getVenueTimezone(context, selectedLocation);

        boolean isToday = AppUtil.isToday(context, startTimestamp, venueTimezone);
        int selectedWeekDay = AppUtil.getDayOfWeek(context, startTimestamp, venueTimezone);
        // Opening hours are indexed by the day-of-week value that getDayOfWeek computes in the
        // venue timezone.
        OperationHour todayHours = selectedLocation.operationHours.get(selectedWeekDay);

        int availableStartMinute = 0;
        if (isToday) {
            // if working hour, or today, start at current hour
            Calendar currentCal = AppUtil.getCalendarInstance(venueTimezone);
            final long currentTime = currentCal.getTimeInMillis() / 1000;
            final int currentTimestamp = ((int) currentTime);

            // set available timeframe start minute to current minute of creation or open minute.
            if (has24HOperation) {
                availableStartMinute = Math.max(AppUtil.getDayMinutes(context, AppUtil.roundUpUnixTimestamp(currentTimestamp - PAST_BOOKING_ALLOWANCE), venueTimezone), 0);
            } else {
                // Whichever is later wins: opening minute 540 (09:00) with now at 10:07 gives
                // about 592 after the 15-minute allowance and rounding, while at 08:00 the result
                // stays 540.
                availableStartMinute = Math.max(AppUtil.getDayMinutes(context, AppUtil.roundUpUnixTimestamp(currentTimestamp - PAST_BOOKING_ALLOWANCE), venueTimezone), todayHours.openingAtDayMinutes);
            }

        } else {

            // A 24-hour venue on a day other than today keeps the start at 0.
            if (!has24HOperation) {
                availableStartMinute = todayHours.openingAtDayMinutes;
            }
        }

        return availableStartMinute;
    }

    /**
     * calculateAvailableEndMinute: calculate the end available minute on a given day
     *      during which a space is available for booking.
     *
     *          if 24h, 1440 (= 24 * 60) is returned.
     *          otherwise the closing minute of the venue for that day is used,
     *          or the current minute if the day is today and it is later.
     */
    public static int calculateAvailableEndMinute(Context context,
                                                  VenueLocation selectedLocation,
                                                  boolean has24hOperation,
                                                  int startTimestamp) {

        // selectedLocation is dereferenced without a null check here, so callers must pass one.
        final TimeZone venueTimezone = AppUtil.getVenueTimezone(context, selectedLocation);
        final boolean isToday = AppUtil.isToday(context, startTimestamp, venueTimezone);
        int selectedWeekDay = AppUtil.getDayOfWeek(context, startTimestamp, venueTimezone);
        final OperationHour todayHours = selectedLocation.operationHours.get(selectedWeekDay);
        int availableEndMinute = BookingScheduler.DAY_MINUTES_MIDNIGHT;

        if (isToday) {
            Calendar currentCal = AppUtil.getCalendarInstance(venueTimezone);
            final long currentTime = currentCal.getTimeInMillis() / 1000;
            final int currentTimestamp = ((int) currentTime);

            // Taking the max with 1440 means a 24-hour venue's end today is never earlier than
            // midnight.
            availableEndMinute = Math.max(AppUtil.getDayMinutesWithHour0As24(context, AppUtil
                    .roundUpUnixTimestamp(currentTimestamp), venueTimezone), DAY_MINUTES_MIDNIGHT);
            // For non-24-hour venues, a current time past closing wins: closing at 1080 (18:00)
            // with now at 19:10 gives about 1150.
            if(!has24hOperation) {
                availableEndMinute = Math.max(AppUtil.getDayMinutesWithHour0As24(context, AppUtil
                        .roundUpUnixTimestamp(currentTimestamp), venueTimezone), todayHours.closingAtDayMinutes);
            }
        } else {
            // On other days the closing minute applies, unless the venue runs 24 hours, which
            // keeps 1440.
            if (!has24hOperation) {
                availableEndMinute = todayHours.closingAtDayMinutes;
            }
        }
        return availableEndMinute;
    }

    public static boolean isWorkspaceClosed(Context c, VenueLocation currentLocation, boolean has24h, int startTimeStamp){
        final TimeZone tz =  AppUtil.getVenueTimezone(c, currentLocation);
        OperationHour todayHours =  currentLocation.operationHours.get(AppUtil.getDayOfWeek(c, startTimeStamp, tz));
        // A 24-hour venue never counts as closed, whatever that day's isClosed flag says.
        return (!has24h) && todayHours.isClosed;

    }

    // a day limit of -1 means no limit
    public static boolean isBookingOffWorkspaceDayLimit(Context context, VenueLocation currentLocation, int dayLimit, int startTimestamp) {
        int daysSinceToday = AppUtil.daysSinceToday(context, startTimestamp);
        // Example: with dayLimit 7, a start 8 days ahead returns true and 7 days returns false; a
        // dayLimit of -1 always returns false.
        return (daysSinceToday > dayLimit) && (dayLimit != -1);
    }

    public static int calculateFirstPossibleStartTimestampForToday(Context context, boolean has24hOperation) {
        // Only 24-hour venues get the 15-minute allowance subtracted before rounding up; otherwise
        // the start is now rounded up.
        int offset = 0;
        if (has24hOperation) {
            offset = PAST_BOOKING_ALLOWANCE;
        }
        return AppUtil.roundUpUnixTimestamp((int) (AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000) - offset);
    }

    /**
     * Appends to wsAvail and returns the same list. Candidates are the room or desk workspaces
     * from the shared APIVenueService list; any other type gives no candidates, so the input comes
     * back unchanged.
     */
    public static List<Workspace> fillInMissingWorkspaces(List<Workspace> wsAvail, int locationId, String type, int capacity) {
        ArrayList<Workspace> wsList = new ArrayList<>();
        if (type.equalsIgnoreCase(Workspace.BOOKING_TYPE_ROOM)) {
            wsList = Workspace.getMeetingRoomWorkspaces(APIVenueService.workspaces);
        } else if (type.equalsIgnoreCase(Workspace.BOOKING_TYPE_DESK)) {
            wsList = Workspace.getHotDeskWorkspaces(APIVenueService.workspaces);
        }

        // If wsAvail is already at least as long as the candidate list, nothing is added.
        if (wsAvail.size() < wsList.size()) {
            for (int i = 0; i < wsList.size(); i++) {
                boolean found = false;
                for (int j = 0; j < wsAvail.size(); j++) {
                    if (wsList.get(i).wsId == wsAvail.get(j).wsId) {
                        found = true;
                    }
                }
                if (!found) {
                    // The unavailable flag and the seat count of -1 are set on a new Workspace
                    // built from the candidate.
                    Workspace ws = new Workspace(wsList.get(i));
                    ws.notAvailable = true;
                    ws.availableSeatsCount = -1;

                    // Filter workspaces on capacity
                    if (capacity != -1 && ws.capacity < capacity) {
                        continue;
                    }

                    // Only workspaces at the requested location are added.
                    if (ws.locationId == locationId) {
                        wsAvail.add(ws);
                    }
                }
            }
        }

        return wsAvail;
    }
}
