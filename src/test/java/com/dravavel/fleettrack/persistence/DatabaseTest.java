/*
 * Stores one route and the jobs parsed from a route-detail answer through the app's DAOs before
 * each test, then checks what each table gives back. That covers the route, its jobs, notes and
 * lines, and delivered amounts written through the shown objects. It also covers the job-state
 * queue until a state is marked sent, the queue of route closures, an unprocessed position, and
 * jobs and routes surviving a Parcel round trip. The Database opened in setup serves the static
 * DAO accessors the tests call.
 */
package com.dravavel.fleettrack.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravavel.fleettrack.api.request.FinalizeRouteRequestParam;
import com.dravavel.fleettrack.api.request.PostPositionRequestParam;
import com.dravavel.fleettrack.api.response.RouteDetailResponse;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.JobState;
import com.dravavel.fleettrack.model.entity.Route;
import com.dravavel.fleettrack.model.entity.ShipmentDetail;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The Robolectric runner supplies the Android SQLite and Parcel classes these tests use.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * The route stored in setup; the closure test also removes the queued closure for route 501 by
     * this id.
     */
    private static final long ROUTE_ID = 501;

    // Routes/getRouteDetail as JobsActivity receives it. The first two lines' server ids (2, 1) are
    // the reverse of the local row ids they get (1, 2); the third has no server id and gets row 3,
    // the server id of the fourth.
    private static final String ROUTE_DETAIL = "{\"genericResponse\":{\"codigo\":200},\"route\":{\"jobs\":["
            + "{\"id\":1001,\"name\":\"Almacen Norte\",\"state\":0,\"order\":1,"
            + "\"location\":{\"latitude\":-34.6037,\"longitude\":-58.3816},"
            + "\"remitos\":[{\"id\":7001,\"codigoremito\":\"R-0001-123\",\"estado\":0,\"detalleremito\":["
            + "{\"id\":2,\"cantidad\":\"5\",\"cantidadentregada\":\"0\",\"descripcion\":\"Agua 2l\",\"codigoproducto\":\"AG2\"},"
            + "{\"id\":1,\"cantidad\":\"3\",\"cantidadentregada\":\"0\",\"descripcion\":\"Soda 1l\",\"codigoproducto\":\"SO1\"},"
            + "{\"cantidad\":\"2\",\"cantidadentregada\":\"0\",\"descripcion\":\"Hielo 2kg\",\"codigoproducto\":\"HI2\"},"
            + "{\"id\":3,\"cantidad\":\"6\",\"cantidadentregada\":\"0\",\"descripcion\":\"Vasos\",\"codigoproducto\":\"VA6\"}]}]},"
            + "{\"id\":1002,\"name\":\"Kiosco Sur\",\"state\":9,\"order\":2,\"remitos\":[]}]}}";

    /**
     * The same Job objects passed to insertJob, kept so tests read their local ids through get_id
     * and change their notes in place.
     */
    private List<Job> mJobs;

    @Before
    public void saveRouteWithJobs() {
        // The database is opened first, since every DAO call below goes through it.
        new Database(RuntimeEnvironment.getApplication()).open();

        // As RouteController.saveRoutes: a route not stored yet is inserted with the employee's ids.
        Route route = new Route();
        route.setId(ROUTE_ID);
        route.setCode("RUTA-501");
        route.setEmployeeId("7");
        route.setCompanyId("3");
        route.setPatente("AB123CD");
        route.setInterno("12");
        route.setDeliveriesNumber(2);
        route.setStatus(Route.STATUS_ACTIVE);
        route.setStartDateTime("2024-05-02T08:00:00");
        route.setPlaces("4");
        route.setfechahoradescarga("2024-05-02T18:00:00");
        // The route must be absent before the insert, as on the not-yet-stored path.
        assertNull(Database.getRouteDao().getRouteById(ROUTE_ID));
        Database.getRouteDao().insertRoute(route);

        // As RouteController.saveJobs: every job of the answer under the route id.
        mJobs = new Gson().fromJson(ROUTE_DETAIL, RouteDetailResponse.class).getRoute().getJobs();
        for (Job job : mJobs) {
            // Each job is inserted under ROUTE_ID; its notes and lines are read back through it
            // below.
            Database.jobDao.insertJob(job, ROUTE_ID);
        }
    }

    @Test
    public void routeJobsDeliveryNotesAndLinesAreReadBack() {
        Route route = Database.getRouteDao().getRouteById(ROUTE_ID);
        assertEquals("RUTA-501", route.getCode());
        assertEquals("AB123CD", route.getPatente());
        assertEquals("12", route.getInterno());
        assertEquals(2, (int) route.getDeliveriesNumber());
        assertEquals(Route.STATUS_ACTIVE, (int) route.getStatus());
        assertEquals("4", route.getPlaces());
        assertEquals("2024-05-02T18:00:00", route.getfechahoradescarga());

        List<Job> jobs = Database.getJobDao().getJobsByRouteId(ROUTE_ID);
        // Both jobs come back in insertion order: 1001 with its one note, then 1002 with none.
        assertEquals(2, jobs.size());
        Job job = jobs.get(0);
        assertEquals(1001L, (long) job.getId());
        assertEquals("Almacen Norte", job.getName());
        assertEquals(-58.3816, job.getLocation().getLongitude(), 1e-9);
        Shipments remito = job.getremitos().get(0);
        assertEquals(7001L, remito.getId());
        assertEquals("R-0001-123", remito.getcodigoremito());
        ShipmentDetail line = remito.getdetalleremito().get(0);
        // The first line read back has server id 2, so lines keep the order of the answer.
        assertEquals(2L, line.getId());
        assertEquals("5", line.getcantidad());
        assertEquals("AG2", line.getcodigoproducto());
        assertEquals(Job.STATE_PENDING, Job.selectProperState(job)); // its only note is pending
        assertTrue(jobs.get(1).getremitos().isEmpty());
    }

    @Test
    public void deliveredAmountsConfirmedOnTheShownJobLandOnTheirOwnLines() {
        // JobsActivity shows the very objects just saved; BaseActivity.saveConfirmBD writes the
        // confirmed amounts through them.
        Job shown = mJobs.get(0);
        Shipments remito = shown.getremitos().get(0);
        // 9 marks the note confirmed. The first three lines get delivered 4, 3 and 2, and the
        // fourth stays at 0.
        remito.setEstado(9);
        remito.getdetalleremito().get(0).setcantidadentregada("4");
        remito.getdetalleremito().get(1).setcantidadentregada("3");
        remito.getdetalleremito().get(2).setcantidadentregada("2");
        // Written under the job's local id from get_id, not its server id 1001.
        Database.getShipmentDAO().updateShipments(remito, shown.get_id());

        List<ShipmentDetail> lines = Database.getJobDao().getJobsByRouteId(ROUTE_ID).get(0)
                .getremitos().get(0).getdetalleremito();
        // The first two lines' server and local ids are crossed, so a write matched on the wrong
        // id would put 3 on the line with server id 2. Reading each line by position and id shows
        // 4 landed there.
        assertEquals(2L, lines.get(0).getId());
        assertEquals("5", lines.get(0).getcantidad());
        assertEquals("4", lines.get(0).getcantidadentregada());
        assertEquals(1L, lines.get(1).getId());
        assertEquals("3", lines.get(1).getcantidadentregada());
        // The line without a server id still gets its own amount.
        assertEquals("2", lines.get(2).getcantidadentregada());
    }

    @Test
    public void jobStateStaysPendingUntilMarkedSent() {
        // As JobsActivity.changeJobState: the state is stored as pending before it is sent.
        Job job = mJobs.get(0);
        // Each setter in the chain returns the JobState, so the state is built in one expression;
        // saveState false marks it unsent.
        JobState state = new JobState()
                .setdateTimeTimeStapupdate("2024-05-02T10:15:00")
                .setremitos(job.getremitos())
                .setJobId(job.getId())
                .setsaveState(false)
                .setJobStatus(Job.STATE_COMPLETED)
                .setLatitude(-34.6037)
                .setLongitude(-58.3816)
                .setMessageId(null)
                .setdateTime("2024-05-02T10:15:00");
        // Job_id holds the local row id and JobId the server id 1001; both are checked after
        // reading back.
        state.setJob_id(job.get_id());
        // insertJobState returns the new row id, kept so the queued copy can be matched to this
        // insert.
        state.setJobStateId(Database.getJobStateDAO().insertJobState(state));

        List<JobState> pending = Database.getJobStateDAO().getAllPendingJobs().getJobStates();
        assertEquals(1, pending.size());
        JobState queued = pending.get(0);
        assertEquals(state.getJobStateId(), queued.getJobStateId());
        assertEquals(1001L, (long) queued.getJobId());
        assertEquals(Job.STATE_COMPLETED, queued.getJobStatus());
        assertEquals("2024-05-02T10:15:00", queued.getdateTime());
        assertEquals("R-0001-123", queued.getremitos().get(0).getcodigoremito());
        // getJobStateByJob looks the state up by the local job id.
        JobState last = Database.getJobStateDAO().getJobStateByJob(job.get_id());
        assertEquals(job.get_id(), last.getJob_id());
        assertEquals(1001L, (long) last.getJobId());

        // As SendStoredJobStatesService after a 200 answer.
        queued.setsaveState(true);
        // setSaved stores the true flag, after which the state no longer appears among the pending
        // ones.
        Database.getJobStateDAO().setSaved(queued);
        assertTrue(Database.getJobStateDAO().getAllPendingJobs().getJobStates().isEmpty());
    }

    @Test
    public void routeClosureIsKeptUntilRemovedAfterSending() {
        // As BaseActivity when Routes/endRoute_V2 fails: the closure is queued.
        Database.pendingRouteDAO.addPendingRoute(closure("501"));
        Database.pendingRouteDAO.addPendingRoute(closure("502"));

        // The test expects the later closure first: 502 at index 0 and 501 at index 1.
        List<FinalizeRouteRequestParam> pending = Database.getPendingRouteDAO().fetchAllPendingRoutes();
        assertEquals(2, pending.size());
        FinalizeRouteRequestParam first = pending.get(1);
        assertEquals("501", first.getIdRuta());
        assertEquals("7", first.getIdEmpleado());
        assertEquals("12", first.getIdVehiculo());

        // As SyncDataService once route 501 was sent: only that one leaves the queue.
        Database.pendingRouteDAO.removePendingRoute(ROUTE_ID);
        pending = Database.getPendingRouteDAO().fetchAllPendingRoutes();
        assertEquals(1, pending.size());
        assertEquals("502", pending.get(0).getIdRuta());
    }

    @Test
    public void positionWithoutProcessTimeStaysPending() {
        PostPositionRequestParam position = new PostPositionRequestParam(-34.60, -58.38, "2024-05-02T10:15:00", 30, 0, 11, 120, "1.0");
        // addLocation returns the new row id, kept as the position's string id for the update.
        position.id = String.valueOf(Database.getLocationDAO().addLocation(position));
        // The update reports 0 changed rows, and the position still comes back among those not
        // processed.
        assertEquals(0, Database.getLocationDAO().updateLocation(position));
        assertEquals(1, Database.getLocationDAO().fetchNotProcessedLocations().size());
    }

    /** As the app hands jobs, notes and routes to its screens and services in Intents. */
    @Test
    public void jobsAndRoutesComeBackWholeThroughAParcel() {
        // as the server may send them: a job without order and state, a note without estado
        Job job = new Gson().fromJson("{\"id\":1003,\"name\":\"Deposito\",\"remitos\":[{\"id\":7003}]}", Job.class);
        Job jobCopy = parceled(job, Job.CREATOR);
        assertEquals(1003L, (long) jobCopy.getId());
        // A missing order and a missing note estado stay null across the parcel instead of turning
        // into 0.
        assertNull(jobCopy.getOrder());
        assertNull(jobCopy.getremitos().get(0).getEstado());

        Route route = new Route();
        route.setId(ROUTE_ID);
        route.setEmployeeId("7");
        route.setCompanyId("3");
        route.setEndDateTime("2024-05-02T17:30:00");
        route.setEndDateTimeProcess("2024-05-02T17:31:00");
        Route routeCopy = parceled(route, Route.CREATOR);
        assertEquals("7", routeCopy.getEmployeeId());
        assertEquals("3", routeCopy.getCompanyId());
        assertEquals("2024-05-02T17:30:00", routeCopy.getEndDateTime());
        assertEquals("2024-05-02T17:31:00", routeCopy.getEndDateTimeProcess());
        // The status was never set, so the copy's status string is NA.
        assertEquals("NA", routeCopy.getStatusString());
    }

    private static <T extends Parcelable> T parceled(T entity, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        entity.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; rewinding to 0 lets createFromParcel
        // read from the start.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    private FinalizeRouteRequestParam closure(String routeId) {
        // Every closure shares vehicle 12, employee 7, the same point and the parsed jobs; only
        // the route id differs.
        FinalizeRouteRequestParam closure = new FinalizeRouteRequestParam();
        closure.setIdRuta(routeId);
        closure.setIdVehiculo("12");
        closure.setIdEmpleado("7");
        closure.setLatitud(-34.6056657);
        closure.setLongitud(-58.3786301);
        closure.setJobs(mJobs);
        return closure;
    }
}
