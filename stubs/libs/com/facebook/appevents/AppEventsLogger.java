// Stand-in for Facebook's app events logger (com.facebook.appevents.AppEventsLogger; see FacebookSdk): only the
// member the app calls. No events are sent to Facebook here; the activation is logged.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
