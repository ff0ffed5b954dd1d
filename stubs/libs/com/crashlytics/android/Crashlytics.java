// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, not served by the registry):
// only the members the app calls. Keys and reports go to the Android log (not to Timber, whose
// CrashlyticsTree calls back into this class).
package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static final Map<String, String> keys = new LinkedHashMap<>();

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void setInt(String key, int value) {
        keys.put(key, Integer.toString(value));
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag != null ? tag : TAG, msg != null ? msg : "");
    }

    public static synchronized void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal " + keys, throwable);
    }
}
