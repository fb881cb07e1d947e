/*
 * Checks the sync service, which sends several kinds of offline data: positions, alerts, pending
 * job states and route closures. Data is written straight into the DAOs, and the service is
 * started through its alarm or directly. The test then waits until every pending table is empty
 * before reading what the fake backend received. The service must stop itself after sending and,
 * when started again with nothing left, cancel its own alarm. The job-state helper is reused from
 * SendStoredJobStatesServiceTest.
 */
package com.dravavel.fleettrack.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.api.request.FinalizeRouteRequestParam;
import com.dravavel.fleettrack.api.request.PostPositionRequestParam;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.TipoAlerta;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.receivers.AlarmReceiverSync;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class SyncDataServiceTest extends AppTestSupport {

    @Test
    public void dataKeptOfflineReachesTheServer() throws Exception {
        loginDriver();
        startRouteOnDevice(5001);
        SendStoredJobStatesServiceTest.queueState(Database.getJobDao().getJobsByRouteId(5001).get(0), 9);
        // a position (TrackerService), an alert (BaseActivity.buildAlert) and route 5002 finalized
        // without connection (BaseActivity.finalizeRoute)
        Database.getLocationDAO().addLocation(new PostPositionRequestParam(-34.61, -58.39, StringHelper.now(), 40, 0, 11, 90, "1.0"));
        Alerta alert = new Alerta();
        alert.apiTravelId = "5001";
        alert.fechaHora = StringHelper.now();
        alert.appId = 7;
        // The alert type id 22 is what the backend check later reads back.
        alert.tipoAlerta = new TipoAlerta(22);
        alert.texto = "Fin de tramo";
        Database.alertDAO.addAlert(alert);
        // The closure is for route 5002, which was never started on the device.
        FinalizeRouteRequestParam closure = new FinalizeRouteRequestParam();
        closure.setIdRuta("5002");
        closure.setIdVehiculo("11");
        closure.setIdEmpleado("1");
        Database.pendingRouteDAO.addPendingRoute(closure);
        // as StopTrackingService and DrivingTimeService set it up
        ResourcesHelper.setupAlarmSyncService(RuntimeEnvironment.getApplication());

        fireAlarm(AlarmReceiverSync.class);
        ServiceController<SyncDataService> sync = runStarted(SyncDataService.class);

        // All four tables are checked in one wait, since the sends may finish in any order.
        waitFor(() -> Database.getLocationDAO().fetchNotProcessedLocations().isEmpty()
                && Database.alertDAO.fetchNotProcessedAlertsCount() == 0
                && Database.getJobStateDAO().getAllPendingJobs().getJobStates().isEmpty()
                && Database.pendingRouteDAO.fetchAllPendingRoutes().isEmpty());
        assertEquals(1, backend.positions().size());
        assertEquals(22, backend.alerts().get(0).getAsJsonObject("tipoAlerta").get("id").getAsInt());
        // The check reads job 60011 by id, so it relies on that being the server id of route
        // 5001's first job, whose state was queued above.
        assertEquals(9, backend.job(60011).get("state").getAsInt());
        // A route closure must leave the backend route with status 9.
        assertEquals(9, backend.route(5002).get("status").getAsInt());
        // isStoppedBySelf shows that the service stopped itself after the round of sends.
        assertTrue(shadowOf(sync.get()).isStoppedBySelf());

        // nothing left: the next run ends the alarm
        fireAlarm(AlarmReceiverSync.class);
        runStarted(SyncDataService.class);
        assertFalse(scheduledAlarms().contains(AlarmReceiverSync.class.getName()));
    }

    /** A state kept offline until after the route ended; the next start, with nothing left, ends the alarm. */
    @Test
    public void aStateLeftWhenTheRouteEndedReachesTheServer() throws Exception {
        loginDriver();
        startRouteOnDevice(5001);
        Job job = Database.getJobDao().getJobsByRouteId(5001).get(0);
        SendStoredJobStatesServiceTest.queueState(job, 9);
        // as BaseActivity.finalizeRoute leaves it
        StorageHelper.getInstance().remove("STARTED_ROUTE");

        // The service is started with no alarm, and its controller is kept so the same instance
        // can be started a second time.
        ServiceController<SyncDataService> sync = Robolectric.buildService(SyncDataService.class).create().startCommand(0, 1);
        waitFor(() -> Database.getJobStateDAO().getAllPendingJobs().getJobStates().isEmpty());
        assertEquals(9, backend.job(job.getId()).get("state").getAsInt());

        // The alarm is scheduled only now, so the second start, with an empty queue, must cancel
        // it. Start id 2 marks it as a second start of the same service.
        ResourcesHelper.setupAlarmSyncService(RuntimeEnvironment.getApplication());
        sync.startCommand(0, 2);
        assertFalse(scheduledAlarms().contains(AlarmReceiverSync.class.getName()));
    }

    /** The closure of a route the device no longer keeps. */
    @Test
    public void aClosureOfARouteNotStoredIsSentAndSettled() throws Exception {
        loginDriver();
        FinalizeRouteRequestParam closure = new FinalizeRouteRequestParam();
        closure.setIdRuta("5002");
        closure.setIdVehiculo("11");
        closure.setIdEmpleado("1");
        Database.pendingRouteDAO.addPendingRoute(closure);

        // No route is started here, so the closure is sent even though the device keeps no record
        // of route 5002.
        Robolectric.buildService(SyncDataService.class).create().startCommand(0, 1);
        waitFor(() -> Database.pendingRouteDAO.fetchAllPendingRoutes().isEmpty());
        assertEquals(9, backend.route(5002).get("status").getAsInt());
    }
}
