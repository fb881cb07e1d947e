/*
 * Fires the tracker watchdog alarm twice, first without and then with the ON_TRAVEL preference.
 * Only the second run is expected to start TrackerService and post a restart alert, type id 16,
 * for the started route. The alarm is registered first, as MainActivity would do it.
 */
package com.dravavel.fleettrack.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.receivers.AlarmCheckTrackerService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CheckTrackerServiceTest extends AppTestSupport {

    @Test
    public void theWatchdogRestartsTrackingDuringATravel() throws Exception {
        loginDriver();
        StorageHelper.getInstance().putPreferences("STARTED_ROUTE", "5001");
        // as MainActivity sets it up
        ResourcesHelper.setupChecTrackerService(RuntimeEnvironment.getApplication());

        // no travel: nothing to restart
        fireAlarm(AlarmCheckTrackerService.class);
        runStarted(CheckTrackerService.class);
        // Null means the watchdog started no service while no travel was marked.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        StorageHelper.getInstance().putPreferences("ON_TRAVEL", "ON_TRAVEL");
        fireAlarm(AlarmCheckTrackerService.class);
        runStarted(CheckTrackerService.class);
        runStarted(TrackerService.class);
        waitFor(() -> backend.alerts().size() == 2);
        // Two alerts arrive in no fixed order, so the one with type id 16 is taken from whichever
        // of the two positions holds it.
        JsonObject restart = backend.alerts().get(0).getAsJsonObject("tipoAlerta").get("id").getAsInt() == 16
                ? backend.alerts().get(0) : backend.alerts().get(1);
        assertEquals(16, restart.getAsJsonObject("tipoAlerta").get("id").getAsInt());
        assertEquals("5001", restart.get("apiTravelId").getAsString());
    }
}
