/*
 * Finds meeting slots by combining per-day availability strings for bookable workspaces and for
 * required users. parseCalendarJSON fills three per-day lists. dayStatus scans one day's 96
 * fifteen-minute fragments for a span where some workspace is free and rates the required users.
 * earliestAvailable picks the best day from those ratings and builds a ScheduleBookingInfo, and
 * availableWorkspaces lists the rooms free at a chosen slot. All of these share the public lists,
 * requiredUsers and searchingTimestamp, so data must be parsed and requiredUsers set before
 * searching; a '2' at a fragment position marks that calendar as taken.
 */
package prilatia.net.optixapp.dataModels;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.utilities.AppUtil;

public class FreeBusyCalendar {

    class DayStatus {

        int inviteesAvailability; // 0 - no slot found, 1 - some required users available, 2 - all required users available
        ArrayList<ContactItem> attendingUsers = new ArrayList<ContactItem>();

        ArrayList<ContactItem> notAttendingUsers = new ArrayList<ContactItem>();

        int statusColor; // RED, ORANGE or GREEN

        int availableMinuteTime; // first meeting available minute of the day (-1 for none)
    }

    public String dateInString = "";

    /**
     * Index i in dailyDataForUsers, dailyDataForWorkspaces and dailyAvailability stands for the
     * same day only if every parsed entry carried all three keys, because each list grows only
     * when its own key is present.
     */
    public ArrayList<HashMap<Integer, String>> dailyDataForUsers = new ArrayList<HashMap<Integer, String>>();
    public ArrayList<HashMap<Integer, String>> dailyDataForWorkspaces = new ArrayList<HashMap<Integer, String>>();
    public ArrayList<String> dailyAvailability = new ArrayList<String>();
    /**
     * Unix seconds; when above 0 it replaces currentTime as the search start in dayStatus.
     */
    public  int searchingTimestamp = 0;

    public ArrayList<ContactItem> requiredUsers = new ArrayList<ContactItem>();

    public ArrayList<Workspace> workspacesList = new ArrayList<Workspace>();
    public long currentTime = System.currentTimeMillis();

    /**
     * Status and color values share numbers: FREE and GREEN are 0, UNKNOWN and ORANGE are 1, BUSY
     * and RED are 2.
     */
    public  static int NODATA  = -1;
    public static int EROR    = -2;
    public static int FREE    = 0;
    public static int ORANGE  = 1;
    public static int RED  = 2;
    public static int GREEN = 0;
    public static int UNKNOWN = 1;
    public static int BUSY = 2;

    /**
     * Leaves workspacesList empty when APIVenueService has no venue or workspace list loaded, and
     * with no workspaces every day rates RED.
     */
    public FreeBusyCalendar() {
        if (APIVenueService.venue == null || APIVenueService.workspaces == null) {
            return;
        }
        workspacesList = Workspace.getMeetingRoomWorkspaces(APIVenueService.workspaces);

    }

