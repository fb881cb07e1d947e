package com.dravavel.fleettrack;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.model.controller.RouteController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.openchat.utils.Constantes;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import fleetbackend.FleetBackend;
import mediastore.MediaProvider;

/**
 * What the jobs' tests share: the backend stand-in on 127.0.0.1 with the app pointed at it, the
 * media provider stand-in that LoggerWriter's day files need, the
 * seed's driver logged in as the app stores him, and a wait that runs the main looper while the
 * REST and XMPP answers come in on other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /** Seed employee 1 (user 101, chofer@fleettrack.example) as the login stores him. */
    protected static final String DRIVER = "{id: 1, descripcion: 'Juan Perez', email: 'chofer@fleettrack.example',"
            + " empresa: {id: 1, nombre: 'Transportes del Plata'}, vehiculo: {id: 11, interno: '11', patente: 'AB123CD'},"
            + " userOpenFire: {username: 'jperez', admin_username: 'despacho.plata', group_name: 'choferes.plata'}}";

    protected FleetBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = FleetBackend.start(0);
        com.dravavel.fleettrack.api.Service.WS_URL = backend.url();
        Constantes.XMPP_HOST = "127.0.0.1";
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // the controller outlives a test (static): nobody logged in, as on a fresh install
        UserController.getInstance().clearUserData();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The backend started again on a copy of the seed that the change has altered. */
    protected void reseed(Consumer<JsonObject> change) throws Exception {
        JsonObject seed = JsonParser.parseString(Files.readString(FleetBackend.SEED)).getAsJsonObject();
        change.accept(seed);
        Path file = Files.createTempFile("seed", ".json");
        Files.writeString(file, seed.toString());
        file.toFile().deleteOnExit();
        backend.stop();
        backend = FleetBackend.start(0, file);
        com.dravavel.fleettrack.api.Service.WS_URL = backend.url();
    }

    /** The driver logged in, as LoginActivity leaves him after a 200. */
    protected Empleado loginDriver() {
        User user = new User();
        user.id = "101";
        user.email = "chofer@fleettrack.example";
        Empleado employee = new Gson().fromJson(DRIVER, Empleado.class);
        UserController.getInstance().saveEmployee(employee);
        UserController.getInstance().doLogin(user);
        StorageHelper.getInstance().putPreferences("KEY_SAVE_LAST_VERSION", "69");
        return employee;
    }

    /**
     * The driver's route fetched with its jobs and started, as MainActivity, JobsActivity and
     * BaseActivity.startRoute/startTrack leave it on the device.
     */
    protected void startRouteOnDevice(long routeId) throws Exception {
        AtomicInteger answers = new AtomicInteger();
        RouteController.getInstance().onGetRoutes(UserController.getInstance().getEmployee(), counted(answers));
        waitFor(() -> answers.get() == 1);
        RouteController.getInstance().onGetJobs(String.valueOf(routeId), "AB123CD", counted(answers));
        waitFor(() -> answers.get() == 2);
        StorageHelper.getInstance().putPreferences("STARTED_ROUTE", String.valueOf(routeId));
        StorageHelper.getInstance().putPreferences("ON_TRAVEL", "ON_TRAVEL");
    }

    private static <T> LTResponse<T> counted(AtomicInteger answers) {
        return new LTResponse<T>() {
            @Override
            public void onSuccess(T response, int httpStatus) {
                answers.incrementAndGet();
            }

            @Override
            public void onFailure(IOException e, int httpStatus) {
                answers.incrementAndGet();
            }
        };
    }

    /** Runs the main looper until the condition holds, for up to 20 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The AlertDialog the app shows, once it is showing. */
    protected static AlertDialog shownDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The message an AlertDialog shows. */
    protected static String messageOf(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The activity the app started last, opened as Android would. */
    protected static <T extends Activity> ActivityController<T> openStarted(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The service the app started last, created and started as Android would. */
    protected static <T extends Service> ServiceController<T> runStarted(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The receivers the scheduled alarms go to, by class name. */
    protected static List<String> scheduledAlarms() {
        List<String> receivers = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            receivers.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return receivers;
    }

    /** Fires the scheduled alarm that goes to the receiver, as AlarmManager does when it is due. */
    protected static void fireAlarm(Class<? extends BroadcastReceiver> receiver) {
        int index = scheduledAlarms().indexOf(receiver.getName());
        assertTrue("no alarm for " + receiver.getSimpleName(), index >= 0);
        alarms().fireAlarm(alarms().getScheduledAlarms().get(index));
        shadowOf(getMainLooper()).idle();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The texts of the notifications on show. */
    protected static List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications())
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return texts;
    }

    /** The activity on top of the app's task, as ActivityManager reports it (Robolectric keeps no task list of its own). */
    protected static void onTop(Class<? extends Activity> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The app's process in the background (no activity of it visible) or back in the foreground, as ActivityManager reports it. */
    protected static void inBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = RuntimeEnvironment.getApplication().getPackageName();
        process.pkgList = new String[] {process.processName};
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }
}
