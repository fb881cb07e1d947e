/*
 * Exercises the service that sends queued job states. Each test logs a driver in, starts route
 * 5001 on the device and queues states through queueState. It then starts the service through its
 * alarm or with the manual-sync intent that send builds. The pending count comes from the job
 * state DAO, and success is judged by the job records in the fake backend. The third test drives
 * the network check by swapping the active network in the connectivity shadow, and the two-minute
 * throttle by backdating the stored last-send time.
 */
package com.dravavel.fleettrack.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.JobState;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.receivers.AlarmReceiverSendJobStates;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

public class SendStoredJobStatesServiceTest extends AppTestSupport {

    /** A job's new state kept as pending, as JobsActivity.confirmJob stores it. */
    static void queueState(Job job, int status) {
        // Both date fields get the same API-formatted time and the coordinates are fixed. The row
        // is linked to the job by its server id and by its local _id, and saveState is false.
        String now = StringHelper.getApiDateTime(new Date());
        JobState state = new JobState().setdateTimeTimeStapupdate(now).setremitos(job.getremitos()).setJobId(job.getId())
                .setsaveState(false).setJobStatus(status).setLatitude(-34.60).setLongitude(-58.38).setdateTime(now);
        state.setJob_id(job.get_id());
        // The id that the DAO returns is written back, so the state object carries its row id
        // after insertion.
        state.setJobStateId(Database.getJobStateDAO().insertJobState(state));
    }

    private static int pendingStates() {
        // Reads the size of the pending list, so a state counts here until the service settles it.
        return Database.getJobStateDAO().getAllPendingJobs().getJobStates().size();
    }

    @Test
    public void pendingJobStatesAreSentInOrder() throws Exception {
        loginDriver();
        startRouteOnDevice(5001);
        List<Job> jobs = Database.getJobDao().getJobsByRouteId(5001);
        // Two jobs get different states, 9 and 8, so the assertions can tell which state reached
        // which job.
        queueState(jobs.get(0), 9);
        queueState(jobs.get(1), 8);
        // as BaseActivity.startRoute sets it up
        ResourcesHelper.setupAlarmSendJobStatesService(RuntimeEnvironment.getApplication());

        fireAlarm(AlarmReceiverSendJobStates.class);
        runStarted(SendStoredJobStatesService.class);

        waitFor(() -> pendingStates() == 0);
        // The first request the backend recorded carries the first job's id, so the states went
        // out in the order they were queued.
        JsonObject first = backend.jobStates().get(0).getAsJsonObject("jobState");
        assertEquals(jobs.get(0).getId().longValue(), first.get("jobId").getAsLong());
        assertEquals(9, backend.job(jobs.get(0).getId()).get("state").getAsInt());
        assertEquals(8, backend.job(jobs.get(1).getId()).get("state").getAsInt());
        // The success notification may be posted after the sends finish, so the test waits for it
        // instead of asserting at once.
        waitFor(() -> notificationTexts().contains(RuntimeEnvironment.getApplication().getString(R.string.jobs_syncro_ok)));
    }

    /** A state kept offline until after the route ended (BaseActivity.finalizeRoute). */
    @Test
    public void aStateLeftWhenTheRouteEndedReachesTheServer() throws Exception {
        loginDriver();
        startRouteOnDevice(5001);
        Job job = Database.getJobDao().getJobsByRouteId(5001).get(0);
        queueState(job, 9);
        // Removing the started-route key leaves the pending state with no route in progress, yet
        // the send must still reach the server.
        StorageHelper.getInstance().remove("STARTED_ROUTE");

        send(false);
        waitFor(() -> pendingStates() == 0);
        assertEquals(9, backend.job(job.getId()).get("state").getAsInt());
    }

    /** Sent from the jobs screen: needs the network; a forced send waits two minutes after the last one. */
    @Test
    public void aManualSendNeedsTheNetworkAndAForcedOneIsThrottled() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        loginDriver();
        startRouteOnDevice(5001);
        queueState(Database.getJobDao().getJobsByRouteId(5001).get(0), 9);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // With no active network, the manual send must show the no-internet toast and leave the
        // one pending state in place.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(false);
        assertEquals(app.getString(R.string.error_sync_status_no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pendingStates());

        // The saved NetworkInfo is restored, and the first forced send goes through and empties
        // the queue.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        send(true);
        waitFor(() -> pendingStates() == 0);
        queueState(Database.getJobDao().getJobsByRouteId(5001).get(1), 9);
        ShadowToast.reset();
        // A second forced send made right after the first is refused with the running toast, and
        // the newly queued state stays pending.
        send(true);
        assertEquals(app.getString(R.string.status_job_is_running), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pendingStates());

        // two minutes later
        StorageHelper.getInstance().putLongPreferences("KEY_LAST_SEND_STATUS_JOB", System.currentTimeMillis() - 121000);
        ShadowToast.reset();
        send(true);
        // No toast at all means the send was neither refused as too soon nor reported as offline.
        assertNull(ShadowToast.getTextOfLatestToast());
        waitFor(() -> pendingStates() == 0);
    }

    /** The intent JobsActivity.sendChangeStatus starts the service with. */
    private static void send(boolean forced) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendStoredJobStatesService.class);
        // The manual flag's value is its own key, and the forced flag is added only when forced is
        // true.
        intent.putExtra("KEY_MANUAL_SYNC_JOB_STATUS", "KEY_MANUAL_SYNC_JOB_STATUS");
        if (forced)
            intent.putExtra("KEY_MANUAL_FORCED_SYNC", "KEY_MANUAL_FORCED_SYNC");
        // The service is built, created and started directly. Idling the main looper then lets
        // toasts and posted work run before the caller asserts.
        Robolectric.buildService(SendStoredJobStatesService.class, intent).create().startCommand(0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
