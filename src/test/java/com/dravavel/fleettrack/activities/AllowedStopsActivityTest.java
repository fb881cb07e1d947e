package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * Allowed stops of the started trip (route 5001, road map HDR-NORTE), opened from the job list's
 * menu: stops added to the trip, chosen ones on the map, and the arrival time changed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp") // room for every stop under the map
public class AllowedStopsActivityTest extends RouteTestSupport {

    private AllowedStopsActivity open() throws Exception {
        StorageHelper.getInstance().putPreferences("agrega.paradas.permitidas", "TRUE"); // platform parameter
        openStartedRoute().get().onOptionsItemSelected(new RoboMenuItem(R.id.action_add_break));
        // The screen below is paused and stopped, as Android does once AllowedStopsActivity covers
        // it.
        mJobs.pause().stop();
        AllowedStopsActivity stops = openStarted(AllowedStopsActivity.class).get();
        RecyclerView list = stops.findViewById(R.id.recyclerStops);
        // The list fills once the REST answer reaches the main looper, so the wait idles the
        // looper until both stops are in.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        return stops;
    }

    private static String name(RecyclerView list, int position) throws Exception {
        return ((TextView) row(list, position).findViewById(R.id.txtNombre)).getText().toString();
    }

    @Test
    public void checkedStopsAreAddedToTheTripAndShownOnTheMap() throws Exception {
        AllowedStopsActivity stops = open();
        RecyclerView list = stops.findViewById(R.id.recyclerStops);
        assertEquals("Estacion de servicio Libertador", name(list, 0));
        assertEquals("Parador Belgrano", name(list, 1));
        TextView eta = stops.findViewById(R.id.txtEta);
        assertEquals("LLEGADA: 02/06/2025 16:00:00", eta.getText().toString());
        // "LLEGADA: " is 9 characters, so spans from index 9 cover only the date, which must carry
        // exactly one underline.
        assertEquals(1, ((Spanned) eta.getText()).getSpans(9, eta.length(), UnderlineSpan.class).length);
        assertEquals(0, markers(stops).size());

        // none checked: nothing to add
        stops.findViewById(R.id.btnConfirmar).performClick();
        // With no stop checked, confirming shows this toast.
        assertEquals(stops.getString(R.string.add_stops_without_stop), ShadowToast.getTextOfLatestToast());

        row(list, 0).findViewById(R.id.chkStop).performClick();
        duration("", "30");
        stops.findViewById(R.id.btnConfirmar).performClick();
        // The count dropping from 2 to 1 marks the answer: the added stop leaves the list.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(stops.getString(R.string.stop_added_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("Parador Belgrano", name(list, 0));

        // The backend's copy of the route holds just stop 701, with the duration 30 given above.
        JsonArray chosen = backend.route(5001).getAsJsonArray("paradasElegidas");
        assertEquals(1, chosen.size());
        assertEquals(701, chosen.get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals("30", chosen.get(0).getAsJsonObject().get("duracion").getAsString());

        // the chosen stop, once, however often the map is laid out again
        View map = stops.findViewById(R.id.relative_map);
        // Two more layouts must not add the marker again; idle runs the layout pass that each
        // request queues.
        map.requestLayout();
        shadowOf(getMainLooper()).idle();
        map.requestLayout();
        shadowOf(getMainLooper()).idle();
        List<Marker> markers = markers(stops);
        assertEquals(1, markers.size());
        assertEquals("Estacion de servicio Libertador", markers.get(0).getTitle());
        assertEquals(-34.57, markers.get(0).getPosition().latitude, 1e-6);
        // sameAs compares the marker's pixels with those of the green marker drawable.
        assertTrue(markers.get(0).getIconBitmap().sameAs(icon(R.drawable.map_marker_green)));
    }

    /** A 200 with an error page for a body: taken as a failure, as when offline. */
    @Test
    public void anErrorPageForAnAnswerCountsAsAFailure() throws Exception {
        AllowedStopsActivity stops = open();
        // Port 0 lets the system pick a free port, which is read back below for WS_URL.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" answers every path, so any endpoint under /api/ gets this 200 with an
        // HTML body.
        page.createContext("/", exchange -> {
            byte[] body = "<html><body>Servicio no disponible</body></html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        Service.WS_URL = "http://127.0.0.1:" + page.getAddress().getPort() + "/api/";

        RecyclerView list = stops.findViewById(R.id.recyclerStops);
        row(list, 0).findViewById(R.id.chkStop).performClick();
        duration("", "30");
        stops.findViewById(R.id.btnConfirmar).performClick();
        AlertDialog retry = shownDialog();
        // The server stops only after the dialog shows, so the request has already been answered.
        page.stop(0);
        assertEquals(stops.getString(R.string.error_conexion), messageOf(retry));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void stopsThatCouldNotBeSentStayToBeSentAgain() throws Exception {
        AllowedStopsActivity stops = open();
        RecyclerView list = stops.findViewById(R.id.recyclerStops);
        row(list, 0).findViewById(R.id.chkStop).performClick();
        duration("", "30");
        String url = Service.WS_URL;
        Service.WS_URL = "http://127.0.0.1:9/api/"; // the connection drops
        stops.findViewById(R.id.btnConfirmar).performClick();

        AlertDialog retry = shownDialog();
        assertEquals(stops.getString(R.string.error_conexion), messageOf(retry));
        assertEquals(2, list.getAdapter().getItemCount());
        // Restored before pressing retry, so the second attempt reaches the backend.
        Service.WS_URL = url;
        press(retry, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(701, backend.route(5001).getAsJsonArray("paradasElegidas").get(0).getAsJsonObject().get("id").getAsLong());
    }

    @Test
    public void theArrivalTimeIsChangedWithAComment() throws Exception {
        AllowedStopsActivity stops = open();
        TextView eta = stops.findViewById(R.id.txtEta);
        View comment = stops.findViewById(R.id.relativeComentario);
        // The comment box stays hidden until the arrival time changes.
        assertEquals(View.GONE, comment.getVisibility());

        eta.performClick();
        // The expected text reads 02/06/2025, so month 5 here is June, counted from 0.
        pickDate(2025, 5, 2);
        pickTime(18, 15);
        // Presses the positive button of the dialog that shows after the pickers.
        press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("LLEGADA: 02/06/2025 18:15:00", eta.getText().toString());
        assertEquals(View.VISIBLE, comment.getVisibility());

        ((EditText) stops.findViewById(R.id.edtComentario)).setText("Demora por transito");
        stops.findViewById(R.id.btnActualizar).performClick();
        // The box hides again once the update is answered, which is what the wait watches for.
        waitFor(() -> comment.getVisibility() == View.GONE);
        assertEquals(stops.getString(R.string.eta_updated_ok), ShadowToast.getTextOfLatestToast());
        JsonObject route = backend.route(5001);
        // The backend holds the new time in the same format the screen shows, and the comment
        // under comentarioEta.
        assertEquals("02/06/2025 18:15:00", route.get("eta").getAsString());
        assertEquals("Demora por transito", route.get("comentarioEta").getAsString());
    }
}
