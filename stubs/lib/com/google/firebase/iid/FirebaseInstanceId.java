/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId of Firebase (needs Google Play services
 * and Google's servers, which these machines lack): the push token of this installation, a random
 * UUID made once and kept in the app's SharedPreferences. FirebaseInstanceIdProvider, created by
 * Android as the app starts, loads it (or makes and keeps it); where no provider was created
 * (Robolectric installs none), getToken makes one for the process. Nothing rotates the token, so
 * nothing calls FirebaseInstanceIdService.onTokenRefresh. Written from its callers: MainActivity,
 * services.FirebaseTokenService.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFERENCES_NAME = "com.google.firebase.iid";

    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }

    /**
     * Takes the kept token, or keeps the one of this process (made now if none).
     */
    synchronized void load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String kept = preferences.getString(KEY_TOKEN, null);
        if (kept == null) {
            preferences.edit().putString(KEY_TOKEN, getToken()).apply();
        } else {
            mToken = kept;
        }
    }
}
