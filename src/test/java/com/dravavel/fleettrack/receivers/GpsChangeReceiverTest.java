/*
 * Drives the GPS provider off and on through Robolectric's LocationManager shadow and checks which
 * of those toggles become alerts on the test backend. A toggle is expected to post only while both
 * STARTED_ROUTE and ON_TRAVEL are set. A toggle soon after the last one is expected to stay silent
 * until KEY_LAST_GPS_CHANGE is pushed back.
 */
package com.dravavel.fleettrack.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.helper.StorageHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GpsChangeReceiverTest extends AppTestSupport {

    /** The driver switches the GPS; Android broadcasts the change of providers. */
    private static void gps(boolean enabled) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        // Idling the main looper delivers the provider-change broadcast to the receiver before the
        // caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void turningTheGpsOffDuringATravelIsAlertedOnceEveryFiveMinutes() throws Exception {
        loginDriver();
        StorageHelper.getInstance().putPreferences("STARTED_ROUTE", "5001");
        // no travel: nothing to report
        gps(false);
        gps(true);

        StorageHelper.getInstance().putPreferences("ON_TRAVEL", "ON_TRAVEL");
        gps(false);
        waitFor(() -> backend.alerts().size() == 1);
        assertEquals(15, backend.alerts().get(0).getAsJsonObject("tipoAlerta").get("id").getAsInt());
        assertEquals("5001", backend.alerts().get(0).get("apiTravelId").getAsString());

        // again at once: not reported; six minutes after the last change: reported
        gps(true);
        // This switch-off comes right after the first alert, so the final count of two shows it
        // posted nothing.
        gps(false);
        gps(true);
        // Back-dating the stored last change by 6 * 60 * 1000 = 360000 ms puts it outside the
        // five-minute window, so the next switch-off counts again.
        StorageHelper.getInstance().putLongPreferences("KEY_LAST_GPS_CHANGE", System.currentTimeMillis() - 6 * 60 * 1000);
        gps(false);
        waitFor(() -> backend.alerts().size() >= 2);
        assertEquals(2, backend.alerts().size());
    }
}
