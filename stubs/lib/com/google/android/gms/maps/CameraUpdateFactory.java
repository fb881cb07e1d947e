/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google Play services maps (needs
 * the Google Play services app, which these machines lack). Written from its callers:
 * AllowedStopsActivity, DeliveryMapActivity, fragments.BaseMapFragment.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Fits the box inside the view, keeping padding pixels free at each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding, null, 0);
    }

    /**
     * Centres the position at the zoom level: at zoom z the world is 256 * 2^z dp wide.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(null, 0, latLng, zoom);
    }
}