    /**
     * Each array entry is one day, and its user and workspace calendars become maps from id to
     * availability string. A missing user_id or ws_id becomes the key -1, so several such entries
     * overwrite each other. A JSONException stops parsing but keeps the days already added, and
     * dateInString ends up holding the last entry's date.
     */
    public void parseCalendarJSON(JSONArray calendars) {
        try {
            for (int k = 0; k < calendars.length(); k++) {
                JSONObject obj = calendars.getJSONObject(k);
                if (obj == null) continue;
                JSONArray requiredJson = obj.optJSONArray("required");
                JSONArray workspaceJson = obj.optJSONArray("workspace");
                JSONObject organizerJson = obj.optJSONObject("calendars");
                dateInString = obj.optString("date", "");

                if (requiredJson != null) {
                    HashMap<Integer, String> dict = new HashMap<Integer, String>();
                    for (int i = 0; i < requiredJson.length(); i++) {
                        JSONObject jobj = requiredJson.getJSONObject(i);
                        int userId = jobj.optInt("user_id", -1);
                        String calendar = jobj.optString("calendar", "");
                        dict.put(userId, calendar);
                    }
                    dailyDataForUsers.add(dict);
                }
                if (workspaceJson != null) {
                    HashMap<Integer, String> dict = new HashMap<Integer, String>();
                    for (int i = 0; i < workspaceJson.length(); i++) {
                        JSONObject jobj = workspaceJson.getJSONObject(i);
                        int wsId = jobj.optInt("ws_id", -1);
                        String calendar = jobj.optString("calendar", "");
                        dict.put(wsId, calendar);
                    }
                    dailyDataForWorkspaces.add(dict);
                }
                if (organizerJson != null) {
                    String availStr = organizerJson.optString("availability","");
                    dailyAvailability.add(availStr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * A fromDayIndex of 0 or more searches only that day, while a negative one scans every parsed
     * day from 0. The first GREEN day ends the scan; otherwise the earliest ORANGE day wins.
     * Returns null when no day qualifies, or when onlyGreen is set and the best day is not GREEN.
     */
    public ScheduleBookingInfo earliestAvailable(Context context, int duration, int fromDayIndex, int dayInterval, boolean onlyGreen) {
        int bestDayIndex = -1;
        int bestMinuteTime = -1;
        // Ranks results in reverse of the color constants (0 for RED, 1 for ORANGE, 2 for GREEN),
        // so a higher number is better.
        int bestColor = -1;
        int toDayIndex = fromDayIndex >= 0 ? fromDayIndex + 1 : dailyAvailability.size();
        fromDayIndex = fromDayIndex >= 0 ? fromDayIndex : 0;
        for (int i = fromDayIndex; i < toDayIndex; i++) {
            if (dailyAvailability.get(i) != null) {
                DayStatus status = dayStatus(context, duration, i, dayInterval);
                if (status == null) continue;
                if (status.availableMinuteTime == -1) continue;
                if (status.statusColor == RED) {
                    if (bestColor < 0) {
                        bestDayIndex = i;
                        bestColor = 0;
                        bestMinuteTime = status.availableMinuteTime;
                    }
                } else  if (status.statusColor == ORANGE) {
                    if (bestColor < 1) {
                        bestDayIndex = i;
                        bestColor = 1;
                        bestMinuteTime = status.availableMinuteTime;
                    }
                } else if (status.statusColor == GREEN) {
                    bestDayIndex = i;
                    bestColor = 2;
                    bestMinuteTime = status.availableMinuteTime;
                    break;
                }
            }
        }
        int bestDay = bestDayIndex;
        int bestMinute = bestMinuteTime;
        int toDay = bestDayIndex;
        if (bestDay < 0) return null;
        if (onlyGreen && (bestColor != 2)) return null;
        // Shifts the chosen day by dayInterval: with bestDay 2, a dayInterval of 3 gives day 5,
        // while -1 gives 2 + -1 + 1 = 2.
        toDay = dayInterval < 0 ? toDay + dayInterval + 1 : toDay + dayInterval;
        int startTime = getCalendar(context, bestMinute, toDay);
        ScheduleBookingInfo bookingInfo = new ScheduleBookingInfo(duration, toDay,  bestDay, bestMinute, startTime);
        bookingInfo.attendingInvitees.addAll(requiredUsers);

        return bookingInfo;
    }

    /**
     * Adds the day offset to the minute of the day, e.g. minutes 570 and days 1 give 570 + 1440 =
     * 2010, and passes that with the current time in seconds to AppUtil.getCalendarInstance; the
     * Calendar's time is returned as whole Unix seconds.
     */
    public int getCalendar(Context context, int minutes, int days) {
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        int selectedTime = minutes + days * 24 * 60;
        Calendar cal = AppUtil.getCalendarInstance(context, timestamp, selectedTime);
        long millis = cal.getTimeInMillis();
        return (int) (millis / 1000);
    }
    /**
     * Returns null when the day has no organizer availability string; otherwise it steps one
     * fragment at a time from the start fragment and stops at the first GREEN span.
     */
    public DayStatus dayStatus(Context context, int duration, int dayIndex, int dayInterval) {
        if (dayIndex >= dailyAvailability.size() || dailyAvailability.get(dayIndex) == null) {
            return null;
        }
        DayStatus status = new DayStatus();

        int fragmentSize = 1, totalFragments = 24 * 4;
        // duration is in minutes and is cut down to whole 15-minute fragments, e.g. 60 gives 4 and
        // 50 gives 3.
        int meetingFragments = duration / 15;
        int startFragment = 0; // starting from the beginning of the day
        if (dayIndex >= 0) { //setting the starting fragment as well

            // For a dayInterval of 0 or -1 the search starts at the rounded-up searchingTimestamp
            // or current time; other intervals start at the searchingTimestamp's minute of the
            // day, or at midnight when it is unset. Both are clamped to 0..(96 - meetingFragments
            // - 1), e.g. 9:30 with a 60-minute meeting gives fragment 570 / 15 = 38.
            if (dayInterval == 0 || dayInterval == -1) {
                int timestamp = searchingTimestamp > 0 ? AppUtil.roundUpUnixTimestamp(searchingTimestamp) : AppUtil.roundUpUnixTimestamp((int) (currentTime / 1000));
                int minutes = AppUtil.getDayMinutes(context, timestamp);
                startFragment = Math.min(minutes / 15, 96 - meetingFragments - 1);
                startFragment = Math.max(startFragment, 0);
            } else {
                startFragment = searchingTimestamp > 0 ? AppUtil.getDayMinutes(context, AppUtil.roundUpUnixTimestamp(searchingTimestamp)) / 15 : startFragment;
                startFragment = Math.min(startFragment, 96 - meetingFragments - 1);
                startFragment = Math.max(startFragment, 0);
            }
        }
        int fIterator = startFragment; // starting time fragment for searching
        int maxFreeTime = 0;
        int firstAvailableTimeFragment = -1;
        // Checks fragments fIterator through fIterator + meetingFragments - 1; with 4 fragments
        // the last start is 92, which covers 92..95.
        while (fIterator <= totalFragments - meetingFragments) {
            boolean wbusy = false;
            for (Workspace bookableWorkspace : workspacesList) {
                if (bookableWorkspace.minimumBooking > duration) // skip workspaces whose minimum booking exceeds the duration
                    continue;
                // A workspace with no calendar for the day counts as taken.
                String wsCalendar = dailyDataForWorkspaces.size() > dayIndex ? dailyDataForWorkspaces.get(dayIndex).get(bookableWorkspace.wsId) : null;
                if (wsCalendar == null || hasValueInArray(wsCalendar, fIterator, fIterator + meetingFragments - 1, '2')) {
                    continue;
                }
                // a workspace is free for the whole slot
                wbusy = true;
                break;
            }

            if (wbusy) {
                boolean reqBusy = false, reqAvailable = false;
                // Required users with no calendar for the day count as neither busy nor free, so
                // with no required users, or none that have calendars, the first free workspace
                // span is GREEN. dailyDataForUsers must hold an entry for dayIndex whenever
                // requiredUsers is not empty.
                for (ContactItem user : requiredUsers) {
                    String uCalendar = dailyDataForUsers.get(dayIndex).get(user.getUserId());
                    if (uCalendar == null) {
                        continue;
                    }
                    if (hasValueInArray(uCalendar, fIterator, fIterator + meetingFragments - 1, '2')) {
                        reqBusy = true;
                        status.notAttendingUsers.add(user);
                    } else {
                        reqAvailable = true;
                    }
                }
                if (!reqBusy) {
                    firstAvailableTimeFragment = fIterator;
                    maxFreeTime = 2;
                    break;
                }
                if (reqAvailable && maxFreeTime == 0) {
                    maxFreeTime = 1;
                    firstAvailableTimeFragment = fIterator;
                }
                // The first slot where some required users are busy but someone was available
                // records the start time and makes the result ORANGE; otherwise maxFreeTime stays 0 and
                // the day reports RED with -1.
            }

            fIterator += fragmentSize;

        }

        if (maxFreeTime == 0) {
                    status.availableMinuteTime = -1;
                    status.statusColor = RED;
        } else if (maxFreeTime == 2) {
                    status.availableMinuteTime = firstAvailableTimeFragment * 15;
                    status.statusColor = GREEN;
        } else {
                    status.availableMinuteTime = firstAvailableTimeFragment * 15;
                    status.statusColor = ORANGE;
        }
        status.inviteesAvailability = maxFreeTime;
        return status;
    }

    /**
     * Tests positions fromIndex through toIndex inclusive; the string must be at least toIndex + 1
     * characters long or charAt throws StringIndexOutOfBoundsException.
     */
    private boolean hasValueInArray(String array, int fromIndex, int toIndex, char value) {
        //check only relevant time fragments
        for (int i = fromIndex; i <= toIndex; i++) {
            char timeFragment = array.charAt(i);
            if (timeFragment == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps workspaces whose minimum booking fits the duration and that show no taken fragment
     * over duration / 15 fragments from minuteTime. Unlike dayStatus it does not check the day
     * index first, so dailyDataForWorkspaces must hold an entry for dayIndex.
     */
    public ArrayList<Workspace> availableWorkspaces(int dayIndex, int duration, int minuteTime) {
        ArrayList<Workspace> availableWorkspaces = new ArrayList<Workspace>();
        int numberOfFragments = duration / 15;
        int startFragment = minuteTime / 15;
        for (Workspace bookableWorkspace : workspacesList) {
            if (bookableWorkspace.minimumBooking <= duration) {
                String wsCalendar = dailyDataForWorkspaces.get(dayIndex).get(bookableWorkspace.wsId);
                // The upper index here is startFragment + numberOfFragments - 1, the same last
                // fragment that dayStatus checks.
                if (wsCalendar == null || hasValueInArray(wsCalendar, startFragment, startFragment + numberOfFragments - 1, '2')) {
                    continue;
                }
                availableWorkspaces.add(bookableWorkspace);
            }
        }
        return availableWorkspaces;
    }
}
