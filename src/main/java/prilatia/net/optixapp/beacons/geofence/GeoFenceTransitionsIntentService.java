/*
 * Handles geofence transition intents from Play services one at a time on the IntentService worker
 * thread. Enter and dwell transitions re-arm the hourly GPS alarm, report presence and turn silent
 * mode on. Exit re-arms the alarm and turns silent mode off, and any other transition is ignored.
 */
package prilatia.net.optixapp.beacons.geofence;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.notifications.NotificationUtils;

public class GeoFenceTransitionsIntentService extends IntentService {

    static int TRANSITION_NOTIFICATION_ID = 10032;

    public GeoFenceTransitionsIntentService() {
        super("GeoFenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        BeaconsLog.d("Geofence received");

        // On Android O and later this service is started through a foreground-service
        // PendingIntent, so the foreground notification is built before any other work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.buildForegroundNotification(
                    this,
                    "optixapp.BEACON_GEOFENCE",
                    "Geolocation notification",
                    "Using geolocation for presence data",
                    "Geolocation helps identify your location",
                    TRANSITION_NOTIFICATION_ID);
        }

        GeofencingEvent event = GeofencingEvent.fromIntent(intent);

        switch (event.getGeofenceTransition()) {

            case Geofence.GEOFENCE_TRANSITION_ENTER:
            // Enter and dwell share one path. With the dwell initial trigger and the three
            // transition types set in GeoFenceInitializer, one visit may deliver both, and each
            // reschedules the alarm from now.
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                BeaconsLog.d("Enter or dwelling geofence with location %s", event.getTriggeringLocation().toString());
                GPSAlarm.setAlarm(this, GPSAlarm.EVERY_ONE_HOUR);
                reportPresence(this);
                LocationUtils.turnSilentModeOn(getApplicationContext(), true);
                return;

            case Geofence.GEOFENCE_TRANSITION_EXIT:
                BeaconsLog.d("Left geofence with location %s", event.getTriggeringLocation().toString());
                GPSAlarm.setAlarm(this, GPSAlarm.EVERY_ONE_HOUR);
                LocationUtils.turnSilentModeOn(getApplicationContext(), false);
                return;

            default:
                // Ignore rest.
        }

    }

    /**
     * Beacons take precedence: ranging restarts when that feature is on, otherwise
     * BeaconsMachine.report runs if location reporting is on. With neither feature on, nothing
     * happens.
     */
    private void reportPresence(Context context) {
        if (Features.with(context).hasFeature("feature.beacons")) {
            BeaconsMachine.restartBeaconsRanging(context);
        } else if (Features.with(context).hasFeature("feature.location_reporting")) {
            BeaconsMachine.report(context);
        }
    }
}
