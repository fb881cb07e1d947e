/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play services maps
 * (needs the Google Play services app, which these machines lack): the image of a marker, made by
 * BitmapDescriptorFactory. Written from its callers (MarkerOptions.icon, through
 * ResourcesHelper.bitmapDescriptorFromVector).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
