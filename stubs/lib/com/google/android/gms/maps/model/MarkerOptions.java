/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions of Google Play services maps (needs
 * the Google Play services app, which these machines lack): position, title and icon of a marker
 * to add. Written from its callers: AllowedStopsActivity, DeliveryMapActivity,
 * fragments.BaseMapFragment.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng mPosition;

    String mTitle;

    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Null keeps the default pin.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
