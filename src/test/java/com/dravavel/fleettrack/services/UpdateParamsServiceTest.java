/*
 * Checks that the params service copies platform parameters into preferences. The first test sets
 * values on the fake backend, fires the alarm and runs the service. It then changes one more value
 * and asks for a refresh through a push built by FirebasePushServiceTest. The second test gives
 * the backend an empty numeric value and expects the service to skip it and still store what
 * follows.
 */
package com.dravavel.fleettrack.services;

import static org.junit.Assert.assertFalse;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.receivers.AlarmUpdateParamsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UpdateParamsServiceTest extends AppTestSupport {

    @Test
    public void parametersChangedOnThePlatformReachTheApp() throws Exception {
        loginDriver();
        // Tracking is enabled beforehand, so the backend's "false" visibly turns it off.
        StorageHelper.getInstance().putBoolPreferences("KEY_HABILITA_TRACK", true);
        // as MainActivity sets it up
        ResourcesHelper.setupAlarmUpdateParamsService(RuntimeEnvironment.getApplication());
        backend.setParameter("period.position.report", "60");
        backend.setParameter("habilita.track", "false");

        fireAlarm(AlarmUpdateParamsService.class);
        runStarted(UpdateParamsService.class);
        waitFor(() -> "60".equals(StorageHelper.getInstance().getPreferences("period.position.report"))
                && StorageHelper.getInstance().getLongPreferences("metros.aviso.cercania.zona.cliente") == 200);
        assertFalse(StorageHelper.getInstance().getBoolPreferences("KEY_HABILITA_TRACK"));

        // a push asks for them at once
        backend.setParameter("distribucion.end.margin.minutes", "600");
        // A push with the REFRESH_PARAMS action starts the update with no alarm involved.
        FirebasePushServiceTest.push("PUSH_ACTION", "REFRESH_PARAMS");
        waitFor(() -> "600".equals(StorageHelper.getInstance().getPreferences("distribucion.end.margin.minutes")));
    }

    /** An empty proximity distance is passed over; the parameters after it are still stored. */
    @Test
    public void aParameterThatIsNoNumberIsPassedOver() throws Exception {
        loginDriver();
        backend.setParameter("metros.aviso.cercania.zona.cliente", "");

        Robolectric.buildService(UpdateParamsService.class).create().startCommand(0, 1);
        // This boolean parameter is not set by the test, so reading it as true shows that the
        // parameters after the empty one were still stored.
        waitFor(() -> StorageHelper.getInstance().getBoolPreferences("crea.ruta.por.scan.pedido"));
    }
}
