/*
 * Keeps the feature flags of a Membership so that other code can ask whether a feature is on.
 * writeFeatures puts each flag into one preferences edit and into the in-memory map, then applies
 * the edit once. hasFeature reads the preferences until that first write and reads the map
 * afterwards. All callers share the one instance from with(), so a write from any caller changes
 * what every reader sees.
 */
package prilatia.net.optixapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import prilatia.net.optixapp.venue.Membership;

/**
 * Process-wide cache of the venue's enabled features ("feature.*" keys) stored as ints, where 1
 * means enabled. Values come from the venue membership, are backed by SharedPreferences and
 * mirrored in memory.
 */
public final class Features {
    public static final String BEACONS = "feature.beacons";
    public static final String LOCATION_REPORTING = "feature.location_reporting";
    public static final String DESK = "feature.desk";
    public static final String TEAMS = "feature.teams";
    public static final String PLANS = "feature.plans";
    public static final String REPORT_ISSUES = "feature.report_issues";
    public static final String SCHEDULE_MEETING = "feature.schedule_meeting";
    public static final String BOOKING_NAME = "feature.booking_name";
    public static final String POST_TO_FEED = "feature.post_to_feed";
    public static final String COMMENT_TO_POST = "feature.comment_to_post";
    public static final String ENABLE_SKIP_REQUIRED = "feature.enable_skip_required";
    private static Features singleton;
    private final SharedPreferences prefs;
    /**
     * Filled only by write and never loaded from the preferences.
     */
    private final Map<String, Integer> featuresMap = new HashMap<>();

    /**
     * Only the first call's context opens the preferences; contexts passed in later calls are
     * ignored.
     */
    public static Features with(Context context) {
        if (singleton == null) {
            synchronized (Features.class) {
                if (singleton == null) {
                    singleton = new Features(context);
                }
            }
        }
        return singleton;
    }

    private Features(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences("prilatia.net.optixapp.workup.features",
                0);
    }

    public boolean hasFeature(String key) {
        if (key == null) {
            // Only null is rejected; any other unknown key reads as disabled.
            throw new IllegalArgumentException("Unknown feature");
        }
        return isFeatureEnabled(key);
    }

    public void writeFeatures(@NonNull Membership membership) {
        SharedPreferences.Editor editor = prefs.edit();
        write(editor, BEACONS, membership.enableBeacons);
        write(editor, LOCATION_REPORTING, membership.locationServices);
        write(editor, DESK, membership.deskReservations);
        write(editor, TEAMS, membership.enableOrganizations);
        write(editor, PLANS, membership.enablePlans);
        write(editor, REPORT_ISSUES, membership.enableIssues);
        write(editor, SCHEDULE_MEETING, membership.enableScheduler);
        write(editor, BOOKING_NAME, membership.enableBookingNames);
        write(editor, POST_TO_FEED, membership.enableUserPosts);
        write(editor, COMMENT_TO_POST, membership.enablePostComments);
        write(editor, ENABLE_SKIP_REQUIRED, membership.enableSkipRequired);
        // apply saves in the background, but the map already holds the new values, so reads in
        // this process see them at once.
        editor.apply();
    }

    private void write(SharedPreferences.Editor editor, String key, int value) {
        editor.putInt(key, value);
        featuresMap.put(key, value);
    }

    private boolean isFeatureEnabled(String key) {
        // Until the first write in this process, reads go to disk; afterwards the map is used.
        if (featuresMap.isEmpty()) {
            return prefs.getInt(key, 0) == 1;
        } else {
            // The containsKey check keeps a missing key from unboxing null. Only exactly 1 counts,
            // so a stored value of 2 reads as disabled.
            return featuresMap.containsKey(key) && featuresMap.get(key) == 1;
        }
    }
}
