/*
 * Receives Firebase Cloud Messaging pushes and passes the data entry "message" to
 * SyncMessageHandler. Messages where that entry is missing or empty are ignored.
 */
package com.talmelio.v2.basecal.service;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.notify.SyncMessageHandler;

public class TalmelioFCMListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String message = remoteMessage.getData().get("message");
        if (!TextUtils.isEmpty(message)) {
            SyncMessageHandler.handleMessage(this, message);
        }
    }
}
