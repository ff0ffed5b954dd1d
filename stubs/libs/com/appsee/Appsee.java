// Stand-in for the Appsee screen-recording SDK (com.appsee.Appsee, not served by the registry):
// only the members the app calls. Nothing is recorded; the session settings are kept and logged.
package com.appsee;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class Appsee {

    private static final String TAG = "Appsee";

    private static String userId;
    private static String locationDescription;
    private static final Set<Integer> sensitiveViewIds = new HashSet<>();

    private Appsee() {
    }

    public static synchronized void start(String apiKey) {
        Log.i(TAG, "Appsee stand-in started (no recording)");
    }

    public static synchronized void setUserId(String id) {
        userId = id;
        Log.d(TAG, "user id: " + id);
    }

    public static synchronized void setLocationDescription(String description) {
        locationDescription = description;
        Log.d(TAG, "location: " + description);
    }

    public static synchronized void markViewAsSensitiveById(int viewId) {
        sensitiveViewIds.add(viewId);
    }
}
