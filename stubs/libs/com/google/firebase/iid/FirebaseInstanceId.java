// Stand-in for Firebase Instance ID (support-era firebase-iid, not served by the registry): only
// getInstance() and getToken(). There is no messaging backend here; registration is taken as done
// at once, so getToken() returns this install's token, made once per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = "standin-" + UUID.randomUUID();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
