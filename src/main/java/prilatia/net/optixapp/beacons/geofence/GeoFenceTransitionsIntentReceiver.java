/*
 * Broadcast receiver for geofence transitions whose onReceive only logs the event; it also holds
 * an injected measurements storage field.
 */
package prilatia.net.optixapp.beacons.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;

/**
 * Geofence transitions broadcast receiver.
 */
@Deprecated
public class GeoFenceTransitionsIntentReceiver extends BroadcastReceiver {

    @Inject
    MeasurementsStorage measurementsStorage;

    @Override
    public void onReceive(Context context, Intent intent) {
        BeaconsLog.i("Geofence received");
    }

    /**
     * The beacons feature takes precedence: ranging is restarted when it is on, and
     * BeaconsMachine.report is called only when beacons are off and location reporting is on.
     */
    private void reportPresence(Context context){
        if (Features.with(context).hasFeature("feature.beacons")) {
            BeaconsMachine.restartBeaconsRanging(context);
        } else if (Features.with(context).hasFeature("feature.location_reporting")) {
            BeaconsMachine.report(context);
        }
    }
}
