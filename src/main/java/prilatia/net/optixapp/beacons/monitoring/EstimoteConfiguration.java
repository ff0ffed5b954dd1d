/*
 * Lazily creates one process-wide object that initializes the Estimote SDK with app credentials
 * and holds a single BeaconManager shared by its callers.
 */
package prilatia.net.optixapp.beacons.monitoring;

import android.content.Context;

import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.service.BeaconManager;

public final class EstimoteConfiguration {

    private static EstimoteConfiguration SINGLETON;

    /**
     * Synchronized so that concurrent first calls build only one instance; the context passed on
     * any later call is ignored.
     */
    public static synchronized EstimoteConfiguration getInstance(
        Context context) {
        if (SINGLETON == null) {
            SINGLETON = new EstimoteConfiguration(context);
        }
        return SINGLETON;
    }

    private static final String SECURE_APP_ID = "YOUR_ESTIMOTE_APP_ID";
    private static final String SECURE_APP_TOKEN = "YOUR_ESTIMOTE_APP_TOKEN";

    private final BeaconManager beaconManager;

    private EstimoteConfiguration(Context ctx) {
        EstimoteSDK.initialize(ctx, SECURE_APP_ID, SECURE_APP_TOKEN);
        EstimoteSDK.enableDebugLogging(false);
        // Created once here, so every delegate taking the manager from this object shares the same
        // manager and its listeners.
        beaconManager = new BeaconManager(ctx);
    }

    public BeaconManager getBeaconManager() {
        return beaconManager;
    }
}
