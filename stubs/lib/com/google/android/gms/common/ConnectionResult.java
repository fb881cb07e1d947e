/*
 * Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services (needs the
 * Google Play services app, which these machines lack): the outcome code SUCCESS that
 * GooglePlayServicesUtil reports. The stand-in GoogleApiClient never fails to connect, so no
 * failure result is ever made. Written from its caller, services.TrackerService.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }

    public boolean hasResolution() {
        return false;
    }
}
