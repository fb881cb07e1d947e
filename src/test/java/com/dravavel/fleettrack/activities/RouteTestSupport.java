package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the route screens' tests start from: the driver logged in on the main screen, route 5001
 * started from its list (the backend's routes and then the route's jobs stored as the app stores
 * them), a job opened from the job list; the app's dialogs and pickers answered; and the markers
 * the map stand-in holds.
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

    protected static View row(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The date, then the time picker shown answered. */
    protected static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The stop duration asked when a stop is checked: hours and minutes typed, accepted. */
    protected static void duration(String hours, String minutes) {
        AlertDialog dialog = latestAlert();
        field(dialog.getWindow().getDecorView(), "HORAS").setText(hours);
        field(dialog.getWindow().getDecorView(), "MINUTOS").setText(minutes);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    private static EditText field(View view, String hint) {
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint())))
            return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The marker image the app makes of that drawable (compare with sameAs in NATIVE graphics). */
    protected static Bitmap icon(int drawable) {
        return new Marker(new MarkerOptions().position(new LatLng(0, 0)).icon(ResourcesHelper.bitmapDescriptorFromVector(
                RuntimeEnvironment.getApplication(), drawable))).getIconBitmap();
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
