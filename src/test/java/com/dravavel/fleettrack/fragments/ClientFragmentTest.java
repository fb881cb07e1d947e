/*
 * Opens a job's detail on a started route through the inherited route helpers and checks the
 * client tab against the stored job. It covers every client field, and the underlined phone
 * number, which asks before dialling or calling depending on CALL_PHONE. It also covers the reset
 * button, which returns a delivered job to state 0, queues that change for sending, starts the
 * sender service and hands the changed job back in the result.
 */
package com.dravavel.fleettrack.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.JobDetailActivity;
import com.dravavel.fleettrack.activities.RouteTestSupport;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.JobState;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.services.SendStoredJobStatesService;

import org.junit.Test;

import java.util.List;

/**
 * The CLIENTE tab of a job's detail: the client's data, a call to the client, and putting a job
 * back to pending.
 */
public class ClientFragmentTest extends RouteTestSupport {

    /**
     * Reads a view's text as a String. The id must name a TextView on that screen or the cast
     * fails.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheClientAndCallsAfterConfirming() throws Exception {
        openStartedRoute();
        JobDetailActivity detail = openJob(1).get();

        assertEquals("J-60012", text(detail, R.id.tvClientValue));
        assertEquals("Farmacia Santa Fe", text(detail, R.id.tvNameValue));
        assertEquals("Av. Santa Fe 3400, CABA", text(detail, R.id.tvAddressValue));
        // The time window shows the stored start and end joined by " a ".
        assertEquals("2025-06-02T09:00:00 a 2025-06-02T12:00:00", text(detail, R.id.tvTimeValue));
        assertEquals("Lunes a viernes", text(detail, R.id.tvDeliveryDaysValue));
        assertEquals("12", text(detail, R.id.tvQuantityValue));
        // Weight, value and volume show as Java's double text, so 35 reads as 35.0.
        assertEquals("35.0", text(detail, R.id.tvWeightValue));
        assertEquals("18500.0", text(detail, R.id.tvValueValue));
        assertEquals("0.4", text(detail, R.id.tvVolumeValue));
        // a pending job has nothing to reset
        assertEquals(View.GONE, detail.findViewById(R.id.fabReset).getVisibility());

        TextView phone = detail.findViewById(R.id.tvTelephoneValue);
        assertEquals("1148330001", phone.getText().toString());
        // Exactly one underline span runs across the ten digits of the number.
        assertEquals(1, ((Spanned) phone.getText()).getSpans(0, 10, UnderlineSpan.class).length);
        // without the call permission the dialler opens with the number; with it, the call is made
        phone.performClick();
        AlertDialog dialog = shownDialog();
        assertEquals(detail.getString(R.string.call_confirmation), messageOf(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        // getNextStartedActivity removes the intent it returns, so the call after the grant reads
        // only the new start.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:1148330001", call.getDataString());

        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        phone.performClick();
        press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CALL, shadowOf(detail).getNextStartedActivity().getAction());
    }

    @Test
    public void resetPutsADeliveredJobBackToPendingAndQueuesTheChange() throws Exception {
        openStartedRoute();
        // delivered from the list, as JobsActivity's confirmation leaves it
        Job delivered = Database.getJobDao().getJobById(60012);
        // 9 is the delivered state, shown as ENTREGADO. updateJob stores it before the detail
        // opens, so the reset button is shown, unlike for a pending job.
        delivered.setState(9);
        Database.getJobDao().updateJob(delivered, null);
        JobDetailActivity detail = openJob(1).get();
        assertEquals("ENTREGADO", text(detail, R.id.tvState));

        detail.findViewById(R.id.fabReset).performClick();

        Job job = Database.getJobDao().getJobById(60012);
        // Resetting stores state 0, which the detail then shows as PENDIENTE.
        assertEquals(0, (int) job.getState());
        // the same form the job list stamps (StringHelper.now())
        assertTrue(job.getStateDateTime(), job.getStateDateTime().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        List<JobState> pending = Database.getJobStateDAO().getAllPendingJobs().getJobStates();
        // Exactly one JobState waits in the unsent queue, carrying the server job id and the new
        // status.
        assertEquals(1, pending.size());
        assertEquals(60012, (long) pending.get(0).getJobId());
        assertEquals(0, pending.get(0).getJobStatus());
        assertEquals(SendStoredJobStatesService.class.getName(),
                shadowOf(detail).getNextStartedService().getComponent().getClassName());

        assertEquals("PENDIENTE", text(detail, R.id.tvState));
        // The caller receives RESULT_OK with the reset job as a parcel under KEY_JOB_CHANGED, and
        // the detail finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Job changed = shadowOf(detail).getResultIntent().getParcelableExtra("KEY_JOB_CHANGED");
        assertEquals(60012, (long) changed.getId());
        assertEquals(0, (int) changed.getState());
        assertTrue(detail.isFinishing());
    }
}
