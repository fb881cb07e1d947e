/*
 * Sends the shutdown broadcast once with no user data and once after a driver login, both with
 * STARTED_ROUTE set. Only the second broadcast is expected to post an alert: type id 13, carrying
 * the route id.
 */
package com.dravavel.fleettrack.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.model.controller.UserController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShutdownReceiverTest extends AppTestSupport {

    /** Android shutting the device down. */
    private static void shutdown() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void shuttingDownDuringARouteIsAlerted() throws Exception {
        UserController.getInstance().clearUserData();
        StorageHelper.getInstance().putPreferences("STARTED_ROUTE", "5001");
        // nobody logged in: nothing to report
        shutdown();

        loginDriver();
        shutdown();
        waitFor(() -> backend.alerts().size() >= 1);
        // Waiting for at least one alert and then requiring exactly one proves that the first
        // broadcast, with nobody logged in, posted nothing.
        assertEquals(1, backend.alerts().size());
        assertEquals(13, backend.alerts().get(0).getAsJsonObject("tipoAlerta").get("id").getAsInt());
        assertEquals("5001", backend.alerts().get(0).get("apiTravelId").getAsString());
    }
}
