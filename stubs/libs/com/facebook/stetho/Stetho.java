// Stand-in for Facebook's Stetho debug bridge (com.facebook.stetho.Stetho, not served by the
// registry): only the member the app calls. There is no Chrome DevTools bridge here; the call is
// logged.
package com.facebook.stetho;

import android.content.Context;
import android.util.Log;

public final class Stetho {

    private static final String TAG = "Stetho";

    private Stetho() {
    }

    public static void initializeWithDefaults(Context context) {
        Log.i(TAG, "Stetho stand-in: no DevTools inspector for " + context.getPackageName());
    }
}
