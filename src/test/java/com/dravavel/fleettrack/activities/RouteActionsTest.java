/*
 * Drives the job list of route 5001, opened through openStartedRoute, with its floating buttons
 * and options menu, and checks the effects in three places: the intents and toasts of the
 * activity, the rows in the local Database and the records the backend holds. Preference flags
 * that a test needs are written before the route is opened. The private helpers give Robolectric
 * what a device would have: a maps app, a held-down drag gesture and a foreground task. Results
 * that depend on network calls are awaited with waitFor rather than read at once.
 */
package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.FinalizeRouteRequestParam;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.model.controller.AppController;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.receivers.AlarmReceiverStopTracking;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the driver does with the started route from its job list: the fabs and the menu.
 */
public class RouteActionsTest extends RouteTestSupport {

    /** Google Maps installed, taking the https links it is sent. */
    private static void installMaps(JobsActivity jobs) {
        // Robolectric's package manager knows only what is registered through its shadow, so the
        // package, its activity and an https VIEW filter are added for an intent aimed at this
        // package to resolve to an activity.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(jobs.getPackageManager()).installPackage(maps);
        shadowOf(jobs.getPackageManager()).setApplicationIcon(maps.packageName, new ColorDrawable());
        ComponentName activity = new ComponentName(maps.packageName, "com.google.android.maps.MapsActivity");
        // Activity intents are resolved with CATEGORY_DEFAULT, so a filter without it would not
        // match the view intent.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(jobs.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(jobs.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void theRoutesWaypointsOpenInGoogleMaps() throws Exception {
        // Logs in, starts route 5001 from the main screen and returns once the first job row is
        // laid out.
        JobsActivity jobs = openStartedRoute().get();
        installMaps(jobs);

        // The waypoint button is checked visible only after the menu fab has been clicked.
        jobs.findViewById(R.id.fabMenu).performClick();
        assertEquals(View.VISIBLE, jobs.findViewById(R.id.fabWaypoints).getVisibility());
        jobs.findViewById(R.id.fabWaypoints).performClick();

        Intent maps = shadowOf(jobs).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // The URL carries one destination and the other points after waypoints, joined by %7C, the
        // encoded pipe character.
        assertEquals("https://www.google.com/maps/dir/?api=1&travelmode=driving&destination=-34.619,-58.439"
                + "&waypoints=-34.588,-58.43%7C-34.562,-58.456", maps.getDataString());
    }

    @Test
    public void inExpressModeEndingASectionPostsAlert22WithTheComment() throws Exception {
        // Written before the route is opened, as is every flag these tests set.
        StorageHelper.getInstance().putBoolPreferences("KEY_EXPRESS_MODE", true);
        JobsActivity jobs = openStartedRoute().get();

        jobs.findViewById(R.id.fabMenu).performClick();
        jobs.findViewById(R.id.fabEndSection).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((TextView) popup.findViewById(R.id.edtText)).setText(" Fin del tramo norte ");
        popup.findViewById(R.id.btnConfirm).performClick();

        // Two alerts are expected: the one posted when the route was started and the one for the
        // section's end; waitFor is used because the post completes asynchronously.
        waitFor(() -> backend.alerts().size() == 2);
        assertEquals(21, backend.alerts().get(0).getAsJsonObject("tipoAlerta").get("id").getAsInt()); // the route's start
        JsonObject alert = backend.alerts().get(1);
        assertEquals(22, alert.getAsJsonObject("tipoAlerta").get("id").getAsInt());
        assertEquals("Fin del tramo norte", alert.get("texto").getAsString());
        // The route id travels as the string apiTravelId, not as a number.
        assertEquals("5001", alert.get("apiTravelId").getAsString());
        waitFor(() -> jobs.getString(R.string.sent_alert).equals(ShadowToast.getTextOfLatestToast()));
        // both are marked sent locally, so the sync does not post them again
        assertEquals(0, Database.alertDAO.fetchNotProcessedAlertsCount());
    }

