/*
 * Stand-in for com.google.android.gms.maps.model.Marker of Google Play services maps (needs the
 * Google Play services app, which these machines lack): a marker GoogleMap.addMarker placed.
 * Written from its callers: AllowedStopsActivity, fragments.BaseMapFragment (marker clicks).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class Marker {

    private final LatLng mPosition;

    private final String mTitle;

    private final BitmapDescriptor mIcon;

    /**
     * Made by GoogleMap.addMarker from the options as they are at that moment.
     */
    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mIcon = options.mIcon;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Stand-in only: the image the placeholder map draws; null for the default pin.
     */
    public Bitmap getIconBitmap() {
        return mIcon == null ? null : mIcon.mBitmap;
    }
}
