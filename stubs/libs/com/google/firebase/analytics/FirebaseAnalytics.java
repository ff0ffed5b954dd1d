// Stand-in for Firebase Analytics (support-era firebase-analytics, not served by the registry):
// only the members the app calls. Nothing is sent anywhere; each call is written to the log
// (Timber), and nothing is logged while collection is disabled.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import timber.log.Timber;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserProperty(String name, String value) {
        if (!collectionEnabled) return;
        Timber.tag("FirebaseAnalytics").d("user property %s = %s", name, value);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (!collectionEnabled) return;
        Timber.tag("FirebaseAnalytics").d("screen %s (%s)", screenName, screenClassOverride);
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) return;
        Timber.tag("FirebaseAnalytics").d("event %s %s", name, params);
    }

    public static class Event {
        public static final String LOGIN = "login";
        public static final String SIGN_UP = "sign_up";

        protected Event() {
        }
    }

    public static class Param {
        public static final String SIGN_UP_METHOD = "sign_up_method";

        protected Param() {
        }
    }
}
