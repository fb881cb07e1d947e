/*
 * Drives the job list of started route 5001 on a tall screen so every row is laid out. It covers
 * loading from the server and then the database, the offline GPS banner, search and state filter,
 * and swipe confirm or reject with a cause. It also covers multi-select, the detail and scanner
 * results, scanned orders added to the route, and the cloud icon that sends queued states. A
 * confirmation or rejection is written to the job at once and queued. sendQueuedStates runs the
 * sending service and waits until the backend holds the expected count and the queue is empty, so
 * tests check both the local job and what the backend received.
 */
package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.adapter.JobAdapter;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.model.controller.AppController;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.services.SendStoredJobStatesService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The job list of the started route (route 5001 of the seed: jobs 60011 to 60014).
 */
@Config(qualifiers = "h1200dp") // room for every job row
public class JobListTest extends RouteTestSupport {

    /**
     * Idles the main looper first so any pending rebind is done before the row's name is read.
     */
    private static String name(JobsActivity jobs, int position) {
        shadowOf(getMainLooper()).idle();
        return ((TextView) row(jobs, position).findViewById(R.id.name)).getText().toString();
    }

    private static String order(JobsActivity jobs, int position) {
        return ((TextView) row(jobs, position).findViewById(R.id.order)).getText().toString();
    }

    @Test
    public void theStartedRoutesJobsLoadFromTheServerFirstAndFromTheDatabaseAfterwards() throws Exception {
        JobsActivity jobs = openStartedRoute().get();

        assertEquals("COD. RUTA: R-5001", ((TextView) jobs.findViewById(R.id.tvTitleCodigo)).getText().toString());
        // The first opening shows four rows and stores four jobs and their logistic states, all
        // from a single route-detail call.
        assertEquals(4, rows(jobs));
        assertEquals("J-60011 | Carga en deposito", name(jobs, 0));
        assertEquals("1. Retiro de mercaderia en deposito", order(jobs, 0));
        assertEquals(4, Database.getJobDao().getJobsByRouteId(5001).size());
        assertEquals(2, Database.logisticStateDao.getLogisticStatesByJob(60012).size());
        assertEquals(1, calls("routes/getroutedetail"));

        // A second opening takes the jobs from the database, so the call count stays at one.
        JobsActivity again = Robolectric.buildActivity(JobsActivity.class).setup().get();
        waitFor(() -> row(again, 3) != null);
        assertEquals("J-60014 | Kiosco Rivadavia", name(again, 3));
        assertEquals(1, calls("routes/getroutedetail"));
    }

    @Test
    public void openedOfflineWithTheGpsOffTheListSaysTheAutomaticTripIsOff() throws Exception {
        openStartedRoute();
        Application.isAutoTrackingChecked = false; // once per process: as at a new start
        goOffline();
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        // Idles five seconds of looper time so posted work has run before the banner is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        ViewGroup container = jobs.findViewById(R.id.relative_jobs_container);
        // The banner is the container's last child. Its second child holds the texts, and the
        // first of those is the title.
        ViewGroup texts = (ViewGroup) ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(1);
        assertEquals(jobs.getString(R.string.check_automatic_trip_err_title), ((TextView) texts.getChildAt(0)).getText().toString());
    }

