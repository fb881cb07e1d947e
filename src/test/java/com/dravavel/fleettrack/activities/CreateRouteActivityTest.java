/*
 * Drives the create-route screen through Robolectric against the test backend. Each test logs in
 * the driver, opens the screen from the main menu's add-route item, picks a route type and then a
 * road map or delivery rows, and confirms. The route the backend stored is read back by scanning
 * ids and checked field by field, together with the geofences kept in the local database. Other
 * tests cover the map preview, the reassignment dialog, a failed call that is retried, and the
 * placeholder and no-vehicles cases. The spinner helper turns on Robolectric's real selection only
 * while it selects, so the listener fires once, after layout.
 */
package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.model.entity.Geocerca;
import com.dravavel.fleettrack.persistence.Database;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Creating a route from the main menu: from a road map with the allowed stops to make, or from
 * delivery points; for the driver himself or reassigned to another driver and vehicle.
 */
public class CreateRouteActivityTest extends RouteTestSupport {

    /**
     * Logs in first so the main screen opens for the driver. The add-route menu item is what
     * starts the create screen, which openStarted then returns.
     */
    private CreateRouteActivity open() throws Exception {
        loginDriver();
        openMain().get().onOptionsItemSelected(new RoboMenuItem(R.id.action_add_route));
        return openStarted(CreateRouteActivity.class).get();
    }

