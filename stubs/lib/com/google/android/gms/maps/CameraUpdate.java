/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services maps (needs the
 * Google Play services app, which these machines lack): either a box to fit with a padding or a
 * centre with a zoom level, made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** Box to fit inside the view less the padding (pixels), or null. */
    final LatLngBounds mBounds;

    final int mPadding;

    /** Centre shown at the zoom level when there is no box. */
    final LatLng mCenter;

    final float mZoom;

    CameraUpdate(LatLngBounds bounds, int padding, LatLng center, float zoom) {
        mBounds = bounds;
        mPadding = padding;
        mCenter = center;
        mZoom = zoom;
    }
}