    @Test
    public void searchByTextAndFilterByStateNarrowTheList() throws Exception {
        // job 60013 was delivered before the driver opened the list
        backOffice("Routes/SendRouteState", "{routeId: 5001, vehiculoId: '11', jobStates: [{jobId: 60013, jobStatus: 9}]}");
        JobsActivity jobs = openStartedRoute().get();

        // the number of job 60012 is in its code and in its delivery note's code: one row
        ((TextView) jobs.findViewById(R.id.edtSearch)).setText("60012");
        // Waits for the count to leave 4, then exactly one row must remain; the search text is
        // also kept as a preference.
        waitFor(() -> rows(jobs) != 4);
        assertEquals(1, rows(jobs));
        assertEquals("J-60012 | Farmacia Santa Fe", name(jobs, 0));
        assertEquals("60012", StorageHelper.getInstance().getPreferences("KEY_LAST_JOB_SEARCH"));
        // a search that finds nothing hides the list; the next one that finds a job shows it
        ((TextView) jobs.findViewById(R.id.edtSearch)).setText("ninguno");
        waitFor(() -> rows(jobs) == 0);
        ((TextView) jobs.findViewById(R.id.edtSearch)).setText("farmacia");
        waitFor(() -> rows(jobs) == 1);
        assertEquals(View.VISIBLE, jobs.findViewById(R.id.recyclerJobs).getVisibility());
        // the second row now shows a job without the comment of the one it showed before
        ((TextView) jobs.findViewById(R.id.edtSearch)).setText("caba");
        waitFor(() -> rows(jobs) == 3);
        assertEquals("J-60013 | Supermercado Cabildo", name(jobs, 1));
        assertEquals(View.GONE, row(jobs, 1).findViewById(R.id.imgComment).getVisibility());
        ((TextView) jobs.findViewById(R.id.edtSearch)).setText("");
        waitFor(() -> rows(jobs) == 4);

        chooseMenuItem(jobs, R.id.action_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.chkTodos)).setChecked(false);
        ((CheckBox) filter.findViewById(R.id.chkCompletado)).setChecked(true);
        filter.findViewById(R.id.txtAceptar).performClick();
        assertEquals(1, rows(jobs));
        assertEquals("J-60013 | Supermercado Cabildo", name(jobs, 0));
        assertEquals("9", StorageHelper.getInstance().getPreferences("KEY_LAST_JOB_FILTER"));
        assertEquals(View.VISIBLE, jobs.findViewById(R.id.relativeFilters).getVisibility());

        // the filter stays for the next opening of the list
        JobsActivity again = Robolectric.buildActivity(JobsActivity.class).setup().get();
        assertEquals(1, rows(again));

