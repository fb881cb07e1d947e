package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.daimajia.swipe.SwipeLayout;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.model.controller.AppController;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.services.SendStoredJobStatesService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The job list of the started route (route 5001 of the seed: jobs 60011 to 60014).
 */
@Config(qualifiers = "h1200dp") // room for every job row
public class JobListTest extends RouteTestSupport {

    private static String name(JobsActivity jobs, int position) {
        shadowOf(getMainLooper()).idle();
        return ((TextView) row(jobs, position).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void theStartedRoutesJobsLoadFromTheServerFirstAndFromTheDatabaseAfterwards() throws Exception {
        JobsActivity jobs = openStartedRoute().get();

        assertEquals("COD. RUTA: R-5001", ((TextView) jobs.findViewById(R.id.tvTitleCodigo)).getText().toString());
        assertEquals(4, rows(jobs));
        assertEquals("J-60011 | Carga en deposito", name(jobs, 0));
        assertEquals(4, Database.getJobDao().getJobsByRouteId(5001).size());
        assertEquals(2, Database.logisticStateDao.getLogisticStatesByJob(60012).size());
        assertEquals(1, calls("routes/getroutedetail"));

        JobsActivity again = Robolectric.buildActivity(JobsActivity.class).setup().get();
        waitFor(() -> row(again, 3) != null);
        assertEquals("J-60014 | Kiosco Rivadavia", name(again, 3));
        assertEquals(1, calls("routes/getroutedetail"));
    }

    @Test
    public void searchByTextAndFilterByStateNarrowTheList() throws Exception {
        // job 60013 was delivered before the driver opened the list
        backOffice("Routes/SendRouteState", "{routeId: 5001, vehiculoId: '11', jobStates: [{jobId: 60013, jobStatus: 9}]}");
        JobsActivity jobs = openStartedRoute().get();

        // the number of job 60012 is in its code and in its delivery note's code: one row
        ((TextView) jobs.findViewById(R.id.edtSearch)).setText("60012");
        waitFor(() -> rows(jobs) != 4);
        assertEquals(1, rows(jobs));
        assertEquals("J-60012 | Farmacia Santa Fe", name(jobs, 0));
        assertEquals("60012", StorageHelper.getInstance().getPreferences("KEY_LAST_JOB_SEARCH"));
        ((TextView) jobs.findViewById(R.id.edtSearch)).setText("");
        waitFor(() -> rows(jobs) == 4);

        jobs.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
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

        jobs.findViewById(R.id.imgCloseFilters).performClick();
        waitFor(() -> rows(jobs) == 4);
        assertEquals(View.GONE, jobs.findViewById(R.id.relativeFilters).getVisibility());
    }

    /** The user slides the row open at the edge and taps the button shown there. */
    private static void swipeAndTap(JobsActivity jobs, int position, SwipeLayout.DragEdge edge, int button) {
        SwipeLayout row = (SwipeLayout) row(jobs, position);
        row.open(edge);
        row.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** In the cause picker shown: checks the cause, writes the observation, presses Send. */
    private static void pickCause(JobsActivity jobs, String cause, String observation) {
        DialogFragment picker = (DialogFragment) jobs.getSupportFragmentManager().getFragments().get(0);
        View view = picker.getView();
        ViewGroup causes = view.findViewById(R.id.container);
        for (int i = 0; i < causes.getChildCount(); i++) {
            View causeRow = causes.getChildAt(i);
            if (((TextView) causeRow.findViewById(R.id.tvReason)).getText().toString().equals(cause))
                causeRow.findViewById(R.id.cbReason).performClick();
        }
        ((TextView) view.findViewById(R.id.etObservation)).setText(observation);
        view.findViewById(R.id.btSend).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the job-state service the list started until its queue is sent: the states the backend got. */
    private List<JsonObject> sendQueuedStates(int count) throws Exception {
        runService(SendStoredJobStatesService.class);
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

        swipeAndTap(jobs, 1, SwipeLayout.DragEdge.Left, R.id.confirmButton);
        pickCause(jobs, "Entregado a un tercero", "Recibio el encargado");

        Job job = Database.getJobDao().getJobById(60012);
        assertEquals(9, (int) job.getState());
        assertEquals("10", job.getremitos().get(0).getdetalleremito().get(0).getcantidadentregada());
        assertEquals(1, Database.getJobStateDAO().getAllPendingJobs().getJobStates().size());

        JsonObject state = sendQueuedStates(1).get(0);
        assertEquals(60012, state.get("jobId").getAsLong());
        assertEquals(9, state.get("jobStatus").getAsInt());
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
    public void longPressSelectsJobsAndOneConfirmationConfirmsThemAll() throws Exception {
        JobsActivity jobs = openStartedRoute().get();
        waitFor(() -> AppController.getInstance().getMessages() != null);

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

        sendQueuedStates(2);
        assertEquals(9, backend.job(60012).get("state").getAsInt());
        assertEquals(9, backend.job(60013).get("state").getAsInt());
    }
}
