/*
 * Keeps one process-wide StorageHelper that wraps a single private SharedPreferences file and
 * offers string, boolean and long reads and writes on it, plus removal and a string "mark".
 * Callers get the object through getInstance, which is fine before init, but every read and write
 * dereferences mPreferences, so before init they throw NullPointerException. Writes go through
 * apply, so a later read in the same process sees the new value at once while the disk write
 * finishes in the background.
 */
package com.dravavel.fleettrack.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single store of the app's preferences. init must run (Application.onCreate) before any other
 * call. Absent keys read as "", false or 0.
 */
public class StorageHelper {

    private static final String PREFERENCES_NAME = "FleetTrack";

    private static StorageHelper mInstance;

    private SharedPreferences mPreferences;

    /**
     * Synchronized so two threads calling at once cannot each create their own instance.
     */
    public static synchronized StorageHelper getInstance() {
        if (mInstance == null) {
            mInstance = new StorageHelper();
        }
        return mInstance;
    }

    public void init(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getPreferences(String key) {
        // Passing "" means a missing key never comes back as null here.
        return getPreferences(key, "");
    }

    public String getPreferences(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void putPreferences(String key, String value) {
        // apply returns before the file is written and reports no failure to the caller.
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolPreferences(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void putBoolPreferences(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public long getLongPreferences(String key) {
        return mPreferences.getLong(key, 0);
    }

    public void putLongPreferences(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    /**
     * Marks key as set; getPreferences(key) is then not empty until remove(key).
     */
    public void addMark(String key) {
        // Any non-empty value would count as a mark, and "1" is the one stored.
        putPreferences(key, "1");
    }
}
