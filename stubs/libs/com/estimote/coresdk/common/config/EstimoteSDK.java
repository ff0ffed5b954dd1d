// Stand-in for the Estimote device SDK (coresdk, not served by the registry): EstimoteSDK keeps the
// app id and token it is given and a debug-logging flag; there is no Estimote cloud to talk to.
package com.estimote.coresdk.common.config;

import android.content.Context;
import android.util.Log;

public final class EstimoteSDK {

    private static final String TAG = "EstimoteSDK";

    private static String appId;
    private static String appToken;
    private static boolean debugLogging;

    private EstimoteSDK() {
    }

    public static void initialize(Context context, String appId, String appToken) {
        EstimoteSDK.appId = appId;
        EstimoteSDK.appToken = appToken;
        if (debugLogging) {
            Log.d(TAG, "Initialized for app " + appId);
        }
    }

    public static void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }
}
