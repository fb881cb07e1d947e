/*
 * Tests the tracker service, which turns location fixes into stored positions, broadcasts and
 * alerts. The @Before step grants fine location and sets the preferences the service reads: route
 * started, on travel, tracking enabled and a report period of "30". Each test builds and starts
 * the service and idles the main looper so it can register for updates. Fixes are then fed through
 * simulate, and fix stamps each one relative to now. Results are read from the location DAO, the
 * last-location preference, the broadcasts and the alerts that the fake backend recorded.
 */
package com.dravavel.fleettrack.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.model.entity.Geocerca;
import com.dravavel.fleettrack.persistence.Database;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

public class TrackerServiceTest extends AppTestSupport {

    private Application mApp;

    @Before
    public void startedRoute() {
        mApp = RuntimeEnvironment.getApplication();
        // The permission is granted before any service starts, so the service can request updates.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        loginDriver();
        // as BaseActivity.startRoute/startTrack and the parameters of the login leave them
        StorageHelper.getInstance().putPreferences("STARTED_ROUTE", "5001");
        StorageHelper.getInstance().putPreferences("ON_TRAVEL", "ON_TRAVEL");
        StorageHelper.getInstance().putBoolPreferences("KEY_HABILITA_TRACK", true);
        StorageHelper.getInstance().putPreferences("period.position.report", "30");
    }

    /** A GPS fix the given seconds after the test's start, as the device reports it. */
    static Location fix(double latitude, double longitude, int seconds) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(10);
        location.setAccuracy(5);
        // Wall-clock and elapsed time move by the same offset. For example, seconds 3 gives +3000
        // ms and +3000000000 ns, so fixes keep their spacing whichever clock the service reads.
        location.setTime(System.currentTimeMillis() + seconds * 1000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + seconds * 1000000000L);
        return location;
    }

    static void simulate(Location location) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow hands the fix to the registered listeners, and idling the main looper runs
        // their queued callbacks before simulate returns.
        shadowOf(manager).simulateLocation(location);
        shadowOf(getMainLooper()).idle();
    }

    private List<Integer> alertTypes() {
        // Collects the type id of every alert the backend received, in arrival order. The list is
        // rebuilt on each call, so waitFor sees alerts that arrive later.
        List<Integer> types = new ArrayList<>();
        for (JsonObject alert : backend.alerts())
            types.add(alert.getAsJsonObject("tipoAlerta").get("id").getAsInt());
        return types;
    }

    @Test
    public void aFixIsStoredPostedAndBroadcastAndAGeofenceAlerts() throws Exception {
        // Geofence alerts are turned on by the text "TRUE".
        StorageHelper.getInstance().putPreferences("ftrack.habilita.alerta.geocercas", "TRUE");
        // a forbidden stop of the route's road map, as CreateRouteActivity stores it
        Geocerca geofence = new Geocerca();
        // The fix used below, at -34.6040, -58.3820, lies about 50 m from this centre (0.0003° of
        // latitude plus 0.0004° of longitude), well inside a radius of 500.
        geofence.setId("703");
        geofence.setLatitud("-34.6037");
        geofence.setLongitud("-58.3816");
        geofence.setDescripcion("Zona restringida Microcentro");
        geofence.setRadio(500);
        Database.getmGeofenceDao().addGeofence(geofence);
        // The geofence is linked to route 5001, the route the @Before step marks as started.
        Database.getmGeofenceDao().associateRoute(703, 5001);

        Robolectric.buildService(TrackerService.class).create().startCommand(0, 1);
        // Idling lets the service finish starting and register for updates before the fix arrives.
        shadowOf(getMainLooper()).idle();
        simulate(fix(-34.6040, -58.3820, 1));

        assertEquals(1, Database.getLocationDAO().fetchNotProcessedLocations().size());
        assertFalse(StorageHelper.getInstance().getPreferences("KEY_LAST_LOCATION").isEmpty());
        Intent broadcast = null;
        // The last LAST_LOCATIONS broadcast is kept, and its parcelable extra is the fix itself.
        for (Intent intent : shadowOf(mApp).getBroadcastIntents())
            if (intent.getAction().equals("LAST_LOCATIONS")) broadcast = intent;
        assertEquals(-34.6040, ((Location) broadcast.getParcelableExtra("LAST_LOCATIONS")).getLatitude(), 1e-9);

        // Positions stored by the tracker reach the backend only when SendLocationService runs.
        runStarted(SendLocationService.class);
        waitFor(() -> backend.positions().size() == 1);
        JsonObject position = backend.positions().get(0);
        assertEquals(-34.6040, position.get("latitud").getAsDouble(), 1e-9);
        assertEquals(-58.3820, position.get("longitud").getAsDouble(), 1e-9);
        // A fix speed of 10 m/s is sent as 36: 10 × 3.6 = 36 km/h.
        assertEquals(36, position.get("speed").getAsInt());
        assertEquals(11, position.get("vehiculoId").getAsInt());
        waitFor(() -> Database.getLocationDAO().fetchNotProcessedLocations().isEmpty());

        // This single fix inside the geofence must produce alerts of both types 14 and 19.
        waitFor(() -> alertTypes().contains(14) && alertTypes().contains(19));
    }

    /** An abrupt change of speed between fixes 1 to 5 s apart, and a stretch over the limit once it ends. */
    @Test
    public void speedingAndAbruptManeuversAreAlerted() throws Exception {
        // The report period is lowered to "2", below the 3 s spacing of this test's fixes.
        StorageHelper.getInstance().putPreferences("period.position.report", "2");
        Robolectric.buildService(TrackerService.class).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        // At 3.6 km/h per m/s, 20 gives 72 and 5 gives 18. The jumps 0→20 and 20→5 happen between
        // fixes 3 s apart.
        float[] speeds = {0, 20, 20, 5, 5}; // m/s: 0, 72 and 18 km/h
        for (int i = 0; i < speeds.length; i++) {
            // Fix i lies 0.001° further south per step and is stamped 3 × (i + 1) seconds ahead:
            // 3, 6, 9, 12 and 15 s.
            Location location = fix(-34.60 - i * 0.001, -58.38, 3 * (i + 1));
            location.setSpeed(speeds[i]);
            simulate(location);
        }

        // Alert types 3, 5 and 2 must all arrive, and the type 2 alert must report the top speed
        // as "72 KMS/H".
        waitFor(() -> alertTypes().containsAll(List.of(3, 5, 2)));
        for (JsonObject alert : backend.alerts()) {
            if (alert.getAsJsonObject("tipoAlerta").get("id").getAsInt() == 2)
                assertEquals("72 KMS/H", alert.get("texto").getAsString());
        }
    }

    /** Tracking from a job with no route started or finalized yet, and again after Google Play services dropped the connection. */
    @Test
    public void tracksWithoutARouteAndAfterASuspendedConnection() throws Exception {
        // With no started route, tracking must still store the fix and raise the type 14 alert.
        StorageHelper.getInstance().remove("STARTED_ROUTE");
        ServiceController<TrackerService> tracker = Robolectric.buildService(TrackerService.class).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idle();

        // A suspended connection with cause 1 is followed by a second start with start id 2, which
        // must bring location updates back.
        tracker.get().onConnectionSuspended(1);
        tracker.startCommand(0, 2);
        shadowOf(getMainLooper()).idle();
        simulate(fix(-34.6040, -58.3820, 1));

        // once: the dropped connection no longer hands on fixes
        assertEquals(1, Database.getLocationDAO().fetchNotProcessedLocations().size());
        waitFor(() -> alertTypes().contains(14));
    }
}
