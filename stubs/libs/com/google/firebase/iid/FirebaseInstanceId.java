// Stand-in for Firebase Instance ID (support-era firebase-iid, not served by the registry): only
// getInstance() and getToken(). There is no messaging backend here, so no token is ever issued and
// getToken() returns null, as the real one does before registration has completed; the app
// already treats a null token as "not yet available".
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return null;
    }
}
