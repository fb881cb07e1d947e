/*
 * Marks a travel in preferences with a margin of 600 minutes, then fires the driving-time alarm
 * and runs DrivingTimeService. It checks that the travel is ended: a notification and a dialog
 * carry the auto-finalized text, and TrackerService is stopped. ON_TRAVEL is cleared while
 * STARTED_ROUTE stays, and the sync alarm is scheduled in place of the driving alarm.
 */
package com.dravavel.fleettrack.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.receivers.AlarmReceiverDriving;
import com.dravavel.fleettrack.receivers.AlarmReceiverSync;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DrivingTimeServiceTest extends AppTestSupport {

    @Test
    public void theMaximumDrivingTimeEndsTheTravel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        loginDriver();
        Robolectric.buildActivity(MainActivity.class).setup();
        // a travel started (BaseActivity.startTrack)
        StorageHelper.getInstance().putPreferences("STARTED_ROUTE", "5001");
        StorageHelper.getInstance().putPreferences("ON_TRAVEL", "ON_TRAVEL");
        StorageHelper.getInstance().putPreferences("distribucion.end.margin.minutes", "600");
        ResourcesHelper.setupAlarmDrivingService(app);

        fireAlarm(AlarmReceiverDriving.class);
        runStarted(DrivingTimeService.class);

        // The expected text is the resource string followed directly by the stored margin, here
        // "600", with no separator.
        String message = app.getString(R.string.travel_auto_finalized) + "600";
        assertTrue(notificationTexts().contains(message));
        // The dialog is posted to the main looper, so the looper is idled before the dialog's
        // message is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(message, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(TrackerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Ending the travel clears only ON_TRAVEL, and the started route is kept for the next
        // line's check.
        assertTrue(StorageHelper.getInstance().getPreferences("ON_TRAVEL").isEmpty());
        assertEquals("5001", StorageHelper.getInstance().getPreferences("STARTED_ROUTE"));
        assertTrue(scheduledAlarms().contains(AlarmReceiverSync.class.getName()));
        assertFalse(scheduledAlarms().contains(AlarmReceiverDriving.class.getName()));
    }
}
