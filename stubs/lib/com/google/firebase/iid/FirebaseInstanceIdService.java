/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService of Firebase (needs Google Play
 * services and Google's servers, which these machines lack): the Service an app extends to hear
 * of a new token in onTokenRefresh. The stand-in token never changes, so nothing calls it.
 * Extended by services.FirebaseTokenService.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
