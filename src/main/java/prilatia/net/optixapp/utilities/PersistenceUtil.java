/*
 * Stores app settings and per-user session state in one private SharedPreferences file, through
 * typed getters and setters keyed by the string constants below. The injected instance uses its
 * own prefs field, while the static methods reopen the same file by name from any Context, so a
 * value written one way can be read the other way. The constructor hands the older preferences
 * file to PersistenceMigration before the instance is used. Every write goes through apply().
 * flush() clears the signed-in user's keys and several per-user flags, while
 * flushOnlyUnreadCount() clears just the badge counts.
 */
package prilatia.net.optixapp.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.persistence.PersistenceMigration;
import prilatia.net.optixapp.user.model.CheckIn;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class PersistenceUtil {
    private static final String LAST_GEOFENCE_EVENT_TIMESTAMP = "last_geofence_event_timestmap";
    public static final String REDUCE_ANIMATION = "reduce_animation";
    public static final String HAVE_SEEN_LATEST_FEED = "have_seen_latest_feed";
    public static final String LAST_SEEN_FEED_DATE_AND_VENUE = "last_seen_feed_date_and_venue";
    public static final String MONITORED_BEACONS_ID = "MONITORED_BEACONS_ID";
    public static final String ACTIVE_ON_BOARDING_FINISHED = "active_onBoarding_done";
    public static final String SELF_ON_BOARDING_FINISHED = "onBoarding_done";
    public static final String UPDATED_MEMBER_STATUS = "updated_member_status";
    /**
     * Prefix of the per-location check-in keys: checkInToLocation and getCheckInStatus append the
     * location id and a suffix, so location 7 uses check_in_status.location_7_status and
     * check_in_status.location_7_message.
     */
    private static final String CHECK_IN_STATUS = "check_in_status.location_";
    private static final String ONBOARDING_SECOND_PHASE_STATUS = "ONBOARDING_SECOND_PHASE_STATUS";
    private static final String ONBOARDING_FINISHED = "ONBOARDING_FINISHED";
    private static final String WIFI_SSID_LIST = "wifi_ssid_list";
    private static final String ACCEPTED_SHARING_BEACON_DATA = "accepted_sharing_beacon_data";
    public static final String SWITCHING_VENUE_ID = "switching_venue_id";
    public static final String WRONG_LOCATION_SWITCHER_CHECK_TIME = "wrong_location_switcher_check_time";
    private static final String ACCEPTED_TERMS_AND_CONDITIONS_VERSION = "accepted_terms_and_conditions_version";
    public static final String SILENT_MODE_PERMISSION = "control_silent_mode";
    private static final String UNREAD_PLANS_COUNT = "unread_plans_count";
    private static final String UNREAD_CHAT_MESSAGE_COUNT = "unread_chat_message_count";
    private static final String UNREAD_INVOICES_COUNT = "unread_invoices_count";
    private static final String UNVERIFIED_PAYMENT_METHOD = "unverified_payment_method";
    private static final String LAST_ACTIVE_ON_BOARDING_CHECK_TIME = "last_on_boarding_check_time";
    private static final String PREF_REGION_UUID = "venue_region_uuid";
    /**
     * Holds the chosen venue location id; getSelectedVenueLocationId returns -1, the default for a
     * missing key, when nothing is selected.
     */
    private static final String SELECTED_VENUE_LOCATION_ID = "prefs.selected_venue_location_id";
    /**
     * Opened once in the constructor on the same file name that the static prefs(Context) helper
     * opens, so instance and static accessors share one store.
     */
    private final SharedPreferences prefs;
    private static final String TRANSACTION_ID_PREFS = "TRANSACTION_ID_PREFS";

    @Inject
    public PersistenceUtil(PrilatiaApplication application) {
        // This file name must stay equal to the one in the static helpers, or the two kinds of
        // accessors would read different stores.
        this.prefs = application.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        // Runs each time an instance is built, with the older PRILATIA_PREFS file as source and
        // the freshly opened file as target.
        PersistenceMigration.migratePrefs(application.getSharedPreferences("PRILATIA_PREFS", Context.MODE_PRIVATE), this.prefs);
    }

    /**
     * Removes the unread counts, the signed-in user fields (the auth_ keys), last_check_time and
     * several onboarding, member status, venue switching, animation and feed flags. Keys not
     * listed here survive, such as ONBOARDING_FINISHED, the accepted terms version, the Wi-Fi
     * list, the selected venue location and per-location check-ins. After this,
     * isActiveOnBoardingDone and getHaveSeenLatestFeed read true, because true is their default
     * for a missing key.
     */
    public void flush() {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(UNREAD_CHAT_MESSAGE_COUNT);
        editor.remove(UNREAD_INVOICES_COUNT);
        editor.remove(UNREAD_PLANS_COUNT);
        editor.remove("auth_userId");
        editor.remove("auth_firstname");
        editor.remove("auth_lastname");
        editor.remove("auth_typeId");
        editor.remove("auth_title");
        editor.remove("auth_city");
        editor.remove("auth_imagePath");
        editor.remove("auth_imageLgPath");
        editor.remove("auth_imageXLgPath");
        editor.remove("auth_phone");
        editor.remove("auth_company");
        editor.remove("auth_memberId");
        editor.remove("auth_anonymity");
        editor.remove("auth_accessToken");
        editor.remove("auth_status");
        editor.remove("last_check_time");
        editor.remove(SELF_ON_BOARDING_FINISHED);
        editor.remove(ACTIVE_ON_BOARDING_FINISHED);
        editor.remove(UPDATED_MEMBER_STATUS);
        editor.remove(SWITCHING_VENUE_ID);
        editor.remove(REDUCE_ANIMATION);
        editor.remove(LAST_SEEN_FEED_DATE_AND_VENUE);
        editor.remove(HAVE_SEEN_LATEST_FEED);
        // All removals above are committed together by this one apply().
        editor.apply();
    }

    /**
     * Resets only the three badge counts; their getters then return 0, the default for a missing
     * key.
     */
    public void flushOnlyUnreadCount() {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(UNREAD_CHAT_MESSAGE_COUNT);
        editor.remove(UNREAD_INVOICES_COUNT);
        editor.remove(UNREAD_PLANS_COUNT);
        editor.apply();
    }

    /**
     * Overwrites both the status flag and the message for this check-in's location id; entries for
     * other locations are left untouched.
     */
    public void checkInToLocation(@NonNull CheckIn locationCheckIn) {
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(CHECK_IN_STATUS + locationCheckIn.getLocationId() + "_status", locationCheckIn.getCheckedIn());
        // SharedPreferences treats a null string as a removal, so a null message reads back as
        // null.
        editor.putString(CHECK_IN_STATUS + locationCheckIn.getLocationId() + "_message", locationCheckIn.getMessage());
        editor.apply();
    }

    /**
     * Rebuilds a CheckIn from the two per-location keys; a location never stored gives checked-in
     * false with a null message, so the result itself is never null.
     */
    @NonNull
    public CheckIn getCheckInStatus(int locationId) {
        boolean checkStatus = prefs.getBoolean(CHECK_IN_STATUS + locationId + "_status", false);
        String message = prefs.getString(CHECK_IN_STATUS + locationId + "_message", null);
        return new CheckIn(locationId, checkStatus, message);
    }

    /**
     * Reopens the shared file by name from any Context, for callers that have no injected
     * instance.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
    }

    /**
     * Uses ONBOARDING_FINISHED, a different key from the one isOnBoardingDone reads; flush() does
     * not remove it, so it stays true after a flush.
     */
    public static void finishOnboarding(Context context) {
        prefs(context).edit().putBoolean(ONBOARDING_FINISHED, true).apply();
    }

    public static boolean isOnboardingFinished(Context context) {
        return prefs(context).getBoolean(ONBOARDING_FINISHED, false);
    }

    /**
     * Returns 0 when no stage has been stored.
     */
    public static int getOnboardingSecondPhaseStatus(Context context) {
        return prefs(context).getInt(ONBOARDING_SECOND_PHASE_STATUS, 0);
    }

    public static void setOnboardingSecondPhaseStatus(Context context, int stage) {
        prefs(context).edit().putInt(ONBOARDING_SECOND_PHASE_STATUS, stage).apply();
    }

    public void setUnreadChatMessageCount(int count) {
        prefs.edit().putInt(UNREAD_CHAT_MESSAGE_COUNT, count).apply();
    }

    public int getUnreadMessageCount() {
        return prefs.getInt(UNREAD_CHAT_MESSAGE_COUNT, 0);
    }

    public static void setOverdueInvoicesCount(Context context, int count) {
        prefs(context).edit().putInt(UNREAD_INVOICES_COUNT, count).apply();
    }

    public static int getOverdueInvoicesCount(Context context) {
        return prefs(context).getInt(UNREAD_INVOICES_COUNT, 0);
    }

    public static void setUnverifiedPaymentMethod(Context context, boolean state) {
        prefs(context).edit().putBoolean(UNVERIFIED_PAYMENT_METHOD, state).apply();
    }

    public static boolean getUnverifiedPaymentMethod(Context context) {
        return prefs(context).getBoolean(UNVERIFIED_PAYMENT_METHOD, false);
    }

    public static void setVenueRegionUUID(Context context, String regionUUID) {
        prefs(context).edit().putString(PREF_REGION_UUID, regionUUID).apply();
    }

    /**
     * Returns null when no UUID is stored or after clearVenueRegionUUID.
     */
    public static String getVenueRegionUUID(Context context) {
        return prefs(context).getString(PREF_REGION_UUID, null);
    }

    public static void clearVenueRegionUUID(Context context) {
        prefs(context).edit().remove(PREF_REGION_UUID).apply();
    }

    public static void setUnreadPlansCount(Context context, int count) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(UNREAD_PLANS_COUNT, count);
        editor.apply();
    }

    public static int getUnreadPlansCount(Context context) {
        return context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE).getInt(UNREAD_PLANS_COUNT, 0);
    }

    public static void setAcceptedTermsAndConditionsVersion(Context context, String version) {
        prefs(context).edit().putString(ACCEPTED_TERMS_AND_CONDITIONS_VERSION, version).apply();
    }

    /**
     * Returns null when no version is stored; flush() does not clear this key.
     */
    public static String getAcceptedTermsAndConditionsVersion(Context context) {
        return prefs(context).getString(ACCEPTED_TERMS_AND_CONDITIONS_VERSION, null);
    }

    /**
     * Keeps a stored selection only when its id still appears in availableLocations; otherwise it
     * stores the first location's id. Example: stored 12 with locations [5, 12] returns at once;
     * stored 12 with [5, 9] switches to 5. An empty list with no stored id, or with a stale one,
     * throws IllegalStateException and writes nothing.
     */
    public static void setDefaultVenueLocationIdIfNotSelectedByUser(Context context, List<VenueLocation> availableLocations)
            throws IllegalStateException {
        if (prefs(context).contains(SELECTED_VENUE_LOCATION_ID)) {
            // The -1 fallback cannot apply here, because contains() above has already shown the
            // key exists.
            final int selectedLocationId = prefs(context).getInt(SELECTED_VENUE_LOCATION_ID, -1);
            for (VenueLocation availableLocation : availableLocations) {
                if (selectedLocationId == availableLocation.locationId) {
                    // Selected venue location still exists in venue's locations, leave it as is.
                    return;
                }
            }
        }
        // Select the venue's first location by default
        if (availableLocations.isEmpty()) {
            throw new IllegalStateException("Venue does not have any location.");
        }
        prefs(context).edit().putInt(SELECTED_VENUE_LOCATION_ID, availableLocations.get(0).locationId).apply();
    }

    public static void selectVenueLocationId(Context context, int venueLocationId) {
        prefs(context).edit().putInt(SELECTED_VENUE_LOCATION_ID, venueLocationId).apply();
    }

    /**
     * Returns -1 when no location has been selected.
     */
    public static int getSelectedVenueLocationId(Context context) {
        return prefs(context).getInt(SELECTED_VENUE_LOCATION_ID, -1);
    }

    /**
     * Reads the self onboarding flag, which defaults to false and is removed by flush().
     */
    public static boolean isOnBoardingDone(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        return prefs.getBoolean(SELF_ON_BOARDING_FINISHED, false);
    }

    public static void setOnBoardingDone(Context context, boolean val) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SELF_ON_BOARDING_FINISHED, val);
        editor.apply();
    }

    public static boolean isActiveOnBoardingDone(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        // Defaults to true, so active onboarding counts as done until something stores false.
        return prefs.getBoolean(ACTIVE_ON_BOARDING_FINISHED, true);
    }

    public static void setActiveOnBoardingDone(Context context, boolean val) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ACTIVE_ON_BOARDING_FINISHED, val);
        editor.apply();
    }

    /**
     * Returns true when no cancel time is stored or the stored one is more than 6 hours old,
     * comparing whole seconds (calendar millis / 1000). Example: stored 1000 and now 22601 gives
     * 21601 seconds, above 21600, so true; now 22600 gives exactly 21600 and returns false.
     */
    public static boolean shouldCheckOnBoardingRequirement(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final long onBoardingTimeStamp = prefs.getLong(LAST_ACTIVE_ON_BOARDING_CHECK_TIME, -1);
        // A missing key reads as -1, and a stored 0 also falls through to the else branch, so both
        // force a check.
        if (onBoardingTimeStamp > 0) {
            long timeInSecondsFromLastCancel = (AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000L) - onBoardingTimeStamp;
            // 6 hours
            return timeInSecondsFromLastCancel > TimeUnit.HOURS.toSeconds(6);
        } else {
            return true;
        }
    }

    public static void setOnBoardingCancelTime(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // Stores seconds, not millis, to match the subtraction in
        // shouldCheckOnBoardingRequirement.
        editor.putLong(LAST_ACTIVE_ON_BOARDING_CHECK_TIME, AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000L);
        editor.apply();
    }

    public static Set<String> getWifiSSIDList(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        // A missing key yields a new empty set; the set SharedPreferences returns should not be
        // modified in place.
        return prefs.getStringSet(WIFI_SSID_LIST, new HashSet<>());
    }

    /**
     * Replaces the stored set with the union of every location's Wi-Fi SSIDs; the HashSet drops an
     * SSID shared by several locations. A null list returns early and keeps the previous set.
     * Locations without wifiPresence are skipped, and if none has one an empty set is stored.
     */
    public static void setWifiSSIDList(Context context, ArrayList<VenueLocation> venueLocations) {
        if (venueLocations == null) return;
        Set<String> wifiSSIDs = new HashSet<>();
        for (VenueLocation venueLocation : venueLocations) {
            if (venueLocation.wifiPresence == null) continue;
            for (String ssid : venueLocation.wifiPresence.getWifiList()) {
                wifiSSIDs.add(ssid);
            }
        }
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(WIFI_SSID_LIST, wifiSSIDs);
        editor.apply();
    }

    public static boolean getAcceptedSharingBeaconData(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        return prefs.getBoolean(ACCEPTED_SHARING_BEACON_DATA, false);
    }

    public static void setAcceptedSharingBeaconData(Context context, boolean val) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(ACCEPTED_SHARING_BEACON_DATA, val);
        editor.apply();
    }

    public static boolean getUpdatedMemberStatus(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        return prefs.getBoolean(UPDATED_MEMBER_STATUS, false);
    }

    /**
     * Only ever sets the flag to true; flush() removes the key, which then reads back as the false
     * default.
     */
    public static void updatedMemberStatus(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(UPDATED_MEMBER_STATUS, true);
        editor.apply();
    }

    /**
     * -1 is the not-switching sentinel, so any stored id of 0 or more, including 0, counts as
     * switching.
     */
    public static boolean isInMiddleOfSwitchingVenue(Context context) {
        return getSwitchingVenueId(context) > -1;
    }

    public static int getSwitchingVenueId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        return prefs.getInt(SWITCHING_VENUE_ID, -1);
    }

    public static void setSwitchingVenueId(Context context, int id) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SWITCHING_VENUE_ID, id);
        editor.apply();
    }

    public static boolean getReduceAnimationSetting(Context context) {
        return true;
    }

    public static void setReduceAnimationSetting(Context context, boolean val) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(REDUCE_ANIMATION, val);
        editor.apply();
    }

    public static boolean getSilentModePermission(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        return prefs.getBoolean(SILENT_MODE_PERMISSION, false);
    }

    public static void setSilentModePermission(Context context, boolean val) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SILENT_MODE_PERMISSION, val);
        editor.apply();
    }

    /**
     * Same scheme as shouldCheckOnBoardingRequirement, but with a 12 hour window (43200 seconds)
     * and its own timestamp key, written by setWrongLocationSwitcherCheckTime.
     */
    public static boolean shouldCheckWrongLocationRequirement(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final long onBoardingTimeStamp = prefs.getLong(WRONG_LOCATION_SWITCHER_CHECK_TIME, -1);
        if (onBoardingTimeStamp > 0) {
            long timeInSecondsFromLastCheck = (AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000L) - onBoardingTimeStamp;
            // 12 hours
            return timeInSecondsFromLastCheck > TimeUnit.HOURS.toSeconds(12);
        }
        return true;
    }

    public static void setWrongLocationSwitcherCheckTime(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // Seconds since the epoch, matching the comparison in shouldCheckWrongLocationRequirement.
        editor.putLong(WRONG_LOCATION_SWITCHER_CHECK_TIME, AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000L);
        editor.apply();
    }

    /**
     * Keyed per venue by appending an underscore and the id, so venue 3 uses
     * last_seen_feed_date_and_venue_3; returns 0, boxed as a Long, for a venue never stored.
     */
    public static Long getLastSeenFeedDateAndVenue(Context context, int venueId) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        return prefs.getLong(LAST_SEEN_FEED_DATE_AND_VENUE + "_" + venueId, 0L);
    }

    public static void setLastSeenFeedDateAndVenue(Context context, long dateInt, int venueId) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LAST_SEEN_FEED_DATE_AND_VENUE + "_" + venueId, dateInt);
        editor.apply();
    }

    /**
     * Defaults to true, so a missing key means the latest feed counts as seen.
     */
    public static boolean getHaveSeenLatestFeed(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        return prefs.getBoolean(HAVE_SEEN_LATEST_FEED, true);
    }

    public static void setHaveSeenLatestFeed(Context context, boolean value) {
        final SharedPreferences prefs = context.getSharedPreferences("prilatia.net.optixapp.workup", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(HAVE_SEEN_LATEST_FEED, value);
        editor.apply();
    }
}
