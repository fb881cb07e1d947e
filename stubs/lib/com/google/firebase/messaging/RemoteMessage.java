/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage of Firebase Cloud Messaging (needs
 * Google Play services and Google's servers, which these machines lack): the data payload of a
 * push message. Whoever stands in for the push server builds one from the data map and hands it
 * to the service's onMessageReceived. Written from its caller, services.FirebasePushService.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    public RemoteMessage(Map<String, String> data) {
        mData = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return mData;
    }
}
