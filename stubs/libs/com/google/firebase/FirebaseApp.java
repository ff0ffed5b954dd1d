// Stand-in for Firebase core's FirebaseApp (support-era firebase-common, not served by the
// registry): only initializeApp(Context), which the app calls before asking for the push token.
// It keeps the application context for the other Firebase stand-ins; there is no Firebase project
// behind it.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Like the real call, initializing more than once returns the instance made the first time.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
