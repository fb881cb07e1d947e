/*
 * Stand-in for com.google.android.gms.location.LocationServices of Google Play services location
 * (needs the Google Play services app, which these machines lack): the location API to build a
 * GoogleApiClient with, and the fused provider that hands on LocationManager fixes. Written from
 * its caller, services.TrackerService.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
