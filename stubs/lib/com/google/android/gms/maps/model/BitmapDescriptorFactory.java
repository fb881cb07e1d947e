/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of Google Play services
 * maps (needs the Google Play services app, which these machines lack): makes a marker image from
 * a bitmap, as ResourcesHelper.bitmapDescriptorFromVector does with a drawn vector.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
