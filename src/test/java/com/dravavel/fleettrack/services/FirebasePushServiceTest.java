/*
 * Feeds FirebasePushService data maps as Firebase delivers them and checks what follows in
 * notifications, preferences, the database, broadcasts and started activities. Every test starts
 * from the @Before state: a logged-in driver, MainActivity set up and on top, and route 5001
 * started on the device. Route update and cancel pushes are followed through their alarm and
 * service, with the app visible or in the background. Background AsyncTasks are awaited through
 * afterBackgroundTasks before the database is read.
 */
package com.dravavel.fleettrack.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.JobsActivity;
import com.dravavel.fleettrack.activities.LoginActivity;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.activities.SplashActivity;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.model.entity.Message;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.receivers.AlarmReceiverCancelRoute;
import com.dravavel.fleettrack.receivers.AlarmReceiverRefreshRoute;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FirebasePushServiceTest extends AppTestSupport {

    private Context mApp;
    /**
     * Kept so tests can pause, stop, restart and resume the same MainActivity instead of building
     * a new one.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void routeStartedOnTheMainScreen() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        loginDriver();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        startRouteOnDevice(5001);
        onTop(MainActivity.class);
    }

    /** A push as Firebase delivers it: keys and values of its data. */
    static void push(String... data) {
        // Arguments are read as key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException at the last key; push("PUSH_ACTION", "BORRAR_CACHE")
        // gives a one-entry map.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < data.length; i += 2)
            map.put(data[i], data[i + 1]);
        // A fresh service instance is created for each push and its onMessageReceived is called
        // directly; the idle then runs whatever it posted to the main thread.
        Robolectric.buildService(FirebasePushService.class).create().get().onMessageReceived(new RemoteMessage(map));
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the AsyncTasks started so far and their onPostExecute. */
    private static void afterBackgroundTasks() throws Exception {
        shadowOf(getMainLooper()).idle();
        // AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in order, so this countdown runs
        // only after every task queued before it; the wait fails the test after 20 seconds. The
        // second idle then runs the onPostExecute callbacks those tasks posted.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aRouteUpdatePushedInTheBackgroundIsOfferedOnReturn() throws Exception {
        // Pausing and stopping the activity and marking the app as in background makes the push be
        // handled as if no screen were on show.
        mMain.pause().stop();
        inBackground(true);

        push("PUSH_ACTION", "UPDATE_ROUTE", "PUSH_ROUTE", "5001", "PUSH_MESSAGE", "Ruta modificada");
        fireAlarm(AlarmReceiverRefreshRoute.class);
        runStarted(RefreshRouteService.class);
        assertTrue(notificationTexts().contains(mApp.getString(R.string.route_changed_notification)));
        assertFalse(notificationTexts().contains("Ruta modificada"));

        // a job state still to be sent goes first, so the reload does not lose it
        SendStoredJobStatesServiceTest.queueState(Database.getJobDao().getJobsByRouteId(5001).get(0), 9);
        // Bringing the same activity back is what surfaces the pending update as a dialog; by then
        // the queued state 9 must already be on the backend for job 60011.
        inBackground(false);
        mMain.restart().resume();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(9, backend.job(60011).get("state").getAsInt());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        openStarted(JobsActivity.class);
        // the route's jobs as the server has them now
        waitFor(() -> Database.getJobDao().getJobsByRouteId(5001).size() == 4);
    }

    @Test
    public void aRouteCancelPushedWhileVisibleDeletesItAndShowsTheMainScreen() throws Exception {
        // a cancel for another route is left alone
        push("PUSH_ACTION", "CANCEL_ROUTE", "PUSH_ROUTE", "5002");
        // Alarm and service run the cancel, and for 5002, which is not the started route, no
        // cancel notification is expected.
        fireAlarm(AlarmReceiverCancelRoute.class);
        runStarted(CancelRouteService.class);
        assertFalse(notificationTexts().contains(mApp.getString(R.string.route_cancel_notification)));

        push("PUSH_ACTION", "CANCEL_ROUTE", "PUSH_ROUTE", "5001");
        fireAlarm(AlarmReceiverCancelRoute.class);
        runStarted(CancelRouteService.class);
        assertTrue(notificationTexts().contains(mApp.getString(R.string.route_cancel_notification)));
        // The deletion runs in background tasks, so they are awaited before the database and
        // preferences are read.
        afterBackgroundTasks();

        assertNull(Database.getRouteDao().getRouteById(5001));
        assertTrue(Database.getJobDao().getJobsByRouteId(5001).isEmpty());
        assertTrue(StorageHelper.getInstance().getPreferences("STARTED_ROUTE").isEmpty());
        assertTrue(mMain.get().isFinishing());
        openStarted(MainActivity.class);
    }

    @Test
    public void aRouteCancelPushedInTheBackgroundIsDoneOnceOnReturn() throws Exception {
        mMain.pause().stop();
        inBackground(true);
        push("PUSH_ACTION", "CANCEL_ROUTE", "PUSH_ROUTE", "5001");
        fireAlarm(AlarmReceiverCancelRoute.class);
        runStarted(CancelRouteService.class);
        // In the background the service leaves the route in place; the cancel is expected to run
        // once the app returns.
        assertNotNull(Database.getRouteDao().getRouteById(5001));

        inBackground(false);
        mMain.restart().resume();
        afterBackgroundTasks();
        assertNull(Database.getRouteDao().getRouteById(5001));

        // the new main screen lists the driver's routes from the server again, the cancelled one too
        ActivityController<MainActivity> main = openStarted(MainActivity.class);
        // The new screen reloads routes from the server, so 5001 comes back; pausing and resuming
        // must neither cancel it again nor start another activity.
        waitFor(() -> Database.getRouteDao().getRouteById(5001) != null);
        main.pause().resume();
        afterBackgroundTasks();
        assertNotNull(Database.getRouteDao().getRouteById(5001));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void messagesArePassedOnToTheDriver() throws Exception {
        push("PUSH_MESSAGE", "Recuerde cargar combustible");
        assertTrue(notificationTexts().contains("Recuerde cargar combustible"));

        // a status control: the status at the end of the text goes to the job, the rest is shown
        push("PUSH_ACTION", "STATUS_CONTROL", "PUSH_ENTREGA", "60012", "PUSH_MESSAGE", "Controlado |OK|",
                "PUSH_COMENTARIO", "Sin observaciones");
        // The text between the bars at the end of the message, OK from "Controlado |OK|", goes
        // under KEY_STATUS_CONTROL plus the job id. The text before the bars, "Controlado " with
        // its trailing space, is what gets notified.
        assertEquals("OK", StorageHelper.getInstance().getPreferences("KEY_STATUS_CONTROL60012"));
        assertEquals("Sin observaciones", StorageHelper.getInstance().getPreferences("KEY_COMENTARIO60012"));
        assertTrue(notificationTexts().contains("Controlado "));
        assertEquals("STATUS_CONTROL", lastPush().getStringExtra("PUSH_ACTION"));

        // the answer to a delivery note, while the app is visible: kept with the job and shown by the jobs screen
        push("PUSH_ACTION", "REJECT_NOTIFICATION", "PUSH_ENTREGA", "60012", "PUSH_MESSAGE", "Remito 90012 -> Respuesta con rechazo");
        // This answer stores "1" under KEY_NOTIFICACION_SOBRE plus the job id and a type 5 message
        // for the job. The text also goes out in the KEY_ROUTE extra of the PUSH broadcast.
        assertEquals("1", StorageHelper.getInstance().getPreferences("KEY_NOTIFICACION_SOBRE60012"));
        Message message = Database.getMessageDAO().getMessageByJobId(60012);
        assertEquals(5, message.getType());
        assertEquals("Remito 90012 -> Respuesta con rechazo", message.getMessage());
        assertEquals("Remito 90012 -> Respuesta con rechazo", lastPush().getStringExtra("KEY_ROUTE"));

        // in the background the app is opened with it
        inBackground(true);
        push("PUSH_ACTION", "REJECT_NOTIFICATION", "PUSH_ENTREGA", "60013", "PUSH_MESSAGE", "Remito 90013 -> Respuesta Exitosa");
        // In the background the answer stores "0" and starts SplashActivity with the text in its
        // PUSH_MESSAGE extra.
        assertEquals("0", StorageHelper.getInstance().getPreferences("KEY_NOTIFICACION_SOBRE60013"));
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("Remito 90013 -> Respuesta Exitosa", launch.getStringExtra("PUSH_MESSAGE"));

        // The four pushes made so far are expected in the notification store.
        assertEquals(4, Database.getNotificationDAO().fetchAllNotifications("00000000").size());

        // a delivery that is not a number is not taken for one
        push("PUSH_ACTION", "REJECT_NOTIFICATION", "PUSH_ENTREGA", "60012-1", "PUSH_MESSAGE", "Remito -> Respuesta Exitosa");
        // A job id with a non-digit part leaves the preference empty, so no flag is stored for it.
        assertEquals("", StorageHelper.getInstance().getPreferences("KEY_NOTIFICACION_SOBRE60012-1"));
    }

    private static Intent lastPush() {
        // Walks every broadcast sent so far and keeps the last one whose action is PUSH, or null
        // if none was sent.
        Intent last = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("PUSH".equals(intent.getAction())) last = intent;
        return last;
    }

    @Test
    public void pushesClearTheCacheAndLogTheDriverOut() throws Exception {
        File cached = new File(mApp.getCacheDir(), "remito.jpg");
        assertTrue(cached.createNewFile());
        push("PUSH_ACTION", "BORRAR_CACHE");
        assertFalse(cached.exists());

        push("PUSH_ACTION", "PUSH_LOGOUT");
        // A MainActivity built after the logout push is expected to start LoginActivity as the
        // next activity.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
