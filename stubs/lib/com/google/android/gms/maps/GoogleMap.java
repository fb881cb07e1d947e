/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services maps (needs the
 * Google Play services app, which these machines lack): no tiles; it keeps the added markers and
 * the last camera update, and SupportMapFragment's placeholder view draws the markers and passes
 * taps on them to the OnMarkerClickListener. Map type, my-location layer and zoom controls change
 * nothing on the placeholder. Written from its callers: AllowedStopsActivity, DeliveryMapActivity,
 * fragments.BaseMapFragment.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {

        /**
         * True when the tap is handled.
         */
        boolean onMarkerClick(Marker marker);
    }

    final List<Marker> mMarkers = new ArrayList<>();

    /** Last camera update, or null: the view then fits all markers. */
    CameraUpdate mCamera;

    OnMarkerClickListener mOnMarkerClickListener;

    private final UiSettings mUiSettings = new UiSettings();

    /** The view that shows this map, redrawn on every change; null while the fragment has none. */
    View mView;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        if (marker.getPosition() == null) {
            throw new IllegalArgumentException("no position");
        }
        mMarkers.add(marker);
        redraw();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
        redraw();
    }

    /**
     * Moves at once: the placeholder does not animate.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMapType(int type) {
        // one look only
    }

    public void setMyLocationEnabled(boolean enabled) {
        // no my-location layer on the placeholder
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    private void redraw() {
        if (mView != null) {
            mView.invalidate();
        }
    }
}
