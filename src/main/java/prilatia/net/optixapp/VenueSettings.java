/*
 * Stores venue-level settings and each location's timezone ID in a SharedPreferences file, and
 * keeps the last written venue and location list in memory. Readers depend on the writers having
 * run after venue data is fetched. getLocationTimezone prefers the in-memory list and otherwise
 * reads the stored ID. One shared instance is created by with() from the first context given.
 */
package prilatia.net.optixapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.TimeZone;

import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

import timber.log.Timber;

public class VenueSettings {

    private static final String TAG = "venue_settings";
    private static final String AVAILABLE_PAYMENT_METHODS = TAG +
            ".available_payment_methods";
    private static final String MEMBER_TRACKING_LEVEL = TAG + ".member_tracking_level";
    private static final String LOCATION_TIMEZONE = "venue.location_timezone_";
    private static VenueSettings SINGLETON;
    private final SharedPreferences prefs;
    private List<VenueLocation> venueLocations;
    private Venue venue;

    public static VenueSettings with(Context context) {
        if (SINGLETON == null) {
            synchronized (VenueSettings.class) {
                if (SINGLETON == null) {
                    SINGLETON = new VenueSettings(context);
                }
            }
        }
        return SINGLETON;
    }

    private VenueSettings(Context context) {
        prefs = context.getSharedPreferences("prilatia.net.optixapp.workup.specialities",
                0);
    }

    public void writeSettings(Venue venue) {
        this.venue = venue;
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as 1 or 0 because hasAnyPaymentMethods compares against 1.
        editor.putInt(AVAILABLE_PAYMENT_METHODS, venue.payoutGateway.payoutMethodAvailable() ? 1
                : 0);
        // Without a membership, the previously stored tracking level is left as it was, and
        // getMemberTrackingLevel returns 1 if none was ever stored.
        if (venue.membership != null) {
            editor.putInt(MEMBER_TRACKING_LEVEL, venue.membership.memberTracking);
        }
        editor.apply();
    }

    public void writeLocationTimezones(@NonNull List<VenueLocation> venueLocations) {
        this.venueLocations = venueLocations;
        if(venueLocations.isEmpty()) throw new IllegalStateException("Venue does not have " +
                "any location.");

        SharedPreferences.Editor editor = prefs.edit();
        for(VenueLocation l : venueLocations) {
            // Writes one key per location, for example venue.location_timezone_7 for location ID
            // 7, holding the timezone ID string.
            final String key = LOCATION_TIMEZONE + String.valueOf(l.locationId);
            editor.putString(key, l.timezone);
        }
        editor.apply();
    }

    @NonNull
    public TimeZone getLocationTimezone(int locationId) {
        if(venueLocations != null) {
            // An ID of -1 selects the first location in the list; with an empty list it stays -1,
            // matches nothing and throws below.
            if(locationId == -1) locationId = venueLocations.isEmpty() ? -1
                    : venueLocations.get(0).locationId;

            for(VenueLocation l : venueLocations) {
                if(locationId == l.locationId) return TimeZone.getTimeZone(l.timezone);
            }
            throw new IllegalArgumentException("Could not get location timezone. " +
                    "Venue does not have any location associated with ID " + locationId);
        }

        final String key = LOCATION_TIMEZONE + String.valueOf(locationId);
        // Reached only when there is no in-memory list; -1 then cannot pick a first location, so
        // this logs and falls back to the device's default timezone instead of throwing.
        if(-1 == locationId) {
            Timber.e("Could not get location timezone. Venue does not have any location " +
                    "associated with ID " + locationId);
            return TimeZone.getDefault();
        }
        if(prefs.contains(key)) {
            String timezone = prefs.getString(key, null); assertNonNull(timezone);
            // TimeZone.getTimeZone returns GMT for an ID it does not recognize, so a bad stored
            // string does not throw here.
            return TimeZone.getTimeZone(timezone); }
        else
            throw new IllegalArgumentException("Could not get location timezone. " +
                    "Venue does not have any location associated with ID " + locationId);
    }

    public boolean hasAnyPaymentMethods() {
        return prefs.getInt(AVAILABLE_PAYMENT_METHODS, 0) == 1;
    }

    public int getMemberTrackingLevel() {
        return prefs.getInt(MEMBER_TRACKING_LEVEL, 1);
    }

    private void assertNonNull(Object o) {
        if(o == null) throw new IllegalStateException("Did you try to get venue settings " +
                "before app read them from server? Make sure you fetch venue settings from " +
                "server before reading them.");
    }
}
