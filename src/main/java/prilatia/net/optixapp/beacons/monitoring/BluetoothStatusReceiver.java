/*
 * Reacts to Bluetooth adapter state broadcasts for a logged-in user by syncing device settings.
 * When the beacons feature is on and Bluetooth is enabled, it also starts beacon ranging.
 */
package prilatia.net.optixapp.beacons.monitoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.services.DeviceSettingsService;

/**
 * Listen to Bluetooth changes i.e the bluetooth settings have been switched on or off
 */
public class BluetoothStatusReceiver extends BroadcastReceiver {

    private static final String INTENT_ACTION = "android.bluetooth.adapter.action.STATE_CHANGED";

    @Override public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Both checks must pass. Broadcasts with other actions, or arriving while logged out,
            // are ignored entirely, including the settings sync.
            if (INTENT_ACTION.equalsIgnoreCase(action) && APIAuthService.isLoggedIn(context)) {
                DeviceSettingsService.sync(context);
                // The sync runs on every state change, but ranging starts only if Bluetooth is now
                // on. Switching it off therefore syncs without ranging.
                if (Features.with(context)
                    .hasFeature("feature.beacons") && DeviceMetrics.isBluetoothEnabled()) {
                    BeaconsLog.i("Starting beacon monitoring from bluetooth status.");
                    BeaconsMachine.startBeaconRanging(context);
                }
            }
    }
}
