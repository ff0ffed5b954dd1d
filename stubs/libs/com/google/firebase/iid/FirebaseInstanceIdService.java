// Stand-in for Firebase's legacy FirebaseInstanceIdService (support-era firebase-iid, not served
// by the registry). As with the real one, the service is started for the
// com.google.firebase.INSTANCE_ID_EVENT action; each start calls onTokenRefresh(). Binding is not
// supported.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
