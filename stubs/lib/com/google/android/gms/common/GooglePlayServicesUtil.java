/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play services (needs
 * the Google Play services app, which these machines lack): the stand-in services are always
 * there. Written from its caller, services.TrackerService.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