    @Test
    public void addStopsOpensTheAllowedStopsOfTheRouteWhenThePlatformAllowsIt() throws Exception {
        // This setting is stored as the string "TRUE", not through putBoolPreferences.
        StorageHelper.getInstance().putPreferences("agrega.paradas.permitidas", "TRUE");
        JobsActivity jobs = openStartedRoute().get();

        assertTrue(optionsMenu(jobs).findItem(R.id.action_add_break).isVisible());
        chooseMenuItem(jobs, R.id.action_add_break);
        Intent stops = shadowOf(jobs).getNextStartedActivity();
        assertEquals(AllowedStopsActivity.class.getName(), stops.getComponent().getClassName());
        // The route id reaches the stops screen as a string extra.
        assertEquals("5001", stops.getStringExtra("KEY_ROUTE"));
    }

    /** The user holds the row down until the drag starts and moves it onto the other row. */
    private static void dragRow(JobsActivity jobs, int from, int to) {
        // Holds the source row down past the long-press timeout so the drag starts, moves in ten
        // even steps to the target row's centre, then lifts. Example: with y = 100 and end = 300
        // the moves land at 120, 140 and so on up to 300. Every event shares the same down time,
        // as events of one gesture must.
        RecyclerView list = jobs.findViewById(R.id.recyclerJobs);
        View source = row(jobs, from);
        View target = row(jobs, to);
        float x = source.getWidth() / 2f;
        float y = source.getTop() + source.getHeight() / 2f;
        float end = target.getTop() + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The extra 100 ms keeps the looper past the timeout rather than exactly on it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int step = 1; step <= 10; step++) {
            // (end - y) is a float, so step / 10 is not truncated by integer division.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (end - y) * step / 10, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, end, 0));
        // A second of looper time lets the drop and its animations finish before the order is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Job ids in list order, so the stored order can be compared with a plain list.
     */
    private static List<Long> jobIds(List<Job> jobs) {
        List<Long> ids = new ArrayList<>();
        for (Job job : jobs)
            ids.add(job.getId());
        return ids;
    }

    @Test
    public void aRouteSortedByHandIsSentAndItsJobsStoredInTheNewOrder() throws Exception {
        // Without this flag the sort menu item is not expected to be visible.
        StorageHelper.getInstance().putBoolPreferences("ordena.ruta.manual.desde.app", true);
        JobsActivity jobs = openStartedRoute().get();

        assertTrue(optionsMenu(jobs).findItem(R.id.action_sort).isVisible());
        // The same item toggles: the first choice unlocks dragging, the second locks it and sends
        // the order.
        chooseMenuItem(jobs, R.id.action_sort); // unlock
        // Dropping row 0 onto row 1 swaps the first two jobs: 60011, 60012 becomes 60012, 60011.
        dragRow(jobs, 0, 1);
        chooseMenuItem(jobs, R.id.action_sort); // lock: the new order goes to the server

        waitFor(() -> jobs.getString(R.string.route_sorted_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The new order shows both in the Database and on the server, where orders count from 1.
        assertEquals(Arrays.asList(60012L, 60011L, 60013L, 60014L), jobIds(Database.getJobDao().getJobsByRouteId(5001)));
        assertEquals(1, backend.job(60012).get("order").getAsInt());
        assertEquals(2, backend.job(60011).get("order").getAsInt());
        // The sorted flag is kept per route, with the route id appended to the key.
        assertTrue(StorageHelper.getInstance().getBoolPreferences("KEY_SORTED_ROUTE5001"));
        assertFalse(optionsMenu(jobs).findItem(R.id.action_sort).isVisible());
    }

    @Test
    public void aRouteAlreadySortedIsNotSortedAgain() throws Exception {
        StorageHelper.getInstance().putBoolPreferences("ordena.ruta.manual.desde.app", true);
        // The back office sorts the route first, listing only job 60014, so the app's request is
        // refused and the stored order puts 60014 first and keeps the rest as they were.
        backOffice("routes/ManualSort", "{id: 5001, jobsList: [{id: 60014}]}");
        JobsActivity jobs = openStartedRoute().get();

        chooseMenuItem(jobs, R.id.action_sort);
        dragRow(jobs, 0, 1);
        chooseMenuItem(jobs, R.id.action_sort);
        // The first refusal is the literal text checked here, the later local one the
        // route_already_sorted resource.
        waitFor(() -> "La ruta ya fue ordenada".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StorageHelper.getInstance().getBoolPreferences("KEY_SORTED_ROUTE5001"));
        assertEquals(Arrays.asList(60014L, 60011L, 60012L, 60013L), jobIds(Database.getJobDao().getJobsByRouteId(5001)));

        // once known as sorted, the app refuses without asking the server
        chooseMenuItem(jobs, R.id.action_sort);
        // A second unlock and lock pair; it must end with a toast and no request.
        chooseMenuItem(jobs, R.id.action_sort);
        assertEquals(jobs.getString(R.string.route_already_sorted), ShadowToast.getTextOfLatestToast());
        // Exactly two manualsort calls: one from the back office and one from the app's first
        // attempt, so the second attempt made none.
        assertEquals(2, calls("routes/manualsort")); // the back office's and the app's first one
    }

    @Test
    public void finalizingTheRouteClosesItHereAndOnTheServer() throws Exception {
        // Tracking enabled and location granted so that the started route reaches ON_TRAVEL before
        // it is finalized.
        StorageHelper.getInstance().putBoolPreferences("KEY_HABILITA_TRACK", true);
        allowLocation();
        JobsActivity jobs = openStartedRoute().get();
        waitFor(() -> "ON_TRAVEL".equals(StorageHelper.getInstance().getPreferences("ON_TRAVEL")));

        chooseMenuItem(jobs, R.id.action_finalize);
        // The positive button confirms the closing question.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        waitFor(() -> jobs.getString(R.string.finalize_route_ok).equals(ShadowToast.getTextOfLatestToast()));
        // Status 9 is expected both on the server and in the local Database.
        assertEquals(9, backend.route(5001).get("status").getAsInt());
        assertEquals(9, (int) Database.getRouteDao().getRouteById(5001).getStatus());
        // STARTED_ROUTE is emptied while FINALIZED_ROUTE takes the route id.
        assertEquals("", StorageHelper.getInstance().getPreferences("STARTED_ROUTE"));
        assertEquals("5001", StorageHelper.getInstance().getPreferences("FINALIZED_ROUTE"));
        // An alarm for the stop-tracking receiver must be scheduled, and the job list must be
        // finishing.
        assertTrue(scheduledAlarms().contains(AlarmReceiverStopTracking.class.getName()));
        assertTrue(jobs.isFinishing());
    }

    @Test
    public void withPendingJobsTheRouteStaysOpenWhereThePlatformSaysSoAndAFailedClosureIsQueued() throws Exception {
        // With this platform setting "false", a route with pending jobs is refused: the pending
        // message is shown and the route stays started.
        StorageHelper.getInstance().putPreferences("cierra.rutas.con.pendientes", "false");
        JobsActivity jobs = openStartedRoute().get();

        chooseMenuItem(jobs, R.id.action_finalize);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(jobs.getString(R.string.finalize_route_pendings), dialogMessage());
        assertEquals("5001", StorageHelper.getInstance().getPreferences("STARTED_ROUTE"));
        assertFalse(jobs.isFinishing());

        // closing with pending jobs allowed, but the server out of reach
        StorageHelper.getInstance().putPreferences("cierra.rutas.con.pendientes", "true");
        // The API is pointed at an address the app cannot reach, so the closure request fails.
        Service.WS_URL = "http://127.0.0.1:1/api/";
        chooseMenuItem(jobs, R.id.action_finalize);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(jobs::isFinishing);
        // The failed closure is queued in the pending routes table with the route id, while the
        // local status is already 9 and the server still holds 1.
        List<FinalizeRouteRequestParam> pending = Database.pendingRouteDAO.fetchAllPendingRoutes();
        assertEquals(1, pending.size());
        assertEquals("5001", pending.get(0).getIdRuta());
        assertEquals(9, (int) Database.getRouteDao().getRouteById(5001).getStatus());
        assertEquals(1, backend.route(5001).get("status").getAsInt());
    }

    /** The job list is the top of the app's task, as ActivityManager reports it. */
    private static void onTop(JobsActivity jobs) {
        // Robolectric's ActivityManager reports no tasks unless given some; here a single task
        // with the job list on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = jobs.getComponentName();
        shadowOf((ActivityManager) jobs.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void refreshingTheRouteReloadsItsJobsFromTheServer() throws Exception {
        JobsActivity jobs = openStartedRoute().get();
        onTop(jobs);
        // The back office adds order PED-1002 to route 5001, so a refresh should bring five jobs
        // where four were stored.
        backOffice("routes/ScanPedidoAddJob", "{codigoPedido: 'PED-1002', routeId: 5001, employeeId: 1, vehiculoId: 11}");

        chooseMenuItem(jobs, R.id.action_refresh);
        assertEquals(jobs.getString(R.string.update_forced_route), dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Advances the main looper's clock by eight seconds so that delayed work posted by the
        // refresh runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));

        waitFor(jobs::isFinishing);
        // The stored jobs are removed once the list closes, and the reopened list shows all five.
        assertEquals(0, Database.getJobDao().getJobsByRouteId(5001).size());
        JobsActivity reloaded = openStarted(JobsActivity.class).get();
        waitFor(() -> rows(reloaded) == 5);
        assertEquals(5, Database.getJobDao().getJobsByRouteId(5001).size());

        // at most one refresh every 5 minutes
        chooseMenuItem(reloaded, R.id.action_refresh);
        assertEquals(reloaded.getString(R.string.min_time_update_route), ShadowToast.getTextOfLatestToast());
    }

    /** A forced refresh within 5 minutes of the last refresh run (as UpdateRouteTask records it) is not run again. */
    @Test
    public void aForcedRefreshRightAfterTheLastOneIsNotRun() throws Exception {
        JobsActivity jobs = openStartedRoute().get();
        onTop(jobs);
        int stored = Database.getJobDao().getJobsByRouteId(5001).size();
        // The last refresh is recorded 60000 ms ago, one minute, which is inside the five-minute
        // window.
        StorageHelper.getInstance().putLongPreferences("KEY_LAST_REFRESH_EXECUTE", System.currentTimeMillis() - 60000);

        chooseMenuItem(jobs, R.id.action_refresh);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        // the refresh task has had its turn once this runs after it
        CountDownLatch ran = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so when this task counts down, any
        // refresh task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
        assertTrue(ran.await(20, TimeUnit.SECONDS));

        // The job count is unchanged and the list stays open, so no reload happened.
        assertEquals(stored, Database.getJobDao().getJobsByRouteId(5001).size());
        assertFalse(jobs.isFinishing());
    }

    @Test
    public void offlineTheRouteIsNotRefreshedAndPendingStatesAreSentBeforeTheRefresh() throws Exception {
        JobsActivity jobs = openStartedRoute().get();
        onTop(jobs);
        // Waits until AppController has its messages before the connection is cut.
        waitFor(() -> AppController.getInstance().getMessages() != null);
        goOffline();

        // Offline, a refresh is refused with this literal toast.
        chooseMenuItem(jobs, R.id.action_refresh);
        assertEquals("No se puede actualizar la Ruta.\nDispositivo operando offline", ShadowToast.getTextOfLatestToast());
        // Swipes row 0 open from the left, taps confirm and picks the cause with an empty
        // observation, leaving a job state to send later.
        swipeAndTap(jobs, 0, SwipeLayout.DragEdge.Left, R.id.confirmButton);
        pickCause(jobs, "Entregado a un tercero", "");

        goOnline();
        chooseMenuItem(jobs, R.id.action_refresh);
        // Back online, the refresh sends the pending state first: exactly one job state is on the
        // backend before the confirmation is answered.
        waitFor(() -> jobs.getString(R.string.update_route_confirmation).equals(dialogMessage()));
        assertEquals(1, backend.jobStates().size());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));

        waitFor(jobs::isFinishing);
        JobsActivity reloaded = openStarted(JobsActivity.class).get();
        // After the reload four rows show, and job 60011 keeps state 9 in the Database.
        waitFor(() -> rows(reloaded) == 4);
        assertEquals(9, (int) Database.getJobDao().getJobById(60011).getState());
    }
}
