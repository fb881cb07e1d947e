package com.dravavel.openchat.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravavel.fleettrack.application.Application;

/**
 * Preferences of the chat, kept apart from the app's own. Needs no init: the preferences are
 * taken from the running Application on each call. Absent keys read as "".
 */
public class StorageHelper {

    private static final String PREFERENCES_NAME = "OpenChat";

    private static StorageHelper mInstance;

    public static synchronized StorageHelper getInstance() {
        if (mInstance == null) {
            mInstance = new StorageHelper();
        }
        return mInstance;
    }

    private SharedPreferences getSharedPreferences() {
        return Application.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getPreferences(String key) {
        return getSharedPreferences().getString(key, "");
    }

    public void putPreferences(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }
}
