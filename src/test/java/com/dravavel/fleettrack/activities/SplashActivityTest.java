/*
 * Drives SplashActivity under Robolectric through its start path. The GPS provider state is set on
 * the location shadow, the activity is built and its splash delay run, and any permission request
 * is answered by calling onRequestPermissionsResult directly. The version check is answered by the
 * backend, which is reseeded per case. Each case then reads what the splash started from the
 * application's started-activity queue, whose intents the helpers consume one at a time.
 */
package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.helper.StorageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** App start: permissions, GPS and the version check, then main (and login when nobody is logged in). */
public class SplashActivityTest extends AppTestSupport {

    /**
     * The Robolectric application whose shadow records started activities and granted permissions,
     * and which supplies the location manager for every helper here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The splash after its delay, its permission request (if any) answered with the given result. */
    private SplashActivity start(boolean gps, int permissionResult) {
        return start(new Intent(app, SplashActivity.class), gps, permissionResult);
    }

    private SplashActivity start(Intent launch, boolean gps, int permissionResult) {
        // The provider flag is set before the activity is built, so the splash sees the wanted GPS
        // state from its first check.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Runs 500 ms of main-looper time, which these cases rely on for the splash delay to pass
        // and for its permission request, if any, to be made.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request == null) // granted before
            return splash;
        // Every requested permission gets the same result, so a denial denies them all.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, permissionResult);
        // Granting on the application shadow as well keeps later permission checks consistent with
        // the granted callback.
        if (permissionResult == PackageManager.PERMISSION_GRANTED)
            shadowOf(app).grantPermissions(request.requestedPermissions);
        // Drops anything started before the answer, so nextStarted and the settings check see only
        // what the callback starts.
        shadowOf(app).clearNextStartedActivities();
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return splash;
    }

    /** The backend answering the version check from the given minimum and current versions. */
    private void versions(String minima, String actual) throws Exception {
        // Only the two fields of the seed's versiones object change. With minima 70 the installed
        // version falls short. With minima 60 and actual 70 it passes the minimum but is older
        // than actual.
        reseed(seed -> {
            seed.getAsJsonObject("versiones").addProperty("minima", minima);
            seed.getAsJsonObject("versiones").addProperty("actual", actual);
        });
    }

    private Intent nextStarted() throws Exception {
        // A start can come after the version call returns, so this waits for one to be recorded.
        // getNextStartedActivity then removes it, so two calls yield two successive starts.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startWithNobodyLoggedInOpensMainThenLogin() throws Exception {
        SplashActivity splash = start(true, PackageManager.PERMISSION_GRANTED);

        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        assertEquals("checkversion", backend.calls().get(0).get("path").getAsString());
        MainActivity main = openStarted(MainActivity.class).get();
        // With nobody logged in, main finishes at once and starts the login screen, which is read
        // as the next start.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void versionBelowTheMinimumForcesTheUpdate() throws Exception {
        versions("70", "70");
        SplashActivity splash = start(true, PackageManager.PERMISSION_GRANTED);

        AlertDialog dialog = shownDialog();
        assertEquals(app.getString(R.string.update_confirm), messageOf(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted before the store intent is read.
        shadowOf(getMainLooper()).idle();

        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newerVersionOffersAnUpdateUnlessToldNotToAsk() throws Exception {
        versions("60", "70");
        SplashActivity splash = start(true, PackageManager.PERMISSION_GRANTED);

        AlertDialog dialog = shownDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // "don't ask me again" ticked: straight on to main
        StorageHelper.getInstance().putBoolPreferences("KEY_DONT_ASK_ME_VERSION", true);
        // Clears the dialog from the first launch, so the null check sees only dialogs from the
        // second.
        ShadowDialog.reset();
        start(true, PackageManager.PERMISSION_GRANTED);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void routeExtrasReachMainWithOrWithoutTheVersionCheck() throws Exception {
        Intent update = new Intent(app, SplashActivity.class).putExtra("KEY_UPDATE_ROUTE", "5001");
        start(update, true, PackageManager.PERMISSION_GRANTED);
        // The update-route extra passes from the splash intent to the started main intent
        // unchanged.
        assertEquals("5001", nextStarted().getStringExtra("KEY_UPDATE_ROUTE"));

        // Service.WS_URL is static, so the unreachable base address holds for every call after
        // this line in the test.
        Service.WS_URL = "http://127.0.0.1:9/api/"; // the check cannot reach the server
        start(new Intent(app, SplashActivity.class).putExtra("KEY_START_ROUTE", "5002"), true, PackageManager.PERMISSION_GRANTED);
        assertEquals("5002", nextStarted().getStringExtra("KEY_START_ROUTE"));
    }

    @Test
    public void deniedPermissionsOrLocationCloseTheApp() throws Exception {
        SplashActivity splash = start(true, PackageManager.PERMISSION_DENIED);
        // Denying every permission shows the settings hint toast and finishes the splash.
        assertEquals(app.getString(R.string.settings_permissions), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());

        // GPS off: the location settings are opened; coming back without it closes the app
        splash = start(false, PackageManager.PERMISSION_GRANTED);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertFalse(splash.isFinishing());
        // Returns from settings with RESULT_CANCELED while GPS is still off, so the splash closes
        // with the enable-location toast.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.should_location_enable), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // Neither launch in this test reached the version check, since both stopped before it.
        assertTrue(backend.calls().isEmpty());
    }
}
