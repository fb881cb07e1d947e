/*
 * Robolectric tests of ScannerActivity through its typed-code path, where type() fills the code
 * field and taps send, and each test then reads the result code, the "qrcode" extra and whether
 * the activity finishes. One test starts without the camera permission and answers the permission
 * request before typing. The last test chains three steps: MainActivity's create-route menu item
 * launches the scanner, the scanner's result is fed back into main, and the test checks the route
 * the backend stored for that order code.
 */
package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The code reader: a code scanned or typed goes back to the caller as "qrcode". The main menu uses
 * it to create a route from an order's code (ScanPedidoNewRoute).
 */
public class ScannerActivityTest extends RouteTestSupport {

    /**
     * Goes through the text field rather than the camera, so it works whether or not a preview has
     * been set up.
     */
    private static void type(ScannerActivity scanner, String code) {
        ((EditText) scanner.findViewById(R.id.edtCode)).setText(code);
        scanner.findViewById(R.id.imgSend).performClick();
    }

    @Test
    public void aTypedCodeIsReturnedAndAnEmptyOneAskedFor() {
        // Granted before the build, so setup finds the permission and does not ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();

        // An empty code only brings up a toast asking for one, and the activity stays open for
        // another try.
        type(scanner, "");
        assertEquals(scanner.getString(R.string.scan_code_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());

        type(scanner, "PED-1001");
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("PED-1001", shadowOf(scanner).getResultIntent().getStringExtra("qrcode"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void withoutTheCameraPermissionItWaitsForTheAnswer() {
        // Nothing is granted here, so setup must issue a request whose first permission is CAMERA
        // and then wait.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertFalse(scanner.isFinishing());

        shadowOf(scanner.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The answer is delivered with the same request code the activity used, so the activity
        // treats it as its own request. After that, relative_scan must hold exactly one child
        // view.
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, ((ViewGroup) scanner.findViewById(R.id.relative_scan)).getChildCount());
        type(scanner, "PED-1002");
        assertEquals("PED-1002", shadowOf(scanner).getResultIntent().getStringExtra("qrcode"));
    }

    @Test
    public void theMainMenuCreatesARouteFromAnOrderCode() throws Exception {
        // With this preference off, the menu item asserted visible below is expected to stay
        // hidden.
        StorageHelper.getInstance().putBoolPreferences("crea.ruta.por.scan.pedido", true); // platform parameter
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        loginDriver();
        MainActivity main = openMain().get();
        // Runs the main looper 3 seconds ahead so delayed work finishes before the toolbar menu is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_create_route_qr).isVisible());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_create_route_qr));
        // The scanner is built from the very intent main launched for a result, so any extras main
        // put in it reach the scanner.
        Intent read = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), read.getComponent().getClassName());
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, read).setup().get();
        type(scanner, "PED-1001");
        // Hands the scanner's result code and intent back to main as if Android returned them for
        // that request.
        shadowOf(main).receiveResult(read, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("PED-1001"));
        // The route number comes from the backend, so it is captured rather than fixed. For a
        // toast of "Se creo la ruta R-42 con el pedido PED-1001", group(1) gives "42".
        Matcher created = Pattern.compile("Se creo la ruta R-(\\d+) con el pedido PED-1001").matcher(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast(), created.matches());
        JsonObject route = backend.route(Long.parseLong(created.group(1)));
        // The stored route carries the logged driver's employee 1 and vehicle 11, and its first
        // job code is the order code prefixed with "J-".
        assertEquals(1, route.get("empleadoId").getAsLong());
        assertEquals(11, route.get("vehiculoId").getAsLong());
        assertEquals("J-PED-1001", route.getAsJsonArray("jobs").get(0).getAsJsonObject().get("code").getAsString());
    }
}
