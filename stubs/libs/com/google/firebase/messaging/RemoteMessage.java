// Stand-in for Firebase Cloud Messaging's RemoteMessage (support-era firebase-messaging, not
// served by the registry): only getFrom() and getData(). It is read from the extras of the
// delivering intent, as the real one is: "from" is the sender, every other string extra is a
// data-payload entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> payload = new HashMap<>();
        String sender = null;
        if (bundle != null) {
            sender = bundle.getString("from");
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!"from".equals(key) && value instanceof String) {
                    payload.put(key, (String) value);
                }
            }
        }
        this.from = sender;
        this.data = Collections.unmodifiableMap(payload);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
