/*
 * Stand-in for com.google.android.gms.location.LocationListener of Google Play services location
 * (needs the Google Play services app, which these machines lack): receives the fixes
 * LocationServices.FusedLocationApi hands on. Implemented by services.TrackerService.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
