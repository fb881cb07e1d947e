/*
 * Exercises MainActivity's list of the logged-in driver's routes: the rows it shows, what a tap, a
 * pull to refresh, launch extras and a broadcast do to routes 5001 and 5002. Results are read from
 * the STARTED_ROUTE and FINALIZED_ROUTE preferences, the route status in the Database, the
 * backend's route status and how often the app called each backend path. Back-office calls change
 * the server between the app's requests, so that a test can check how the list and its taps react.
 */
package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.receivers.AlarmReceiverSendJobStates;
import com.dravavel.fleettrack.services.TrackerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The driver's routes on the main screen and what a tap on one does.
 */
public class RouteListTest extends RouteTestSupport {

    /**
     * The row must have a view holder at that position, that is, it must be laid out; otherwise
     * the lookup yields null.
     */
    private static String code(MainActivity main, int position) {
        RecyclerView routes = main.findViewById(R.id.recyclerRoutes);
        return ((TextView) routes.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvCodigoRuta)).getText().toString();
    }

    private static int routes(MainActivity main) {
        // Counts the adapter's items, including rows not laid out.
        return ((RecyclerView) main.findViewById(R.id.recyclerRoutes)).getAdapter().getItemCount();
    }

    @Test
    public void mainListsTheDriversRoutesFromTheServer() throws Exception {
        loginDriver();
        MainActivity main = openMain().get();

        // Two routes in server order, 5001 then 5002, with 5001 stored locally at status 0 before
        // any start.
        assertEquals(2, routes(main));
        assertEquals("R-5001", code(main, 0));
        assertEquals("R-5002", code(main, 1));
        assertEquals(View.GONE, main.findViewById(R.id.relativeNoRoutes).getVisibility());
        assertEquals(0, (int) Database.getRouteDao().getRouteById(5001).getStatus());
    }

    @Test
    public void tapOnARouteStartsItOnTheServerAndOpensItsJobsWithTracking() throws Exception {
        loginDriver();
        StorageHelper.getInstance().putBoolPreferences("KEY_HABILITA_TRACK", true);
        allowLocation();
        ActivityController<MainActivity> main = openMain();

        // Tapping row 0 starts 5001: status 1 on the server and locally, and the alarm for sending
        // job states is scheduled.
        tapRoute(main.get(), 0);
        waitFor(() -> "5001".equals(StorageHelper.getInstance().getPreferences("STARTED_ROUTE")));
        assertEquals(1, backend.route(5001).get("status").getAsInt());
        assertEquals(1, (int) Database.getRouteDao().getRouteById(5001).getStatus());
        assertTrue(scheduledAlarms().contains(AlarmReceiverSendJobStates.class.getName()));

        // The main screen is paused and stopped before the job list opens, as when a new activity
        // covers it.
        main.pause().stop();
        openStarted(JobsActivity.class);
        waitFor(() -> "ON_TRAVEL".equals(StorageHelper.getInstance().getPreferences("ON_TRAVEL")));
        // serviceStarted reads every started service intent, so a later check sees only newer
        // ones.
        assertTrue(serviceStarted(TrackerService.class));
    }

    @Test
    @Config(qualifiers = "h300dp") // two route rows at a time
    public void scrolledRowsOfRoutesNotStartedAreNotHighlighted() throws Exception {
        loginDriver();
        // The back office starts 5001 and creates six more routes, giving eight rows.
        backOffice("Routes/startRouteSinImei", "{idRuta: '5001', idEmpleado: '1', idVehiculo: '11'}");
        for (int i = 0; i < 6; i++)
            backOffice("Routes/createRoute", "{hdr: {}, empleadoId: 1, vehiculoId: 11, entregas: [{codigo: 'E-811', descripcion: 'Farmacia Palermo',"
                    + " referenciaGeografica: {latitude: '-34.5880', longitude: '-58.4300', descripcion: 'Av. Santa Fe 3400'}}]}");
        RecyclerView list = openMain().get().findViewById(R.id.recyclerRoutes);
        assertEquals(8, list.getAdapter().getItemCount());
        // The started route's row is the only one expected to have a background.
        assertNotNull(row(list, 0).findViewById(R.id.lyDatosRuta).getBackground()); // started: Activo

        // Forty scrolls of 40 px, 1600 px in all, with every laid-out row past position 0 checked
        // after each scroll for a null background.
        for (int step = 0; step < 40; step++) {
            list.scrollBy(0, 40);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (list.getChildAdapterPosition(row) > 0)
                    assertNull(row.findViewById(R.id.lyDatosRuta).getBackground());
            }
        }
    }

    /** What the user's pull on the list does: SwipeRefreshLayout calls its refresh listener. */
    private static void pullToRefresh(MainActivity main) throws Exception {
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh_layout);
        // The listener has no public getter, so it is read from the private field mListener by
        // reflection; a rename of that field in the library breaks this helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    @Test
    public void offlineTheStoredRoutesShowAndRoutesClosedOnTheServerLeaveTheList() throws Exception {
        loginDriver();
        openMain();

        // offline: the routes stored for the employee, without asking the server
        int calls = calls("routes/patentev2");
        goOffline();
        MainActivity main = openMain().get();
        assertEquals(2, routes(main));
        assertEquals(calls, calls("routes/patentev2"));
        goOnline();

        // After the back office ends 5002, a refresh leaves one row; ending 5001 as well shows the
        // no-routes view and hides the list.
        backOffice("Routes/endRoute_V2", "{idRuta: 5002}");
        pullToRefresh(main);
        waitFor(() -> routes(main) == 1);
        assertEquals("R-5001", code(main, 0));

        backOffice("Routes/endRoute_V2", "{idRuta: 5001}");
        pullToRefresh(main);
        waitFor(() -> main.findViewById(R.id.relativeNoRoutes).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.recyclerRoutes).getVisibility());
    }

    @Test
    public void aRouteStartedElsewhereIsRefusedAndATapWithARouteStartedOpensItsJobs() throws Exception {
        loginDriver();
        // 5001 is started on the server by the back office, so a tap on it must show the
        // already-started dialog, store no STARTED_ROUTE and open nothing.
        backOffice("Routes/startRouteSinImei", "{idRuta: '5001', idEmpleado: '1', idVehiculo: '11'}");
        ActivityController<MainActivity> main = openMain();

        tapRoute(main.get(), 0);
        String alreadyStarted = main.get().getString(R.string.start_route_already_started);
        waitFor(() -> alreadyStarted.equals(dialogMessage()));
        assertEquals("", StorageHelper.getInstance().getPreferences("STARTED_ROUTE"));
        assertNull(nextStarted());

        // 5002 is free, so this tap starts it and opens its job list.
        tapRoute(main.get(), 1);
        waitFor(() -> "5002".equals(StorageHelper.getInstance().getPreferences("STARTED_ROUTE")));
        assertNextStarted(JobsActivity.class);

        // with route 5002 started, a tap on 5001 opens the job list and starts nothing
        int starts = calls("routes/startroutesinimei");
        tapRoute(main.get(), 0);
        assertNextStarted(JobsActivity.class);
        assertEquals(starts, calls("routes/startroutesinimei"));
        assertEquals("5002", StorageHelper.getInstance().getPreferences("STARTED_ROUTE"));
    }

    /**
     * Builds MainActivity with one string extra and runs it through setup.
     */
    private static MainActivity launchMain(String extra, String value) {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(extra, value);
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void launchExtrasStartTheRouteShowARejectionOnItsJobsAndEndTheRoute() throws Exception {
        loginDriver();
        openMain();

        // KEY_START_ROUTE starts the route as a tap would: status 1 on the server and the job list
        // opened.
        launchMain("KEY_START_ROUTE", "5001");
        waitFor(() -> "5001".equals(StorageHelper.getInstance().getPreferences("STARTED_ROUTE")));
        assertEquals(1, backend.route(5001).get("status").getAsInt());
        assertNextStarted(JobsActivity.class);

        // A rejection push with its message; the message is expected in a dialog on the job list
        // after two seconds of looper time.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("PUSH_ACTION", "REJECT_NOTIFICATION").putExtra("PUSH_MESSAGE", "J-60012 -> Respuesta con rechazo");
        Robolectric.buildActivity(MainActivity.class, push).setup();
        JobsActivity jobs = openStarted(JobsActivity.class).get();
        waitFor(() -> row(jobs, 0) != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("J-60012 -> Respuesta con rechazo", dialogMessage());

        // KEY_END_ROUTE ends the route: status 9 on the server and locally, and FINALIZED_ROUTE
        // set.
        launchMain("KEY_END_ROUTE", "5001");
        waitFor(() -> backend.route(5001).get("status").getAsInt() == 9);
        assertEquals("5001", StorageHelper.getInstance().getPreferences("FINALIZED_ROUTE"));
        assertEquals(9, (int) Database.getRouteDao().getRouteById(5001).getStatus());
    }

    @Test
    public void aPushedMessageWithoutItsActionOpensMain() throws Exception {
        loginDriver();
        openMain();
        // A message without PUSH_ACTION leaves the main screen open.
        assertFalse(launchMain("PUSH_MESSAGE", "Aviso del despacho").isFinishing());
    }

    @Test
    public void theEndOfAnotherRouteLeavesTheStartedOneOpen() throws Exception {
        loginDriver();
        startRouteOnDevice(5001);
        openMain();

        // pushed while the app is open, and as a launch extra
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("KEY_UPDATE_ROUTE")
                .putExtra("PUSH_ACTION", "END_ROUTE").putExtra("KEY_ROUTE", "5002"));
        // Idling the main looper delivers the broadcast to the receivers registered by the open
        // screen.
        shadowOf(getMainLooper()).idle();
        // An END_ROUTE for 5002, whether broadcast or given as a launch extra, leaves 5001 as the
        // started route.
        assertEquals("5001", StorageHelper.getInstance().getPreferences("STARTED_ROUTE"));
        launchMain("KEY_END_ROUTE", "5002");
        assertEquals("5001", StorageHelper.getInstance().getPreferences("STARTED_ROUTE"));
    }
}
