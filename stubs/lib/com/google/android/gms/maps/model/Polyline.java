/*
 * Stand-in for com.google.android.gms.maps.model.Polyline of Google Play services maps (needs the
 * Google Play services app, which these machines lack). fragments.BaseMapFragment only declares a
 * field of this type and never draws a line, so it has no members.
 */
package com.google.android.gms.maps.model;

public final class Polyline {

    private Polyline() {
    }
}
