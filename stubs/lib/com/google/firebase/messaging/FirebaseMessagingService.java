/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService of Firebase Cloud Messaging
 * (needs Google Play services and Google's servers, which these machines lack): the Service an
 * app extends to handle push messages in onMessageReceived. No push reaches these machines: a
 * message is delivered by calling onMessageReceived on the created service, as the push server
 * would. Extended by services.FirebasePushService.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
