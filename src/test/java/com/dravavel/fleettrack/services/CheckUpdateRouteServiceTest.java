/*
 * Marks route 5001 as changed on the test backend and fires the route-update alarm while
 * MainActivity is on top. It then follows the result: a route-changed notification and a
 * confirmation dialog. After the positive button, the route's local jobs are expected to be
 * deleted and JobsActivity started.
 */
package com.dravavel.fleettrack.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.JobsActivity;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.receivers.AlarmCheckUpdateRouteService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class CheckUpdateRouteServiceTest extends AppTestSupport {

    @Test
    public void aRouteChangedOnTheServerIsReloadedInTheVisibleApp() throws Exception {
        loginDriver();
        startRouteOnDevice(5001);
        // MainActivity sets the poll up
        Robolectric.buildActivity(MainActivity.class).setup();
        onTop(MainActivity.class);
        // The route is first started on the device and only then marked updated on the backend, so
        // the poll checks a route the device holds.
        backend.markRouteUpdated(5001);

        fireAlarm(AlarmCheckUpdateRouteService.class);
        runStarted(CheckUpdateRouteService.class);

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(notificationTexts().contains(app.getString(R.string.route_changed_notification)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.update_route_confirmation),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Nine seconds of main-looper time run the delayed steps after the click before the test
        // looks for a started activity.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // By the time the next activity is queued, the jobs of route 5001 are expected to be gone
        // from the local database.
        assertTrue(Database.getJobDao().getJobsByRouteId(5001).isEmpty());
        openStarted(JobsActivity.class);
    }
}
