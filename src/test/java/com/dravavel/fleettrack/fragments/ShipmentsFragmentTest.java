/*
 * Opens the second job's detail on its delivery-note tab and checks both listed notes. Confirming
 * the first stores estado 9 with its line's delivered amount filled in, and rejecting the second
 * stores estado 8 with zero delivered. Tapping a card opens the note's detail screen with the job
 * and note as parcel extras.
 */
package com.dravavel.fleettrack.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.JobDetailActivity;
import com.dravavel.fleettrack.activities.RouteTestSupport;
import com.dravavel.fleettrack.activities.ShipmentDetailsActivity;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.persistence.Database;

import org.junit.Test;

import java.util.List;

/**
 * The REMITO tab of a job's detail: the job's delivery notes, each confirmed or rejected whole, or
 * opened to its lines.
 */
public class ShipmentsFragmentTest extends RouteTestSupport {

    @Test
    public void notesAreListedConfirmedRejectedAndOpened() throws Exception {
        openStartedRoute();
        JobDetailActivity detail = openJob(2).get(); // Supermercado Cabildo: two notes
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        RecyclerView notes = detail.findViewById(R.id.recyclerShipments);
        // Waits until the second note's row exists, so both holders can be read.
        waitFor(() -> notes.findViewHolderForAdapterPosition(1) != null);
        View first = notes.findViewHolderForAdapterPosition(0).itemView;
        View second = notes.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("0001-00060013", ((TextView) first.findViewById(R.id.tvShipmentCode)).getText().toString());
        assertEquals("0001-00060014", ((TextView) second.findViewById(R.id.tvShipmentCode)).getText().toString());

        first.findViewById(R.id.ivConfirm).performClick();
        second.findViewById(R.id.ivReject).performClick();

        // Both changes are read back from the database through the job, so they must be stored and
        // not only shown.
        List<Shipments> stored = Database.getJobDao().getJobById(60013).getremitos();
        assertEquals(9, (int) stored.get(0).getEstado());
        assertEquals("15", stored.get(0).getdetalleremito().get(0).getcantidadentregada());
        assertEquals(8, (int) stored.get(1).getEstado());
        assertEquals("0", stored.get(1).getdetalleremito().get(0).getcantidadentregada());

        // a tap opens the note's lines, with its job
        waitFor(() -> notes.findViewHolderForAdapterPosition(0) != null);
        notes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardShipment).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShipmentDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The two extras carry job 60013 and its first note, 90013.
        assertEquals(60013, (long) opened.<Job>getParcelableExtra("SELECTED_JOB").getId());
        assertEquals(90013, opened.<Shipments>getParcelableExtra("SELECTED_SHIPMENT").getId());
    }
}
