/*
 * Checks that the stop-tracking service ends a travel in progress. The test sets the started-route
 * and on-travel preferences and schedules the tracker check, route update and driving alarms. It
 * then fires the stop alarm and runs the service that the alarm started. Afterwards, of the alarms
 * checked, only the sync alarm may remain scheduled. The tracker service must also have been
 * stopped, and both preferences must be empty.
 */
package com.dravavel.fleettrack.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.receivers.AlarmCheckTrackerService;
import com.dravavel.fleettrack.receivers.AlarmCheckUpdateRouteService;
import com.dravavel.fleettrack.receivers.AlarmReceiverDriving;
import com.dravavel.fleettrack.receivers.AlarmReceiverStopTracking;
import com.dravavel.fleettrack.receivers.AlarmReceiverSync;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StopTrackingServiceTest extends AppTestSupport {

    @Test
    public void stoppingTrackingEndsTheTravel() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        loginDriver();
        // a travel under way, as MainActivity and BaseActivity.startTrack leave it
        StorageHelper.getInstance().putPreferences("STARTED_ROUTE", "5001");
        StorageHelper.getInstance().putPreferences("ON_TRAVEL", "ON_TRAVEL");
        // These three alarms are scheduled first, so the asserts can show that stopping cancels
        // them.
        ResourcesHelper.setupChecTrackerService(app);
        ResourcesHelper.setupCheckUpdateRouteService(app);
        ResourcesHelper.setupAlarmDrivingService(app);

        // the route finalized (or the session closed, or stop pressed on a job)
        ResourcesHelper.setupAlarmStopTrackingService(app);
        fireAlarm(AlarmReceiverStopTracking.class);
        runStarted(StopTrackingService.class);

        // The sync alarm must be scheduled after the stop.
        assertTrue(scheduledAlarms().contains(AlarmReceiverSync.class.getName()));
        assertFalse(scheduledAlarms().contains(AlarmCheckTrackerService.class.getName()));
        assertFalse(scheduledAlarms().contains(AlarmCheckUpdateRouteService.class.getName()));
        assertFalse(scheduledAlarms().contains(AlarmReceiverDriving.class.getName()));
        // The shadow application records stop requests, and the next one recorded must be for
        // TrackerService.
        assertEquals(TrackerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(StorageHelper.getInstance().getPreferences("ON_TRAVEL").isEmpty());
        assertTrue(StorageHelper.getInstance().getPreferences("STARTED_ROUTE").isEmpty());
    }
}
