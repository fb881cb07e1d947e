package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the route screens' tests start from: the driver logged in on the main screen, route 5001
 * started from its list (the backend's routes and then the route's jobs stored as the app stores
 * them), a job opened from the job list; and the markers the map stand-in holds.
 */
public abstract class RouteTestSupport extends AppTestSupport {

    protected ActivityController<MainActivity> mMain;
    protected ActivityController<JobsActivity> mJobs;

    /** The main screen with the driver's routes listed. */
    protected MainActivity openMain() throws Exception {
        loginDriver();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView routes = mMain.get().findViewById(R.id.recyclerRoutes);
        waitFor(() -> routes.getAdapter() != null && routes.findViewHolderForAdapterPosition(0) != null);
        return mMain.get();
    }

    /** Route 5001 (the first row) tapped on the main screen: started, its job list open with the 4 jobs. */
    protected JobsActivity startRoute() throws Exception {
        RecyclerView routes = openMain().findViewById(R.id.recyclerRoutes);
        routes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linearContainer).performClick();
        waitFor(() -> shadowOf(mMain.get()).peekNextStartedActivity() != null);
        mMain.pause().stop();
        mJobs = openStarted(JobsActivity.class);
        RecyclerView jobs = mJobs.get().findViewById(R.id.recyclerJobs);
        waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getItemCount() == 4);
        return mJobs.get();
    }

    /** The job at that row of the started route's list tapped: its detail open. */
    protected ActivityController<JobDetailActivity> openJob(int position) {
        RecyclerView jobs = mJobs.get().findViewById(R.id.recyclerJobs);
        jobs.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        jobs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.swipe).performClick();
        mJobs.pause().stop();
        return openStarted(JobDetailActivity.class);
    }

    /** The dialog shown last (DialogHelper's are androidx AlertDialogs). */
    protected static AlertDialog latestAlert() {
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A button of the dialog pressed (AlertDialog hands the click on through the main looper). */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The markers on the screen's map (the stand-in keeps them in GoogleMap.mMarkers). */
    @SuppressWarnings("unchecked")
    protected static List<Marker> markers(FragmentActivity screen) throws Exception {
        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
        List<GoogleMap> map = new ArrayList<>();
        fragment.getMapAsync(map::add);
        waitFor(() -> !map.isEmpty());
        Field markers = GoogleMap.class.getDeclaredField("mMarkers");
        markers.setAccessible(true);
        return new ArrayList<>((List<Marker>) markers.get(map.get(0)));
    }
}
