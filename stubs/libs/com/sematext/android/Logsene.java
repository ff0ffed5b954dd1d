// Stand-in for Sematext's Logsene client (com.sematext.android.Logsene, not served by the
// registry): only the members the app calls. Events are written to the Android log instead of
// being shipped to Sematext.
package com.sematext.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Logsene {

    private static final String TAG = "Logsene";

    private final Context context;

    public Logsene(Context context) {
        this.context = context;
    }

    public void event(JSONObject event) {
        Log.i(TAG, event.toString());
    }
}
