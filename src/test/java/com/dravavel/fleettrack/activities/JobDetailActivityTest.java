/*
 * Drives the job detail of a started route: the header and tab titles, then the play and stop
 * buttons that start and stop tracking. The @Before step stores the two platform flags that show
 * the buttons and turns GPS on, so each test only sets the travel preference and opens a job. Play
 * goes through the location permission request with code 1, denied and then granted. Stop asks for
 * confirmation, then schedules an alarm aimed at the stop-tracking receiver, which
 * stopTrackingAlarm looks up among the scheduled alarms.
 */
package com.dravavel.fleettrack.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.receivers.AlarmReceiverStopTracking;
import com.dravavel.fleettrack.services.TrackerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The job detail opened from the started route's list: state header, tabs and the tracking buttons
 * (shown when the platform parameter track.muestra.boton.inicio.trackeo is on).
 */
public class JobDetailActivityTest extends RouteTestSupport {

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void trackingParameters() {
        // as BaseActivity.storageParameters stores the platform parameters
        StorageHelper.getInstance().putBoolPreferences("track.muestra.boton.inicio.trackeo", true);
        StorageHelper.getInstance().putBoolPreferences("KEY_HABILITA_TRACK", true);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void headerAndTabsThenPlayStartsTrackingOnceLocationIsAllowed() throws Exception {
        openStartedRoute();
        JobDetailActivity detail = openJob(1).get(); // Farmacia Santa Fe, two logistic states

        assertEquals("PENDIENTE", ((TextView) detail.findViewById(R.id.tvState)).getText().toString());
        // A pending job shows the pending colour as the header background.
        assertEquals(detail.getColor(R.color.state_pending),
                ((ColorDrawable) detail.findViewById(R.id.state_layout).getBackground()).getColor());
        ViewPager pager = detail.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("ESTADOS", pager.getAdapter().getPageTitle(0));
        assertEquals("CLIENTE", pager.getAdapter().getPageTitle(1));
        assertEquals("REMITO", pager.getAdapter().getPageTitle(2));

        // play asks for the location permission; refused, it says why
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fabPlay).getVisibility());
        detail.findViewById(R.id.fabPlay).performClick();
        // Play asks with request code 1. The result is fed back by hand with the same permissions,
        // denied first.
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        detail.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(detail.getString(R.string.should_location_permission), ShadowToast.getTextOfLatestToast());
        while (shadowOf(detail.getApplication()).getNextStartedService() != null) ;

        // allowed, tracking starts
        shadowOf(detail.getApplication()).grantPermissions(LOCATION);
        detail.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        runStarted(TrackerService.class);
        // Once the tracker service has run, the travel preference holds ON_TRAVEL.
        assertEquals("ON_TRAVEL", StorageHelper.getInstance().getPreferences("ON_TRAVEL"));
    }

    @Test
    public void stopAsksThenSetsTheStopTrackingAlarm() throws Exception {
        // Stored before the job opens, so the detail shows stop instead of play and no alarm
        // exists yet.
        StorageHelper.getInstance().putPreferences("ON_TRAVEL", "ON_TRAVEL");
        openStartedRoute();
        JobDetailActivity detail = openJob(0).get();
        assertEquals(View.GONE, detail.findViewById(R.id.fabPlay).getVisibility());
        assertNull(stopTrackingAlarm());

        detail.findViewById(R.id.fabStop).performClick();
        AlertDialog dialog = shownDialog();
        assertEquals(detail.getString(R.string.finalize_travel_confirmation), messageOf(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        // Confirming schedules the stop-tracking alarm and swaps the two buttons back.
        assertTrue(stopTrackingAlarm() != null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fabPlay).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.fabStop).getVisibility());
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent's saved intent names
     * AlarmReceiverStopTracking, or null when none does.
     */
    private static ShadowAlarmManager.ScheduledAlarm stopTrackingAlarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(AlarmReceiverStopTracking.class.getName()))
                return alarm;
        }
        return null;
    }
}
