/*
 * Stand-in for com.google.android.gms.location.LocationRequest of Google Play services location
 * (needs the Google Play services app, which these machines lack): how often fixes are wanted.
 * The fastest interval, the interval when unset, is the least time between two fixes handed on.
 * The stand-in always uses GPS (and the network provider when on), whatever the priority. Written
 * from its caller, services.TrackerService.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /** Milliseconds; one hour until set. */
    private long mInterval = 60 * 60 * 1000;

    /** Milliseconds; -1 until set. */
    private long mFastestInterval = -1;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    /**
     * Least milliseconds between two fixes handed on.
     */
    long getMinTimeBetweenFixes() {
        return mFastestInterval >= 0 ? mFastestInterval : mInterval;
    }
}
