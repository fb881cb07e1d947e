/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Play services maps (needs
 * the Google Play services app, which these machines lack): told by SupportMapFragment.getMapAsync
 * once the map's view exists.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
