/*
 * Robolectric tests of SettingsActivity opened the way a driver reaches it, from the main screen's
 * drawer. They check that the profile shows the logged driver's email, company and vehicle, and
 * that ProfileEditActivity trims the edited name and writes it to the backend, the local user and
 * the reopened settings. They also cover the version popup, the Play Store intent, and the sync
 * screen counting a locally stored alert that SyncDataService then sends.
 */
package com.dravavel.fleettrack.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.model.entity.TipoAlerta;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.services.SyncDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Settings: the profile, editing the name, version info, the store, and the sync screen. */
public class SettingsActivityTest extends AppTestSupport {

    /**
     * The application whose started activities and popup windows the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Settings as the driver opens it from the main screen's drawer. */
    private SettingsActivity openSettings() {
        loginDriver();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops whatever main started during setup, so openStarted below finds the settings
        // screen.
        shadowOf(app).clearNextStartedActivities();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_settings));
        return openStarted(SettingsActivity.class).get();
    }

    /**
     * Reads a TextView's text by id; the cast fails if the id names another kind of view.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowsTheProfileAndItsNameCanBeEdited() throws Exception {
        SettingsActivity settings = openSettings();
        assertEquals("chofer@fleettrack.example", text(settings, R.id.txtEmail));
        assertEquals("TRANSPORTES DEL PLATA", text(settings, R.id.txtEmpresa));
        assertEquals("AB123CD", text(settings, R.id.txtVehiculo));

        settings.findViewById(R.id.fabEditProfile).performClick();
        ProfileEditActivity edit = openStarted(ProfileEditActivity.class).get();
        assertEquals("AB123CD", text(edit, R.id.txtVehiculo));
        ((EditText) edit.findViewById(R.id.edtNombre)).setText("Juan Pablo Perez ");
        edit.findViewById(R.id.btnUpdateProfile).performClick();

        // The update is asynchronous; the test waits for the edit screen to start its next
        // activity before checking.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(app.getString(R.string.edit_profile_confirm), ShadowToast.getTextOfLatestToast());
        assertEquals("Juan Pablo Perez", backend.user("chofer@fleettrack.example").get("userName").getAsString());
        // A new controller reads the saved user, so the name must have reached storage as well as
        // the backend.
        assertEquals("Juan Pablo Perez", new UserController().getUser().userName);
        // The settings screen started after the update shows the new name.
        assertEquals("Juan Pablo Perez", text(openStarted(SettingsActivity.class).get(), R.id.txtNombre));
    }

    @Test
    public void menuShowsTheVersionAndOpensTheStore() {
        SettingsActivity settings = openSettings();
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_version_info));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The version string is appended directly to the title text, with no separator added in
        // between.
        assertEquals(app.getString(R.string.version_title) + "2.3.6.l.69.121121", ((TextView) popup.getContentView().findViewById(R.id.txtVersion)).getText().toString());
        // A tap anywhere on the popup's content closes it.
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());

        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_play_store));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent opens the market details page for this app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void syncScreenCountsWhatIsPendingAndSyncSendsIt() throws Exception {
        // An alert saved only in the local database counts as pending until it is sent. Its uuid
        // lets the test find it at the backend.
        Alerta alert = new Alerta();
        alert.tipoAlerta = new TipoAlerta(7);
        alert.fechaHora = StringHelper.now();
        alert.uuid = "sin-conexion";
        alert.appId = 7;
        Database.alertDAO.addAlert(alert);

        SettingsActivity settings = openSettings();
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_sync));
        SyncActivity sync = openStarted(SyncActivity.class).get();
        // Only the one alert is pending; locations, states and images show zero.
        assertEquals("1", text(sync, R.id.alertsValue));
        assertEquals("0", text(sync, R.id.locationsValue));
        assertEquals("0", text(sync, R.id.statesValue));
        assertEquals("0", text(sync, R.id.imagesValues));

        // Cleared so runStarted finds the sync service that the fab starts, and not a service
        // started earlier.
        shadowOf(app).clearStartedServices();
        sync.findViewById(R.id.fabSync).performClick();
        // Runs the service that the fab started; the alert reaches the backend afterwards.
        runStarted(SyncDataService.class);
        waitFor(() -> backend.alerts().size() == 1);
        assertEquals("sin-conexion", backend.alerts().get(0).get("uuid").getAsString());
    }
}
