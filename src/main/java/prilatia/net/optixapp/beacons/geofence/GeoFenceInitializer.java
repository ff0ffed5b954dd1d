/*
 * Registers and removes Google Play services geofences around venue locations. initialize checks
 * input, permission and features, builds one circular geofence per venue location, and submits
 * them with a PendingIntent aimed at GeoFenceTransitionsIntentService. release removes every
 * geofence registered with an equal PendingIntent. Both methods build that intent the same way,
 * which is what lets release find the geofences initialize added.
 */
package prilatia.net.optixapp.beacons.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class GeoFenceInitializer {

    /**
     * Static utility; the throwing constructor also blocks reflective instantiation.
     */
    private GeoFenceInitializer(){
        throw new AssertionError("Not instances!");
    }

    /**
     * This initializes all possible venue location geofences. For the time being we do not set up any expiration
     * period.
     * @param context the application context.
     * @param venueLocations the venue locations.
     * @return whether theres has been a proper geofence registration trial.
     */
    public static boolean initialize(final Context context, @Nullable ArrayList<VenueLocation> venueLocations) {

        // The checks run in order and each failed one returns false: a null list, then missing
        // fine location permission, then neither beacons nor location reporting enabled.
        if (venueLocations == null) {
            BeaconsLog.e("Attempting to register geofences on null venue locations.");
            return false;
        }

        if (!DeviceMetrics.hasFineLocationPermissionGranted(context)) {
            BeaconsLog.w("Device does not have location permissions to register geofences. User must enable them in settings.");
            return false;
        }

        if (!Features.with(context).hasFeature("feature.beacons")
                && !Features.with(context).hasFeature("feature.location_reporting")) {
            BeaconsLog.w("Venue does not have location reporting turned on.");
            return false;
        }

        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
        ArrayList<Geofence> geofences = new ArrayList<>();
        for (VenueLocation venueLocation: venueLocations) {
            geofences.add(geofenceFromVenueLocation(venueLocation));
        }
        // An empty but non-null list reaches this point and returns false without calling the
        // client.
        if (geofences.isEmpty()) {
            BeaconsLog.w("No venue locations to register geofences for.");
            return false;
        }

        try {
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            // With a dwell initial trigger, a device already inside a fence when it is added gets
            // a dwell transition after the loitering delay, not an immediate enter.
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
            builder.addGeofences(geofences);
            // The registration result arrives asynchronously and is only logged. A true return
            // from this method means the request was submitted, not that the geofences were added.
            geofencingClient.addGeofences(
                    builder.build(),
                    getGeofencingPendingIntent(context))
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            BeaconsLog.d("Geofences added");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception ex) {
                            BeaconsLog.e(ex, "Failed to add geofences");
                        }
                    });
        } catch (SecurityException e) {
            // Thrown by addGeofences when location permission is missing at call time, for example
            // if it was revoked after the check above.
            BeaconsLog.e(e);
            return false;
        }

        return true;
    }

    /**
     * This should be used to release any non-released geofences. At the time being we do not set any expiration period.
     * @param context the application context.
     */
    public static void release(Context context){
        // Matching on an equal PendingIntent removes every geofence registered through initialize,
        // whatever its request id.
        LocationServices.getGeofencingClient(context).removeGeofences(getGeofencingPendingIntent(context));
    }

    private static Geofence geofenceFromVenueLocation(VenueLocation venueLocation){
        LatLng coordinates = new LatLng(venueLocation.latitude, venueLocation.longitude);
        float radius = venueLocation.radius;
        // A radius of exactly 0 is replaced with 1 m and logged.
        if (radius == 0) {
            BeaconsLog.e("Location %s does not have any radius set up! Falling back to 1m.", String.valueOf(venueLocation.locationId));
            radius = 1;
        }
        // The location id becomes the request id, so adding a fence whose id is already registered
        // replaces the old one. Fences never expire, dwell fires after 60,000 ms inside, and
        // enter, dwell and exit all notify.
        return new Geofence.Builder()
                .setRequestId(String.valueOf(venueLocation.locationId))
                .setCircularRegion(coordinates.latitude, coordinates.longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setLoiteringDelay((int) TimeUnit.SECONDS.toMillis(60))
                .setTransitionTypes(
                        Geofence.GEOFENCE_TRANSITION_ENTER
                                | Geofence.GEOFENCE_TRANSITION_DWELL
                                | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    private static PendingIntent getGeofencingPendingIntent(final Context context) {
        // From Android O a foreground-service PendingIntent is used so the transition service may
        // start from the background; the service then builds its own foreground notification.
        // Request code 0 and FLAG_UPDATE_CURRENT keep one PendingIntent shared by initialize and
        // release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(
                    context,
                    0,
                    new Intent(context, GeoFenceTransitionsIntentService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getService(
                    context,
                    0,
                    new Intent(context, GeoFenceTransitionsIntentService.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
