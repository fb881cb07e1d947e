/*
 * Stand-in for com.google.android.gms.maps.model.LatLng of Google Play services maps (needs the
 * Google Play services app, which these machines lack): a position in degrees. Written from its
 * callers: AllowedStopsActivity, DeliveryMapActivity, fragments.BaseMapFragment.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;

    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
