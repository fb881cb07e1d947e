/*
 * Stores one shipment image, then takes connectivity away and gives it back through the
 * ConnectivityManager shadow. It checks that reconnecting first starts SendStoredJobStatesService
 * with the KEY_MANUAL_FORCED_SYNC extra. Running the started SendStoredImagesService is then
 * expected to post the image to the test backend. MainActivity is built first so the broadcasts
 * arrive while a screen of the app is on show.
 */
package com.dravavel.fleettrack.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.model.entity.ShipmentImage;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.services.SendStoredImagesService;
import com.dravavel.fleettrack.services.SendStoredJobStatesService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class NetworkChangeReceiverTest extends AppTestSupport {

    /** Android reports a change of connectivity. */
    private static void connectivity(ConnectivityManager manager, NetworkInfo network) {
        shadowOf(manager).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Three seconds of main-looper time are run so the broadcast, and any work it posts with a
        // delay, lands before the next step.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void whatWasKeptOfflineIsSentWhenTheConnectionComesBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        loginDriver();
        ShipmentImage image = new ShipmentImage();
        image.setShipmentId("90012");
        image.setImageBase64("aW1hZ2VuIGRlbCByZW1pdG8=");
        image.setFileName("remito_90012");
        Database.getmShipmentImageDAO().insertShipmentImage(image);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network active at the start is kept so the same one can be restored after the
        // offline step.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // a screen of the app on show
        Robolectric.buildActivity(MainActivity.class).setup();

        connectivity(manager, null);
        // Draining the started-service queue leaves only the services started by the reconnection
        // for the checks below.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the services started for the change to offline find no connection
        }
        connectivity(manager, network);

        Intent states = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SendStoredJobStatesService.class.getName(), states.getComponent().getClassName());
        assertEquals("KEY_MANUAL_FORCED_SYNC", states.getStringExtra("KEY_MANUAL_FORCED_SYNC"));
        runStarted(SendStoredImagesService.class);
        waitFor(() -> backend.images().size() == 1);
    }
}
