// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which is not served here. There is
// no FCM connection: a message arrives as the SDK hands it over, an intent with the action
// com.google.firebase.MESSAGING_EVENT whose extras are the message's data, started at the service
// that the manifest declares for that action. It is passed to onMessageReceived on the start call.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            // This runs on the main thread here, unlike the SDK, which calls onMessageReceived on
            // a background thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
