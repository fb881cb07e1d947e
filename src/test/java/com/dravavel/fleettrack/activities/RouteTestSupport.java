package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * What the route screens' tests share: the main screen, a tap on a route, the job list of the
 * started route and a job opened from it; the back office acting on the backend stand-in; the
 * app's dialogs, pickers and menus answered; and the markers the map stand-in holds.
 */
public abstract class RouteTestSupport extends AppTestSupport {

    protected ActivityController<MainActivity> mMain;
    protected ActivityController<JobsActivity> mJobs;


    /** The back office: a POST straight to the backend stand-in (path under /api/). */
    protected void backOffice(String path, String json) throws IOException {
        Request request = new Request.Builder().url(backend.url() + path)
                .post(RequestBody.create(json, MediaType.parse("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    /** How many times the app called the backend path (lower case, without /api/). */
    protected int calls(String path) {
        int calls = 0;
        for (JsonObject call : backend.calls())
            if (call.get("path").getAsString().equals(path))
                calls++;
        return calls;
    }

    /** The main screen of the logged-in driver, once its route list is shown. */
    protected ActivityController<MainActivity> openMain() throws Exception {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView routes = mMain.get().findViewById(R.id.recyclerRoutes);
        waitFor(() -> routes.getAdapter() != null && routes.findViewHolderForAdapterPosition(0) != null);
        return mMain;
    }

    protected static void tapRoute(MainActivity main, int position) {
        RecyclerView routes = main.findViewById(R.id.recyclerRoutes);
        routes.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.linearContainer).performClick();
    }

    private NetworkInfo mNetwork;

    /** The device loses its connection. */
    protected void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetwork = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The connection goOffline took away comes back. */
    protected void goOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(mNetwork);
    }

    /** Location allowed and the GPS on, as tracking needs them. */
    protected static void allowLocation() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * The driver logged in starts route 5001 from the main screen; its job list, opened as
     * Android would, once the jobs are shown.
     */
    protected ActivityController<JobsActivity> openStartedRoute() throws Exception {
        loginDriver();
        ActivityController<MainActivity> main = openMain();
        tapRoute(main.get(), 0);
        waitFor(() -> "5001".equals(StorageHelper.getInstance().getPreferences("STARTED_ROUTE")));
        main.pause().stop();
        mJobs = openStarted(JobsActivity.class);
        waitFor(() -> row(mJobs.get(), 0) != null);
        return mJobs;
    }

    protected static View row(JobsActivity jobs, int position) {
        RecyclerView list = jobs.findViewById(R.id.recyclerJobs);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected static int rows(JobsActivity jobs) {
        RecyclerView list = jobs.findViewById(R.id.recyclerJobs);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount(); // none before the jobs load
    }

    /** The next started activity's class name, or null. */
    protected static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    protected static void assertNextStarted(Class<?> type) {
        assertEquals(type.getName(), nextStarted());
    }

    /** Whether a service of the type was started since the last look (all started ones are read). */
    protected static boolean serviceStarted(Class<?> type) {
        boolean started = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            started |= intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
        return started;
    }

    /** The message of the dialog shown last, or null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the alert dialog shown last. */
    protected static void pressDialogButton(int which) {
        press(ShadowDialog.getLatestDialog(), which);
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the alert dialog. */
    protected static void press(Dialog dialog, int which) {
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the service of the type the app started last (other started services are passed over). */
    protected static <T extends Service> T runService(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()))
                return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** The options menu as the action bar holds it. */
    protected static Menu optionsMenu(Activity activity) {
        shadowOf(getMainLooper()).idle();
        Toolbar bar = activity.getWindow().getDecorView().findViewById(R.id.action_bar);
        return bar.getMenu();
    }

    /** The user picks the item of the options menu. */
    protected static void chooseMenuItem(Activity activity, int id) {
        assertTrue(optionsMenu(activity).performIdentifierAction(id, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** The user slides the row open at the edge and taps the button shown there. */
    protected static void swipeAndTap(JobsActivity jobs, int position, SwipeLayout.DragEdge edge, int button) {
        SwipeLayout row = (SwipeLayout) row(jobs, position);
        row.open(edge);
        row.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** In the cause picker shown: checks the cause, writes the observation, presses Send. */
    protected static void pickCause(JobsActivity jobs, String cause, String observation) {
        DialogFragment picker = (DialogFragment) jobs.getSupportFragmentManager().getFragments().get(0);
        View view = picker.getView();
        ViewGroup causes = view.findViewById(R.id.container);
        for (int i = 0; i < causes.getChildCount(); i++) {
            View causeRow = causes.getChildAt(i);
            if (((TextView) causeRow.findViewById(R.id.tvReason)).getText().toString().equals(cause))
                causeRow.findViewById(R.id.cbReason).performClick();
        }
        ((TextView) view.findViewById(R.id.etObservation)).setText(observation);
        view.findViewById(R.id.btSend).performClick();
        shadowOf(getMainLooper()).idle();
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
    protected static void duration(String hours, String minutes) throws Exception {
        AlertDialog dialog = shownDialog();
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
