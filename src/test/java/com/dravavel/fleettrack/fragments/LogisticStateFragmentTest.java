package com.dravavel.fleettrack.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
        assertEquals(2, states.getAdapter().getItemCount());
        View first = states.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("En camino", ((TextView) first.findViewById(R.id.txtDescripcion)).getText().toString());
        // only the first state is open to taps
        assertFalse(states.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtDescripcion).isEnabled());

        first.findViewById(R.id.txtDescripcion).performClick();
        LogisticState started = Database.getLogisticStateDao().getLogisticStatesByJob(60012).get(0);
        assertNotNull(started.getStartTime());
        assertNull(started.getEndTime());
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
        assertNotNull(backend.job(60012).getAsJsonArray("estadosLogisticos").get(0).getAsJsonObject().get("endTime"));

        // a finished state shows its times instead of the action
        View row = states.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.imgAction).getVisibility());
        assertEquals(ended.getEndTime().substring(11) + " HS", ((TextView) row.findViewById(R.id.txtHasta)).getText().toString());
    }
}