        // Closing the filter strip brings back all four rows and hides the strip.
        jobs.findViewById(R.id.imgCloseFilters).performClick();
        waitFor(() -> rows(jobs) == 4);
        assertEquals(View.GONE, jobs.findViewById(R.id.relativeFilters).getVisibility());
    }

    /** Runs the job-state service the list started until its queue is sent: the states the backend got. */
    private List<JsonObject> sendQueuedStates(int count) throws Exception {
        runService(SendStoredJobStatesService.class);
        // Finishes only when the backend holds exactly count states and the local pending queue is
        // empty. Each record's jobState object is returned in the backend's order.
        waitFor(() -> backend.jobStates().size() == count && Database.getJobStateDAO().getAllPendingJobs().getJobStates().isEmpty());
        List<JsonObject> states = new ArrayList<>();
        for (JsonObject record : backend.jobStates())
            states.add(record.getAsJsonObject("jobState"));
        return states;
    }

    @Test
    public void confirmingAJobWithACauseQueuesItsStateAndTheServiceSendsIt() throws Exception {
        JobsActivity jobs = openStartedRoute().get();
        waitFor(() -> AppController.getInstance().getMessages() != null);

        // Row 1 is job 60012; swiping it left shows the confirm button.
        swipeAndTap(jobs, 1, SwipeLayout.DragEdge.Left, R.id.confirmButton);
        pickCause(jobs, "Entregado a un tercero", "Recibio el encargado");

        // Confirming sets state 9 at once and fills the delivery-note line's delivered quantity,
        // here 10, before anything is sent; one state is queued.
        Job job = Database.getJobDao().getJobById(60012);
        assertEquals(9, (int) job.getState());
        assertEquals("10", job.getremitos().get(0).getdetalleremito().get(0).getcantidadentregada());
        assertEquals(1, Database.getJobStateDAO().getAllPendingJobs().getJobStates().size());

        JsonObject state = sendQueuedStates(1).get(0);
        assertEquals(60012, state.get("jobId").getAsLong());
        assertEquals(9, state.get("jobStatus").getAsInt());
        // The chosen cause travels as messageId 6060 and the note as observacion. Afterwards the
        // backend's job holds the same state and quantity.
        assertEquals(6060, state.get("messageId").getAsInt());
        assertEquals("Recibio el encargado", state.get("observacion").getAsString());
        assertEquals(9, backend.job(60012).get("state").getAsInt());
        assertEquals("10", backend.job(60012).getAsJsonArray("remitos").get(0).getAsJsonObject()
                .getAsJsonArray("detalleremito").get(0).getAsJsonObject().get("cantidadentregada").getAsString());
    }

    @Test
    public void rejectingAJobWithACauseAndObservationSendsStateEightWithTheCauseCode() throws Exception {
        JobsActivity jobs = openStartedRoute().get();
        waitFor(() -> AppController.getInstance().getMessages() != null);

        // Row 3 is 60014; swiping it right shows reject. The rejected job's delivered quantity
        // becomes 0 and its cause goes as 6054.
        swipeAndTap(jobs, 3, SwipeLayout.DragEdge.Right, R.id.rejectButton);
        pickCause(jobs, "Local cerrado", "Cerrado al mediodia");

        Job job = Database.getJobDao().getJobById(60014);
        assertEquals(8, (int) job.getState());
        assertEquals("0", job.getremitos().get(0).getdetalleremito().get(0).getcantidadentregada());

        JsonObject state = sendQueuedStates(1).get(0);
        assertEquals(60014, state.get("jobId").getAsLong());
        assertEquals(8, state.get("jobStatus").getAsInt());
        assertEquals(6054, state.get("messageId").getAsInt());
        assertEquals("Cerrado al mediodia", state.get("observacion").getAsString());
        assertEquals(8, backend.job(60014).get("state").getAsInt());
    }

    @Test
    public void aRejectedJobIsConfirmedBySwipingItTheOtherWay() throws Exception {
        JobsActivity jobs = openStartedRoute().get();
        waitFor(() -> AppController.getInstance().getMessages() != null);
        swipeAndTap(jobs, 3, SwipeLayout.DragEdge.Right, R.id.rejectButton);
        pickCause(jobs, "Local cerrado", "");

        // the driver slides the row to the right and taps the confirm button it shows at the left
        SwipeLayout row = (SwipeLayout) row(jobs, 3);
        row.open(SwipeLayout.DragEdge.Left);
        View button = row.findViewWithTag("bottomConfirm").findViewById(R.id.confirmButton);
        // The button's centre is computed in the row's coordinates, half its width added to its
        // left. The down and up are sent to the row itself, so the swipe layout routes the tap.
        float x = button.getLeft() + button.getWidth() / 2f;
        float y = row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
        pickCause(jobs, "Entregado a un tercero", "");

        // Confirming the rejected job moves it from 8 to 9.
        assertEquals(9, (int) Database.getJobDao().getJobById(60014).getState());
    }

    @Test
    public void aCausePickerOpenWhenTheListIsRecreatedClosesWithIt() throws Exception {
        JobsActivity jobs = openStartedRoute().get();
        waitFor(() -> AppController.getInstance().getMessages() != null);

        // the screen turns with the picker open: the picker comes back without its job
        swipeAndTap(jobs, 3, SwipeLayout.DragEdge.Right, R.id.rejectButton);
        JobsActivity turned = mJobs.recreate().get();
        shadowOf(getMainLooper()).idle();
        // No fragment left means the picker was dismissed rather than restored without its job.
        assertTrue(turned.getSupportFragmentManager().getFragments().isEmpty());

        waitFor(() -> row(turned, 1) != null);
        // The same holds for the confirm picker opened on row 1.
        swipeAndTap(turned, 1, SwipeLayout.DragEdge.Left, R.id.confirmButton);
        JobsActivity again = mJobs.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(again.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void aRejectionCancelledOnADeliveredJobKeepsItsDeliveredQuantities() throws Exception {
        JobsActivity jobs = openStartedRoute().get();
        waitFor(() -> AppController.getInstance().getMessages() != null);
        swipeAndTap(jobs, 1, SwipeLayout.DragEdge.Left, R.id.confirmButton);
        pickCause(jobs, "Entregado a un tercero", "");

        swipeAndTap(jobs, 1, SwipeLayout.DragEdge.Right, R.id.rejectButton);
        ((DialogFragment) jobs.getSupportFragmentManager().getFragments().get(0)).getView().findViewById(R.id.btCancel).performClick();
        shadowOf(getMainLooper()).idle();

        Job shown = ((JobAdapter) ((RecyclerView) jobs.findViewById(R.id.recyclerJobs)).getAdapter()).getDataSet().get(1);
        assertEquals("10", shown.getremitos().get(0).getdetalleremito().get(0).getcantidadentregada());
    }

    @Test
    public void withoutConfirmationCausesAJobIsConfirmedRightAfterTheScanWarning() throws Exception {
        StorageHelper.getInstance().putBoolPreferences("advertencia.escaneo.remitos", true);
        JobsActivity jobs = openStartedRoute().get();
        waitFor(() -> AppController.getInstance().getMessages() != null);
        // the platform's causes are rejection causes only
        StorageHelper.getInstance().putPreferences("KEY_REJECT_MESSAGES", "[{type: 0, code: '6051', description: 'Cliente ausente'}]");

        // Row 2 is 60013. With the scan warning on, the dialog asks first, and its positive button
        // confirms without a picker, since there is no confirm cause; messageId is then 0.
        swipeAndTap(jobs, 2, SwipeLayout.DragEdge.Left, R.id.confirmButton);
        assertEquals(jobs.getString(R.string.confirm_job_without_scan), dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(jobs.getSupportFragmentManager().getFragments().isEmpty());

        assertEquals(9, (int) Database.getJobDao().getJobById(60013).getState());
        JsonObject state = sendQueuedStates(1).get(0);
        assertEquals(60013, state.get("jobId").getAsLong());
        assertEquals(9, state.get("jobStatus").getAsInt());
        assertEquals(0, state.get("messageId").getAsInt()); // no cause
    }

    @Test
    public void longPressSelectsJobsAndOneConfirmationConfirmsThemAll() throws Exception {
        JobsActivity jobs = openStartedRoute().get();
        waitFor(() -> AppController.getInstance().getMessages() != null);

        // A long press opens the row menu, and its third item turns on selection. The tap on row 2
        // adds 60013, and the swipe on row 1 confirms both selected jobs with one cause, leaving
        // 60011 and 60014 at 0.
        row(jobs, 1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // "Seleccionar entregas"
        shadowOf(getMainLooper()).idle();
        row(jobs, 2).performClick();
        shadowOf(getMainLooper()).idle();
        swipeAndTap(jobs, 1, SwipeLayout.DragEdge.Left, R.id.confirmButton);
        pickCause(jobs, "Cliente acepta parcialmente", "");

        assertEquals(0, (int) Database.getJobDao().getJobById(60011).getState());
        assertEquals(9, (int) Database.getJobDao().getJobById(60012).getState());
        assertEquals(9, (int) Database.getJobDao().getJobById(60013).getState());
        assertEquals(0, (int) Database.getJobDao().getJobById(60014).getState());

        // Two states are queued, one per selected job.
        sendQueuedStates(2);
        assertEquals(9, backend.job(60012).get("state").getAsInt());
        assertEquals(9, backend.job(60013).get("state").getAsInt());
    }

    /**
     * Reads a row's state colour after idling, so the rebind has run.
     */
    private static int stateColor(JobsActivity jobs, int position) {
        shadowOf(getMainLooper()).idle();
        return ((ColorDrawable) row(jobs, position).findViewById(R.id.state).getBackground()).getColor();
    }

    @Test
    public void aTapOnARowOpensTheJobDetailAndTheJobItHandsBackReplacesTheRow() throws Exception {
        JobsActivity jobs = openStartedRoute().get();

        row(jobs, 1).performClick();
        // The detail opens for result with request code 101, with the job id saved as
        // SELECTED_JOB.
        ShadowActivity.IntentForResult detail = shadowOf(jobs).getNextStartedActivityForResult();
        assertEquals(JobDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(101, detail.requestCode);
        assertEquals("60012", StorageHelper.getInstance().getPreferences("SELECTED_JOB"));

        // the detail screen delivered the job and hands it back changed
        Job delivered = Database.getJobDao().getJobById(60012);
        delivered.setState(9);
        // The job handed back under KEY_JOB_CHANGED replaces row 1, which turns to the ok colour,
        // while row 2 stays pending.
        shadowOf(jobs).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_JOB_CHANGED", delivered));
        assertEquals(jobs.getColor(R.color.state_ok), stateColor(jobs, 1));
        assertEquals(jobs.getColor(R.color.state_pending), stateColor(jobs, 2));
    }

    /** fabScan opens the scanner, which hands back the order code. */
    private static void scanOrder(JobsActivity jobs, String code) {
        jobs.findViewById(R.id.fabScan).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(jobs).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // The scanner's answer comes back in the qrcode extra.
        shadowOf(jobs).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("qrcode", code));
    }

    @Test
    public void anOrderScannedFromTheListIsAddedToTheRouteOnceAndKeptInTheDatabase() throws Exception {
        // With this flag on, the fab menu shows the scan button.
        StorageHelper.getInstance().putBoolPreferences("crea.ruta.por.scan.pedido", true);
        JobsActivity jobs = openStartedRoute().get();

        jobs.findViewById(R.id.fabMenu).performClick();
        assertEquals(View.VISIBLE, jobs.findViewById(R.id.fabScan).getVisibility());
        scanOrder(jobs, "PED-1001");
        // The scanned order becomes the fifth job, numbered 5, in the list, the local database and
        // the backend's route.
        waitFor(() -> rows(jobs) == 5);
        assertEquals("J-PED-1001 | Pedido Villa Urquiza", name(jobs, 4));
        assertEquals("5. Entrega de verduras", order(jobs, 4));
        assertEquals(5, Database.getJobDao().getJobsByRouteId(5001).size());
        assertEquals(5, backend.route(5001).getAsJsonArray("jobs").size());

        // the second time the server refuses the order already on the route
        scanOrder(jobs, "PED-1001");
        waitFor(() -> "El pedido ya esta asignado a la ruta 5001".equals(ShadowToast.getTextOfLatestToast()));
        // The refused order adds nothing to the list or the database.
        assertEquals(5, rows(jobs));
        assertEquals(5, Database.getJobDao().getJobsByRouteId(5001).size());
    }

    @Test
    public void aStateQueuedOfflineIsSentWhenTheCloudIsTapped() throws Exception {
        JobsActivity jobs = openStartedRoute().get();
        waitFor(() -> AppController.getInstance().getMessages() != null);
        jobs.findViewById(R.id.imgRefreshStatus).performClick();
        // With nothing queued, tapping the cloud only says so.
        assertEquals("Sin cambios de estado pendientes de envío.", ShadowToast.getTextOfLatestToast());

        goOffline();
        swipeAndTap(jobs, 0, SwipeLayout.DragEdge.Left, R.id.confirmButton);
        pickCause(jobs, "Entregado a un tercero", "");
        // Offline, the service keeps the state queued, shows the no-internet toast and turns the
        // cloud red.
        runService(SendStoredJobStatesService.class);
        assertEquals(jobs.getString(R.string.error_sync_status_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_cloud_red, shadowOf(((ImageView) jobs.findViewById(R.id.imgRefreshStatus)).getDrawable()).getCreatedFromResId());

        goOnline();
        jobs.findViewById(R.id.imgRefreshStatus).performClick();
        sendQueuedStates(1);
        // One of four jobs sent gives 25.00%, and the cloud turns green.
        waitFor(() -> status(jobs).startsWith("Enviados 1 de 1 / Total 4 (25.00%)"));
        assertEquals(R.drawable.ic_cloud_green, shadowOf(((ImageView) jobs.findViewById(R.id.imgRefreshStatus)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aGoToOnARouteWithoutJobsIsPassedOver() throws Exception {
        // The seed's second route gets an empty job list before login. With 5002 started, the
        // no-jobs panel shows.
        reseed(seed -> seed.getAsJsonArray("rutas").get(1).getAsJsonObject().add("jobs", new JsonArray()));
        loginDriver();
        StorageHelper.getInstance().putPreferences("STARTED_ROUTE", "5002");
        JobsActivity jobs = Robolectric.buildActivity(JobsActivity.class).setup().get();
        waitFor(() -> jobs.findViewById(R.id.relativeNoJobs).getVisibility() == View.VISIBLE);

        // A go-to broadcast naming job 60021 finds no row in the empty list, and the screen stays
        // open.
        jobs.sendBroadcast(new Intent("ACTION_JOB").putExtra("KEY_CURRENT_JOB", "60021"));
        shadowOf(getMainLooper()).idle();
        assertFalse(jobs.isFinishing());
    }

    private static String status(JobsActivity jobs) {
        return ((TextView) jobs.findViewById(R.id.txtStatus)).getText().toString();
    }
}
