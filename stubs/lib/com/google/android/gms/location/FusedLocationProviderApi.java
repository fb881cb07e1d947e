/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi of Google Play services
 * location (needs the Google Play services app, which these machines lack): hands on to the
 * LocationListener, on the main thread, the fixes of Android's own LocationManager, from GPS and,
 * when it is on, the network provider (so Robolectric's ShadowLocationManager.simulateLocation
 * reaches it), at most one per provider every fastest interval of the request, until the client
 * disconnects. Written from its caller, services.TrackerService.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        final LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        final android.location.LocationListener relay = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        List<String> providers = locationManager.getAllProviders();
        long minTime = request.getMinTimeBetweenFixes();
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, relay, Looper.getMainLooper());
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0, relay, Looper.getMainLooper());
        }
        client.addDisconnectAction(new Runnable() {
            @Override
            public void run() {
                locationManager.removeUpdates(relay);
            }
        });
    }
}
