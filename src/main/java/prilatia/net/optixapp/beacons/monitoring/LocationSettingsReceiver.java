/*
 * On location provider change broadcasts for a logged-in user, syncs device settings and starts
 * beacon ranging.
 */
package prilatia.net.optixapp.beacons.monitoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.services.DeviceSettingsService;

/**
 * Listen to location service changes i.e. the location settings have been switched on or off
 */
public class LocationSettingsReceiver extends BroadcastReceiver {

    private static final String INTENT_ACTION = "android.location.PROVIDERS_CHANGED";

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Unlike the Bluetooth receiver, this starts ranging on every matching broadcast with no
        // feature or Bluetooth check, including when location is switched off.
        if (INTENT_ACTION.equalsIgnoreCase(action) && APIAuthService.isLoggedIn(context)) {
            DeviceSettingsService.sync(context);
            BeaconsLog.i("Starting beacon monitoring from LocationSettingsReceiver.");
            BeaconsMachine.startBeaconRanging(context);
        }
    }
}
