/*
 * Checks the dashboard that the tracker service opens in dashboard mode: the panic button, the
 * volume toggle, the location broadcast, and the double tap that closes it. openDashboard prepares
 * state in a fixed order, since each step reads what the one before stored. The order is: login,
 * the main screen loading routes into the database, route 5001 marked started, the jobs screen
 * loading its jobs, and location permissions. Only then is the service created, and the activity
 * it starts is returned.
 */
package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.services.TrackerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The driving dashboard that tracking opens in dashboard mode. */
public class DashBoardActivityTest extends AppTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The driver's routes loaded by the main screen, route 5001 started, its jobs screen in front
     * (it loads the jobs), tracking starting in dashboard mode: the dashboard it opens. With every
     * job delivered there is no pending one.
     */
    private DashBoardActivity openDashboard(boolean allDelivered) throws Exception {
        loginDriver();
        // Dashboard mode is stored before the service is created, since the service is what opens
        // the dashboard.
        StorageHelper.getInstance().putPreferences("modo.dashboard", "1");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> Database.getRouteDao().getRouteById(5001) != null);
        StorageHelper.getInstance().putPreferences("STARTED_ROUTE", "5001");
        Robolectric.buildActivity(JobsActivity.class).setup();
        waitFor(() -> !Database.getJobDao().getJobsByRouteId(5001).isEmpty());
        if (allDelivered) {
            // State 9 on every job of route 5001 leaves no pending job for the test that needs
            // none.
            for (Job job : Database.getJobDao().getJobsByRouteId(5001)) {
                job.setState(9);
                Database.getJobDao().updateJobState(job);
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Clears the activities the main and jobs screens started, so openStarted returns the one
        // the service starts.
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildService(TrackerService.class).create();
        return openStarted(DashBoardActivity.class).get();
    }

    /** Alerts of type 7 (panic) the backend received. */
    private long panicAlerts() {
        // Counts the backend's alerts whose tipoAlerta id is 7, the panic type.
        return backend.alerts().stream().filter(alert -> alert.getAsJsonObject("tipoAlerta").get("id").getAsInt() == 7).count();
    }

    /**
     * Sends a down and an up at (10,10), 50 ms apart, using the given uptime as the event time.
     * Two calls 150 ms apart therefore read as a double tap.
     */
    private static void tap(View view, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void panicButtonStoresAndSendsAnAlert() throws Exception {
        DashBoardActivity dashboard = openDashboard(false);
        // The departure time is shown as soon as the dashboard opens.
        assertEquals("08:00", ((TextView) dashboard.findViewById(R.id.txtEtd)).getText().toString());

        dashboard.findViewById(R.id.btnPanicButton).performClick();

        waitFor(() -> app.getString(R.string.sent_alert).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, panicAlerts());
        // the stored alert is marked sent
        assertTrue(Database.alertDAO.fetchNotProcessedAlerts().stream().noneMatch(alert -> alert.tipoAlerta.id == 7));
    }

    @Test
    public void panicButtonWithoutAPendingJobStillSendsTheAlert() throws Exception {
        DashBoardActivity dashboard = openDashboard(true);

        dashboard.findViewById(R.id.btnPanicButton).performClick();

        // Without a pending job the alert still reaches the backend, so waiting for the count is
        // the whole check.
        waitFor(() -> panicAlerts() == 1);
    }

    @Test
    public void volumeLocationsAndDoubleTap() throws Exception {
        DashBoardActivity dashboard = openDashboard(false);
        ImageView volume = dashboard.findViewById(R.id.imgVolume);
        // Each click flips the notification-mode preference between 0 and 1 and swaps the icon to
        // match.
        volume.performClick();
        assertEquals("0", StorageHelper.getInstance().getPreferences("101NOTIFICATION_MODE"));
        assertEquals(R.drawable.ic_volume_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
        volume.performClick();
        assertEquals("1", StorageHelper.getInstance().getPreferences("101NOTIFICATION_MODE"));
        assertEquals(R.drawable.ic_volume_up, shadowOf(volume.getDrawable()).getCreatedFromResId());

        Location location = new Location("gps");
        location.setLatitude(-34.58);
        location.setLongitude(-58.43);
        // The broadcast carries the tracker's extras. After idling, the ETA is shown and stored as
        // the last ETA, and the update strip appears with the red traffic icon for a deviation of
        // 20.
        app.sendBroadcast(new Intent(TrackerService.BROADCAST_ACTION).putExtra("LAST_LOCATIONS", location)
                .putExtra("ETA", "15:40").putExtra("ETA_DESVIATION", "20"));
        shadowOf(getMainLooper()).idle();
        assertEquals("15:40", ((TextView) dashboard.findViewById(R.id.txtEta)).getText().toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.linearEtaUpdate).getVisibility());
        assertEquals(R.drawable.ic_cancel_red, shadowOf(((ImageView) dashboard.findViewById(R.id.imgTraffic)).getDrawable()).getCreatedFromResId());
        assertEquals("15:40", StorageHelper.getInstance().getPreferences("KEY_LAST_ETA_TIME"));

        // Back does not close the dashboard; only the two quick taps on the container do.
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        long now = SystemClock.uptimeMillis();
        tap(dashboard.findViewById(R.id.relative_container), now);
        tap(dashboard.findViewById(R.id.relative_container), now + 150);
        assertTrue(dashboard.isFinishing());
    }
}