    /** The spinner's entry with that text picked. */
    private static void choose(Spinner spinner, String text) {
        // the listener hears of it once, after layout, as on a device (Robolectric's own
        // setSelection would tell it at once as well, and the screen would load twice)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Selects every entry whose text matches and does not stop early, so with duplicates the
        // last match wins and with no match the spinner is left as it was. The property is cleared
        // afterwards so other spinners keep Robolectric's default.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(spinner.getAdapter().getItem(i).toString()))
                spinner.setSelection(i);
        }
        System.clearProperty("robolectric.useRealSpinnerSelection");
        // Idling the main looper delivers the deferred selection to the listener before the caller
        // reads the screen.
        shadowOf(getMainLooper()).idle();
    }

    /** Type "Hoja de ruta" picked, the company's road maps loaded, HDR-NORTE chosen. */
    private CreateRouteActivity openNorthRoadMap() throws Exception {
        CreateRouteActivity create = open();
        choose(create.findViewById(R.id.spnTypeRoute), create.getString(R.string.route_road_maps));
        Spinner roadMaps = create.findViewById(R.id.spnRoadMaps);
        // Waits for the full count of three entries, not only for an adapter, so the choice below
        // is made among the loaded road maps.
        waitFor(() -> roadMaps.getAdapter() != null && roadMaps.getAdapter().getCount() == 3);
        choose(roadMaps, "HDR-NORTE");
        return create;
    }

    /** The route the backend created last (ids after the seed's). */
    private JsonObject createdRoute() {
        JsonObject found = null;
        // Asks the backend for every id from 5003 up to 199999 and keeps the last hit, so it
        // returns the highest-numbered route, or null when none was created.
        for (long id = 5003; id < 200000; id++) {
            if (backend.route(id) != null)
                found = backend.route(id);
        }
        return found;
    }

    @Test
    public void fromARoadMapWithItsStopsDateAndEta() throws Exception {
        CreateRouteActivity create = openNorthRoadMap();
        // Distance, hours and ETA are filled from the chosen road map before anything else on the
        // screen is touched.
        assertEquals("32.00 KMS", ((TextView) create.findViewById(R.id.txtKms)).getText().toString());
        assertEquals("6.00 HS", ((TextView) create.findViewById(R.id.txtHours)).getText().toString());
        assertEquals("02/06/2025 16:00:00", ((TextView) create.findViewById(R.id.txtEta)).getText().toString());

        // of the two allowed stops, the first is made for 20 minutes
        RecyclerView stops = create.findViewById(R.id.recyclerRoadMaps);
        assertEquals("P-701", ((TextView) row(stops, 0).findViewById(R.id.txtCode)).getText().toString());
        row(stops, 0).findViewById(R.id.chkStop).performClick();
        duration("", "20");

        create.findViewById(R.id.fechaValue).performClick();
        // The month argument is zero-based: 5 shows as 06, so the date field reads 03/06/2025.
        pickDate(2025, 5, 3);
        create.findViewById(R.id.horaValue).performClick();
        pickTime(7, 45);
        assertEquals("03/06/2025", ((TextView) create.findViewById(R.id.fechaValue)).getText().toString());
        assertEquals("07:45", ((TextView) create.findViewById(R.id.horaValue)).getText().toString());

        TextView eta = create.findViewById(R.id.txtEta);
        // The ETA takes a date and then a time, and changes only after the dialog's positive
        // button. The new value carries exactly one underline span.
        eta.performClick();
        pickDate(2025, 5, 3);
        pickTime(15, 30);
        press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("03/06/2025 15:30:00", eta.getText().toString());
        assertEquals(1, ((Spanned) eta.getText()).getSpans(0, eta.length(), UnderlineSpan.class).length);

        create.findViewById(R.id.btnConfirm).performClick();
        AlertDialog confirm = shownDialog();
        // The confirmation names the driver and the vehicle plate the route goes to. The message
        // doubles as the assertion text, so a failure shows it.
        assertTrue(messageOf(confirm), messageOf(confirm).contains("Juan Perez") && messageOf(confirm).contains("AB123CD"));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitFor(create::isFinishing);
        assertEquals(create.getString(R.string.create_route_ok), ShadowToast.getTextOfLatestToast());

        JsonObject route = createdRoute();
        assertEquals(1, route.get("empleadoId").getAsLong());
        assertEquals(11, route.get("vehiculoId").getAsLong());
        assertEquals("HDR-NORTE", route.get("hdr").getAsString());
        // The start is sent as an ISO date-time built from the two fields: 03/06/2025 and 07:45
        // give 2025-06-03T07:45:00. The ETA keeps its on-screen format. Only the checked stop,
        // 701, is sent, with its 20 minutes.
        assertEquals("2025-06-03T07:45:00", route.get("startDateTime").getAsString());
        assertEquals("03/06/2025 15:30:00", route.get("eta").getAsString());
        JsonArray chosen = route.getAsJsonArray("paradasElegidas");
        assertEquals(1, chosen.size());
        assertEquals(701, chosen.get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals("20", chosen.get(0).getAsJsonObject().get("duracion").getAsString());

        // the forbidden stop is kept as a geofence of the new route
        List<Geocerca> geofences = Database.getmGeofenceDao().fetchGeofencesByRouteId(route.get("id").getAsLong());
        assertEquals(1, geofences.size());
        assertEquals("703", geofences.get(0).getId());
        assertEquals("Zona restringida Microcentro", geofences.get(0).getDescripcion());

        // back on the main screen, its list shows the new route
        mMain.pause().resume();
        RecyclerView routes = mMain.get().findViewById(R.id.recyclerRoutes);
        waitFor(() -> routes.getAdapter().getItemCount() == 3);
        String code = route.get("code").getAsString();
        boolean listed = false;
        // The new route can land at any of the three positions, so each row's code match is OR-ed
        // into listed.
        for (int i = 0; i < 3; i++)
            listed |= code.equals(((TextView) row(routes, i).findViewById(R.id.tvCodigoRuta)).getText().toString());
        assertTrue(code, listed);
    }

    @Test
    public void theRoadMapsDeliveriesArePreviewedOnTheMap() throws Exception {
        CreateRouteActivity create = openNorthRoadMap();

        create.findViewById(R.id.imgSearch).performClick();
        // The search icon opens the delivery map with one marker per delivery of the road map, in
        // order.
        List<Marker> markers = markers(openStarted(DeliveryMapActivity.class).get());
        assertEquals(2, markers.size());
        assertEquals("Almacen Nunez", markers.get(0).getTitle());
        assertEquals(-34.5440, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals("Kiosco Saavedra", markers.get(1).getTitle());
    }

    @Test
    public void fromDeliveryPointsReassignedToAnotherDriverAndVehicle() throws Exception {
        CreateRouteActivity create = open();
        choose(create.findViewById(R.id.spnTypeRoute), create.getString(R.string.route_deliveries));
        RecyclerView deliveries = create.findViewById(R.id.recyclerDeliveries);
        assertEquals("Farmacia Palermo", ((TextView) row(deliveries, 0).findViewById(R.id.txtDetail)).getText().toString());

        // none checked: nothing to create
        create.findViewById(R.id.btnConfirm).performClick();
        assertEquals(create.getString(R.string.route_without_deliveries), ShadowToast.getTextOfLatestToast());

        row(deliveries, 0).findViewById(R.id.chkDelivery).performClick();
        create.findViewById(R.id.btnConfirm).performClick();
        press(shownDialog(), AlertDialog.BUTTON_NEGATIVE); // Reasignar
        // The reassignment dialog appears only after the backend answers. The test waits for its
        // driver spinner, and then for the vehicle spinner's adapter, before choosing.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spn1) != null);
        Dialog reassign = ShadowDialog.getLatestDialog();
        waitFor(() -> ((Spinner) reassign.findViewById(R.id.spn2)).getAdapter() != null);
        choose(reassign.findViewById(R.id.spn1), "Carlos Diaz");
        choose(reassign.findViewById(R.id.spn2), "AC456EF");
        reassign.findViewById(R.id.btnConfirmar).performClick();
        waitFor(create::isFinishing);

        JsonObject route = createdRoute();
        // The chosen driver and vehicle ids, 4 and 12, replace the logged-in driver's 1 and 11,
        // and the single checked delivery becomes the route's only job.
        assertEquals(4, route.get("empleadoId").getAsLong());
        assertEquals(12, route.get("vehiculoId").getAsLong());
        JsonArray jobs = route.getAsJsonArray("jobs");
        assertEquals(1, jobs.size());
        assertEquals("Farmacia Palermo", jobs.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void aFailedCreationIsRetried() throws Exception {
        CreateRouteActivity create = open();
        choose(create.findViewById(R.id.spnTypeRoute), create.getString(R.string.route_deliveries));
        row(create.findViewById(R.id.recyclerDeliveries), 1).findViewById(R.id.chkDelivery).performClick();
        create.findViewById(R.id.btnConfirm).performClick();

        // The backend address is a static field. It is swapped for a closed local port so the
        // first attempt fails, then restored before Reintentar so the retry reaches the backend.
        String url = Service.WS_URL;
        Service.WS_URL = "http://127.0.0.1:9/api/"; // the connection drops
        press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        // Only an AlertDialog carrying the connection-error message ends the wait; any other
        // latest dialog keeps it going.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && create.getString(R.string.error_conexion).equals(messageOf(shownDialog())));
        Service.WS_URL = url;
        press(shownDialog(), AlertDialog.BUTTON_POSITIVE); // Reintentar

        waitFor(create::isFinishing);
        // The retried call creates the route from the second delivery row, the one checked before
        // the failure.
        assertEquals("Libreria Recoleta", createdRoute().getAsJsonArray("jobs").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void withThePlaceholderChosenAgainNoRoadMapIsSent() throws Exception {
        CreateRouteActivity create = openNorthRoadMap();
        // Choosing the placeholder after a road map clears the choice. Idling gives any dialog the
        // chance to appear before checking that none did.
        choose(create.findViewById(R.id.spnRoadMaps), create.getString(R.string.select));
        create.findViewById(R.id.btnConfirm).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog); // no confirmation asked
    }

    @Test
    public void aReassignmentWithoutVehiclesSaysSo() throws Exception {
        reseed(seed -> {
            for (JsonElement vehicle : seed.getAsJsonArray("vehiculos")) // none left in the driver's company
                vehicle.getAsJsonObject().addProperty("empresaId", 2);
        });
        CreateRouteActivity create = open();
        choose(create.findViewById(R.id.spnTypeRoute), create.getString(R.string.route_deliveries));
        row(create.findViewById(R.id.recyclerDeliveries), 0).findViewById(R.id.chkDelivery).performClick();
        create.findViewById(R.id.btnConfirm).performClick();
        press(shownDialog(), AlertDialog.BUTTON_NEGATIVE); // Reasignar

        // With no vehicle left in the driver's company, reassignment ends with a toast, and the
        // latest dialog, the progress one, must already be dismissed.
        waitFor(() -> create.getString(R.string.no_vehicles).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress
    }
}
