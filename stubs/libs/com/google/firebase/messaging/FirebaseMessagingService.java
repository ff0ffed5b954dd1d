// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (support-era
// firebase-messaging, not served by the registry). As with the real one, the service is started
// with the com.google.firebase.MESSAGING_EVENT action; each start turns the intent's extras into a
// RemoteMessage and hands it to onMessageReceived, then stops that start. Binding is not
// supported.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
