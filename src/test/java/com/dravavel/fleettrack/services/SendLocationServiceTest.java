package com.dravavel.fleettrack.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.PostPositionRequestParam;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.persistence.Database;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class SendLocationServiceTest extends AppTestSupport {

    /** Answers from 201 to 499 give the position up; the third in a row stops the sending for a while. */
    @Test
    public void threeRefusedPositionsInARowStopTheSending() throws Exception {
        loginDriver();
        for (int i = 0; i < 4; i++)
            Database.getLocationDAO().addLocation(new PostPositionRequestParam(-34.60, -58.38 - i * 0.01,
                    StringHelper.now(), 30, 0, 11, 120, "1.0"));
        // under this address the backend answers 404: no such service
        Service.WS_URL = backend.url() + "desconocido/";

        ServiceController<SendLocationService> sender = Robolectric.buildService(SendLocationService.class).create().startCommand(0, 1);
        waitFor(() -> shadowOf(sender.get()).isStoppedBySelf());

        assertEquals(3, backend.calls().size());
        assertEquals(1, Database.getLocationDAO().fetchNotProcessedLocations().size());
        assertTrue(StorageHelper.getInstance().getLongPreferences("KEY_LAST_CANCELED_POSITION") > 0);
    }

    /** Started again by Android (sticky) with every position already sent. */
    @Test
    public void withNothingPendingItStops() {
        ServiceController<SendLocationService> sender = Robolectric.buildService(SendLocationService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(sender.get()).isStoppedBySelf());
    }
}
