/*
 * Exercises the logistic-states list in a job's detail. A tap on the first open state stamps a
 * local start time and sends a START change. A second tap stamps the end, sends END, and the row
 * then shows its times. Two more cases check that an answer arriving after the detail is destroyed
 * is still written to the database, and that a row recycled by scrolling is bound to its own
 * state.
 */
package com.dravavel.fleettrack.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.JobDetailActivity;
import com.dravavel.fleettrack.activities.RouteTestSupport;
import com.dravavel.fleettrack.model.entity.LogisticState;
import com.dravavel.fleettrack.persistence.Database;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The ESTADOS tab of a job's detail: a logistic state is started, then finished, stamped locally
 * and sent to the platform.
 */
public class LogisticStateFragmentTest extends RouteTestSupport {

    @Test
    public void aTapStartsTheFirstStateAndTheNextEndsIt() throws Exception {
        openStartedRoute();
        JobDetailActivity detail = openJob(1).get(); // En camino, En cliente
        RecyclerView states = detail.findViewById(R.id.recyclerLogisticStates);
        // Job 60012 comes with two states, and only the row at position 0 takes taps.
        assertEquals(2, states.getAdapter().getItemCount());
        View first = states.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("En camino", ((TextView) first.findViewById(R.id.txtDescripcion)).getText().toString());
        // only the first state is open to taps
        assertFalse(states.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtDescripcion).isEnabled());

        first.findViewById(R.id.txtDescripcion).performClick();
        // The tap writes the start time at once, before any answer arrives; the end stays null.
        LogisticState started = Database.getLogisticStateDao().getLogisticStatesByJob(60012).get(0);
        assertNotNull(started.getStartTime());
        assertNull(started.getEndTime());
        // Waits for the backend to hold one change and for row 0 to be laid out again, so the
        // second tap is made on a holder fetched after the refresh.
        waitFor(() -> backend.logisticStateChanges().size() == 1 && states.findViewHolderForAdapterPosition(0) != null);

        states.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtDescripcion).performClick();
        LogisticState ended = Database.getLogisticStateDao().getLogisticStatesByJob(60012).get(0);
        assertNotNull(ended.getEndTime());
        waitFor(() -> backend.logisticStateChanges().size() == 2 && states.findViewHolderForAdapterPosition(0) != null);

        List<JsonObject> sent = backend.logisticStateChanges();
        assertEquals("START", sent.get(0).get("accion").getAsString());
        assertEquals("END", sent.get(1).get("accion").getAsString());
        for (JsonObject change : sent) {
            assertEquals(60012, change.get("idEntrega").getAsLong());
            assertEquals(1, change.get("idEstadoLogistico").getAsInt());
        }
        // The backend's copy of the job also holds the end time of its first state.
        assertNotNull(backend.job(60012).getAsJsonArray("estadosLogisticos").get(0).getAsJsonObject().get("endTime"));

        // a finished state shows its times instead of the action
        View row = states.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.imgAction).getVisibility());
        // Index 11 skips the ten-character date and its separating space, so an end time stored as
        // date then time shows as the time of day followed by HS.
        assertEquals(ended.getEndTime().substring(11) + " HS", ((TextView) row.findViewById(R.id.txtHasta)).getText().toString());
    }

    /** The platform's processing time stored for the first state of job 60012 (the DAO does not read it). */
    private static String firstStartProcessed() {
        // The database is opened read-only under the app's database name. The try block closes
        // both cursor and database, and a missing row or a null column both yield null.
        String path = RuntimeEnvironment.getApplication().getDatabasePath(Database.DATABASE_NAME).getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.rawQuery("SELECT start_time_process FROM FT_LOGISTIC_STATES WHERE job_id = 60012 AND id = 1", null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Test
    public void aStateTappedAsTheDriverLeavesIsStampedWhenTheServerAnswers() throws Exception {
        openStartedRoute();
        ActivityController<JobDetailActivity> detail = openJob(1);
        RecyclerView states = detail.get().findViewById(R.id.recyclerLogisticStates);
        // the server answers once the driver has left the job
        backend.holdingAnswers(() -> {
            states.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtDescripcion).performClick();
            // The tap and the full teardown both happen while answers are held, so the answer is
            // handled only after the detail is gone.
            detail.pause().stop().destroy();
        });
        // Passes once the processing time reaches the stored row, showing the late answer is not
        // dropped with the screen.
        waitFor(() -> firstStartProcessed() != null);
    }

    @Test
    @Config(qualifiers = "h220dp") // room for one state row
    public void aRowScrolledBackShowsItsOwnStateAndTakesTaps() throws Exception {
        openStartedRoute();
        // the job has six more states, already done
        for (int id = 3; id <= 8; id++) {
            LogisticState done = new LogisticState();
            // Ids 3 to 8 follow the two states the job already has. Id 3, for example, gets a
            // start at 10:03:00 and an end at 10:13:00.
            done.id = id;
            done.jobId = "60012";
            done.descripcion = "Paso " + id;
            done.startTime = "2025-06-02 10:0" + id + ":00";
            done.endTime = "2025-06-02 10:1" + id + ":00";
            Database.getLogisticStateDao().addLogisticState(done);
        }
        RecyclerView states = openJob(1).get().findViewById(R.id.recyclerLogisticStates);
        // Twenty steps of 40 px down and then up move the list far past the first row and back, so
        // the first row is bound again into a recycled view.
        for (int step = 0; step < 20; step++)
            states.scrollBy(0, 40);
        for (int step = 0; step < 20; step++)
            states.scrollBy(0, -40);

        View first = row(states, 0);
        assertEquals("En camino", ((TextView) first.findViewById(R.id.txtDescripcion)).getText().toString());
        // The action icon must be visible, not left hidden by a finished row once bound into the
        // same view.
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgAction).getVisibility());
        first.findViewById(R.id.txtDescripcion).performClick();
        assertNotNull(Database.getLogisticStateDao().getLogisticStatesByJob(60012).get(0).getStartTime());
    }
}
