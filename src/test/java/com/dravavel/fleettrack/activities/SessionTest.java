/*
 * Robolectric tests of what MainActivity does for a logged-in driver and of logging out. alarms()
 * reads the receiver class name out of each alarm scheduled on the shadow AlarmManager, and
 * calls() counts backend requests by path. The first test opens main twice on the same day to
 * check that the push token is sent each time but the rejection causes are fetched once. The
 * second test first refuses logout while STARTED_ROUTE is set. It then clears that key and checks
 * that the session is closed on the backend and locally, and that login is shown.
 */
package com.dravavel.fleettrack.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.model.controller.AppController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.receivers.AlarmCheckTrackerService;
import com.dravavel.fleettrack.receivers.AlarmCheckUpdateRouteService;
import com.dravavel.fleettrack.receivers.AlarmReceiverCleanLogs;
import com.dravavel.fleettrack.receivers.AlarmReceiverStopTracking;
import com.dravavel.fleettrack.receivers.AlarmSendStoredImagesService;
import com.dravavel.fleettrack.receivers.AlarmUpdateParamsService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The session at home: what the main screen sets up when it opens, and logging out. */
public class SessionTest extends AppTestSupport {

    /**
     * The application whose system services and started activities are inspected.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Receivers of the alarms set, by class name. */
    private List<String> alarms() {
        List<String> receivers = new ArrayList<>();
        // Each alarm's PendingIntent is resolved to the intent it was built from, and that
        // intent's component class names the receiver.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return receivers;
    }

    private long calls(String path) {
        // Compares each recorded call's "path" exactly. After two openings of main,
        // "routes/patentev2" counts 2.
        return backend.calls().stream().filter(call -> call.get("path").getAsString().equals(path)).count();
    }

    @Test
    public void mainSendsThePushTokenFetchesTheCausesOnceADayAndSetsTheAlarms() throws Exception {
        loginDriver();
        Robolectric.buildActivity(MainActivity.class).setup();

        // The token is sent in the background, so the test waits for the backend to hold one
        // before reading it.
        waitFor(() -> backend.tokens().size() == 1);
        JsonObject token = backend.tokens().get(0);
        // The token must be the Firebase instance token, with the user and employee ids sent as
        // strings "101" and "1".
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token.get("tokenId").getAsString());
        assertEquals("101", token.get("userId").getAsString());
        assertEquals("1", token.get("empleadoId").getAsString());
        waitFor(() -> AppController.getInstance().getMessages() != null);
        // The causes land in AppController once fetched; 7 entries are expected.
        assertEquals(7, AppController.getInstance().getMessages().size());
        List<String> alarms = alarms();
        for (Class<?> receiver : new Class<?>[] {AlarmCheckTrackerService.class, AlarmUpdateParamsService.class,
                AlarmSendStoredImagesService.class, AlarmCheckUpdateRouteService.class, AlarmReceiverCleanLogs.class})
            assertTrue(receiver.getSimpleName(), alarms.contains(receiver.getName()));

        // opened again the same day: the causes are not asked for again
        Robolectric.buildActivity(MainActivity.class).setup();
        // Both conditions mark the second startup as done. Without them the single causes call
        // could be counted before the second startup had a chance to ask again.
        waitFor(() -> backend.tokens().size() == 2 && calls("routes/patentev2") == 2);
        assertEquals(1, calls("message/getmotivosrechazo"));
    }

    @Test
    public void logOutIsRefusedDuringARouteAndOtherwiseClosesTheSessionAndShowsLogin() throws Exception {
        loginDriver();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A stored STARTED_ROUTE value marks a route in progress, which turns the close action
        // into a warning dialog.
        StorageHelper.getInstance().putPreferences("STARTED_ROUTE", "5001");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_close_session));
        assertEquals(app.getString(R.string.close_session_with_active_route), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused logout leaves the user logged in.
        assertTrue(UserController.getInstance().isUserLogged());

        StorageHelper.getInstance().remove("STARTED_ROUTE");
        // Cleared so the next started activity read at the end comes from the logout.
        shadowOf(app).clearNextStartedActivities();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_close_session));

        // The close request is sent asynchronously; it must carry employee 1 and vehicle 11.
        waitFor(() -> backend.closedSessions().size() == 1);
        assertEquals(1, backend.closedSessions().get(0).get("idEmpleado").getAsInt());
        assertEquals(11, backend.closedSessions().get(0).get("idVehiculo").getAsInt());
        assertFalse(UserController.getInstance().isUserLogged());
        assertNull(UserController.getInstance().getUser());
        // A newly built controller also finds no employee, so clearing is not limited to the
        // singleton.
        assertNull(new UserController().getEmployee());
        // Logout schedules the stop-tracking alarm.
        assertTrue(alarms().contains(AlarmReceiverStopTracking.class.getName()));
        assertTrue(main.isFinishing());
        // Logout starts a MainActivity that finishes at once, and the intent started after it is
        // LoginActivity's.
        assertTrue(openStarted(MainActivity.class).get().isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
