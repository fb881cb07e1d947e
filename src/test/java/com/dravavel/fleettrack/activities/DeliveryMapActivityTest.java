/*
 * Checks the drawer's deliveries map with native graphics, so marker bitmaps can be compared pixel
 * by pixel. The first test starts route 5001, rewrites three job states in the database, stops the
 * job list and brings the main screen back before opening the map from the drawer. The second
 * opens the same drawer item with no started route and expects a toast and no activity.
 */
package com.dravavel.fleettrack.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.persistence.Database;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The deliveries map of the drawer: the started route's jobs as markers coloured by their state.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeliveryMapActivityTest extends RouteTestSupport {

    /**
     * Reads the job, sets its state and writes it back through the DAO, so the map finds the new
     * state in the database.
     */
    private static void setState(long jobId, int state) {
        Job job = Database.getJobDao().getJobById(jobId);
        job.setState(state);
        Database.getJobDao().updateJobState(job);
    }

    @Test
    public void theStartedRoutesJobsAreShownColouredByState() throws Exception {
        openStartedRoute();
        // as the job list leaves them: delivered, rejected, partly delivered, pending
        setState(60011, 9);
        setState(60012, 8);
        setState(60013, 7);
        // The job list is stopped and the main screen restarted, so the drawer item is chosen with
        // the main screen in front.
        mJobs.pause().stop();
        mMain.restart().resume();

        mMain.get().onNavigationItemSelected(new RoboMenuItem(R.id.nav_deliveries_map));
        DeliveryMapActivity map = openStarted(DeliveryMapActivity.class).get();

        List<Marker> markers = markers(map);
        assertEquals(4, markers.size());
        // Expected in marker order: delivered green, rejected red, partly delivered violet,
        // pending orange, matching the states just written.
        int[] colours = {R.drawable.map_marker_green, R.drawable.map_marker_red, R.drawable.map_marker_violet, R.drawable.map_marker_orange};
        double[] latitudes = {-34.645, -34.588, -34.562, -34.619};
        String[] titles = {"Retiro de mercaderia en deposito", "Entrega de medicamentos", "Entrega de bebidas y limpieza", "Entrega de golosinas"};
        for (int i = 0; i < 4; i++) {
            assertEquals(latitudes[i], markers.get(i).getPosition().latitude, 1e-6);
            assertEquals(titles[i], markers.get(i).getTitle());
            // Compares the marker's bitmap with the one icon builds from the expected drawable.
            assertTrue("marker " + i, markers.get(i).getIconBitmap().sameAs(icon(colours[i])));
        }
    }

    @Test
    public void withoutAStartedRouteThereIsNothingToShow() throws Exception {
        loginDriver();
        MainActivity main = openMain().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_deliveries_map));
        assertEquals(main.getString(R.string.empty_route_or_jobs), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
