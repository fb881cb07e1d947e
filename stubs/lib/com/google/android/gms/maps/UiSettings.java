/*
 * Stand-in for com.google.android.gms.maps.UiSettings of Google Play services maps (needs the
 * Google Play services app, which these machines lack). The placeholder map has no controls, so
 * the setting changes nothing. Written from its caller, fragments.BaseMapFragment.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        // no zoom controls on the placeholder
    }
}
