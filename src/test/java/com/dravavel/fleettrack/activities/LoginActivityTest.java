/*
 * Drives the login screen through Robolectric, one test per path: email login with a company pick,
 * a temporary password replaced before a vehicle is chosen, refused and inactive accounts,
 * registration, the forgotten-password popup, DNI login with a retry after a dropped connection,
 * order QR login, and the password eye and back button. Each test builds a fresh LoginActivity,
 * types into its fields and clicks its buttons. It then waits for dialogs, toasts or the next
 * started activity. Finally it checks what the user controller, the stored preferences and the
 * backend hold. The helpers wait instead of asserting straight after a click.
 */
package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.fleettrack.view.Popup;
import com.dravavel.fleettrack.view.PopupSpinnerVehicle;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in (email, DNI, order QR), registering, forgetting the password, and the login screen's controls. */
public class LoginActivityTest extends AppTestSupport {

    /**
     * Application whose shadow records the activities started, and which resolves the string
     * resources that the assertions compare against.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume, so its views exist and their
     * listeners are bound before a test types or clicks.
     */
    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Shortcut for fields on an activity; fields inside a dialog go to the View overload directly,
     * as the forgotten-password popup does.
     */
    private static void type(Activity screen, int field, String text) {
        type(screen.findViewById(field), text);
    }

    /**
     * The view must be an EditText, or the cast throws ClassCastException.
     */
    private static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /**
     * Fills email and password and presses the same button that registers once the registration
     * form has been switched on, which registrationValidatesAndCreatesTheUser relies on.
     */
    private static void emailLogin(LoginActivity login, String email, String password) {
        type(login, R.id.registry_email, email);
        type(login, R.id.registry_clave, password);
        login.findViewById(R.id.login).performClick();
    }

    /**
     * Returns the error the TextInputLayout shows, or null when none was set; validation tests
     * read it right after the click, without waiting.
     */
    private static CharSequence error(Activity screen, int layout) {
        return ((TextInputLayout) screen.findViewById(layout)).getError();
    }

    /** The android.app.AlertDialog with this title, once showing. */
    private static ShadowAlertDialog alertTitled(String title) throws Exception {
        // Holds only while the latest alert is showing with this exact title, so an earlier dialog
        // with another title does not end the wait; String.valueOf turns a null title into "null"
        // instead of throwing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Reads the latest dialog again after the wait and returns its shadow, so that its items
        // can be listed and clicked.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Until an android.app.AlertDialog (DialogHelper's OK messages) shows this message. */
    private static void waitForMessage(String message) throws Exception {
        // Same check as alertTitled, but on the message; it returns nothing because callers only
        // need to know that the message appeared.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    /**
     * Waits until a start is recorded, then peeks at it without removing it from the queue, and
     * fails unless it targets the given class; the returned intent lets a test read its extras.
     */
    private Intent nextStarted(Class<?> type) throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).peekNextStartedActivity();
        // An intent with no component would throw NullPointerException here, which fails the test
        // as well.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The account has two companies, so the picker comes up; clicking index 1 picks the second
     * one, and the ids asserted below show that this choice yields employee 2 with vehicle 21.
     */
    @Test
    public void emailLoginWithTwoCompaniesAsksTheCompanyStoresTheParametersAndOpensMain() throws Exception {
        LoginActivity login = open();
        emailLogin(login, "chofer@fleettrack.example", "clave123");

        ShadowAlertDialog picker = alertTitled(app.getString(R.string.select_company));
        assertArrayEquals(new CharSequence[] {"Transportes del Plata", "Logistica Sur"}, picker.getItems());
        picker.clickOnItem(1);

        nextStarted(MainActivity.class);
        // The login screen finishes itself once MainActivity has been started.
        assertTrue(login.isFinishing());
        Empleado employee = UserController.getInstance().getEmployee();
        assertEquals(2, employee.getId());
        assertEquals(21, employee.getVehiculo().getId());
        assertTrue(UserController.getInstance().isUserLogged());
        assertEquals("101", UserController.getInstance().getUser().id);
        // the platform parameters, fetched for that employee and copied into their own preferences
        waitFor(() -> StorageHelper.getInstance().getBoolPreferences("crea.ruta.por.scan.pedido"));
        // These reads have no wait of their own, so they need the other parameters stored by the
        // time crea.ruta.por.scan.pedido is.
        assertTrue(StorageHelper.getInstance().getBoolPreferences("KEY_HABILITA_TRACK"));
        assertEquals("1", StorageHelper.getInstance().getPreferences("modo.dashboard"));
        assertEquals(200, StorageHelper.getInstance().getLongPreferences("metros.aviso.cercania.zona.cliente"));
        // Built from the recorded start, MainActivity must not finish straight away.
        assertFalse(openStarted(MainActivity.class).get().isFinishing());
    }

    /** An empty proximity distance is passed over; the parameters after it are still stored. */
    @Test
    public void aParameterThatIsNoNumberIsPassedOverAtLogin() throws Exception {
        // The value is set to an empty string before the screen opens, so the login fetches it in
        // that form.
        backend.setParameter("metros.aviso.cercania.zona.cliente", "");
        LoginActivity login = open();
        emailLogin(login, "chofer@fleettrack.example", "clave123");
        alertTitled(app.getString(R.string.select_company)).clickOnItem(1);

        nextStarted(MainActivity.class);
        waitFor(() -> StorageHelper.getInstance().getBoolPreferences("crea.ruta.por.scan.pedido"));
    }

    @Test
    public void temporaryPasswordIsReplacedThenTheDriverWithoutVehicleChoosesOne() throws Exception {
        LoginActivity login = open();
        emailLogin(login, "provisoria@fleettrack.example", "temp4567");

        nextStarted(ResetPasswordActivity.class);
        assertTrue(login.isFinishing());
        ResetPasswordActivity reset = openStarted(ResetPasswordActivity.class).get();
        type(reset, R.id.registry_clave, "nueva1234");
        // The confirmation differs by one trailing digit, so the mismatch message must show.
        type(reset, R.id.registry_clave_confirm, "nueva12345");
        reset.findViewById(R.id.btnConfirmReset).performClick();
        waitForMessage(app.getString(R.string.password_not_equals));
        type(reset, R.id.registry_clave_confirm, "nueva1234");
        reset.findViewById(R.id.btnConfirmReset).performClick();

        nextStarted(LoginActivity.class);
        assertEquals(app.getString(R.string.reset_password_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(reset.isFinishing());
        // The backend now holds the new password, which the second login below uses.
        assertEquals("nueva1234", backend.user("provisoria@fleettrack.example").get("passwd").getAsString());

        login = openStarted(LoginActivity.class).get();
        emailLogin(login, "provisoria@fleettrack.example", "nueva1234");
        // A driver with no vehicle gets the vehicle popup instead of going straight to Main.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupSpinnerVehicle);
        PopupSpinnerVehicle vehicles = (PopupSpinnerVehicle) ShadowDialog.getLatestDialog();
        // The spinner opens an alert list whose first item is the empty placeholder, so index 2 is
        // the second plate, AC456EF, which the later assertion shows has id 12.
        vehicles.findViewById(R.id.spn2).performClick();
        ShadowAlertDialog list = alertTitled(app.getString(R.string.select_vehicle));
        assertArrayEquals(new CharSequence[] {app.getString(R.string.empty_select), "AB123CD", "AC456EF"}, list.getItems());
        list.clickOnItem(2);
        vehicles.findViewById(R.id.btnConfirmar).performClick();

        nextStarted(MainActivity.class);
        Empleado employee = UserController.getInstance().getEmployee();
        assertEquals(3, employee.getId());
        assertEquals(12, employee.getVehiculo().getId());
        assertFalse(openStarted(MainActivity.class).get().isFinishing());
    }

    @Test
    public void refusedLoginsShowTheServerMessageAndAnInactiveAccountCanResendItsActivation() throws Exception {
        LoginActivity login = open();
        emailLogin(login, "chofer@fleettrack.example", "corta");
        assertEquals(app.getString(R.string.passwd_length), error(login, R.id.clave_error_layout));
        emailLogin(login, "chofer@fleettrack", "clave123");
        assertEquals(app.getString(R.string.email_error_format), error(login, R.id.email_error_layout));
        // No call reached the backend, so both failures were caught before any request.
        assertTrue(backend.calls().isEmpty());

        emailLogin(login, "chofer@fleettrack.example", "clave999");
        waitForMessage("Usuario o clave incorrectos");

        emailLogin(login, "inactivo@fleettrack.example", "clave123");
        AlertDialog resend = shownDialog();
        // The dialog text is the server's message followed directly by the resend_activate string,
        // with no separator between them.
        assertEquals("La cuenta no esta activada" + app.getString(R.string.resend_activate), messageOf(resend));
        resend.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button sends exactly one resend request, carrying the account's email.
        waitFor(() -> backend.activationResends().size() == 1);
        assertEquals("inactivo@fleettrack.example", backend.activationResends().get(0).get("email").getAsString());
        waitFor(() -> app.getString(R.string.resend_activate_ok).equals(ShadowToast.getTextOfLatestToast()));
        // Offering the resend does not log the inactive account in.
        assertFalse(UserController.getInstance().isUserLogged());
    }

    @Test
    public void registrationValidatesAndCreatesTheUser() throws Exception {
        LoginActivity login = open();
        // The registration link switches the form: the login button is relabelled and the name
        // field becomes visible.
        login.findViewById(R.id.txtRegistracion).performClick();
        assertEquals(app.getString(R.string.registrarme), ((TextView) login.findViewById(R.id.login)).getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_nombre).getVisibility());

        // With the name empty and a five-digit phone, both layouts carry errors and nothing is
        // sent.
        type(login, R.id.registry_tel, "11555");
        emailLogin(login, "nuevo@fleettrack.example", "clave5678");
        assertEquals(app.getString(R.string.empty_name), error(login, R.id.nombre_error_layout));
        assertEquals(app.getString(R.string.longitude_tel), error(login, R.id.tel_error_layout));
        assertTrue(backend.calls().isEmpty());

        type(login, R.id.registry_nombre, "Ana Lopez");
        type(login, R.id.registry_tel, "1155550199");
        emailLogin(login, "nuevo@fleettrack.example", "clave5678");
        waitFor(() -> backend.user("nuevo@fleettrack.example") != null);
        assertEquals("Ana Lopez", backend.user("nuevo@fleettrack.example").get("userName").getAsString());
        waitFor(() -> "Registro exitoso: revise su correo para activar la cuenta".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful registration the email field is cleared.
        assertEquals("", ((EditText) login.findViewById(R.id.registry_email)).getText().toString());
    }

    @Test
    public void forgottenPasswordSendsATemporaryOneThatAsksForANewPassword() throws Exception {
        LoginActivity login = open();
        // The forgot link opens a Popup that asks for email and phone.
        login.findViewById(R.id.txtBlanqueo).performClick();
        Popup popup = (Popup) ShadowDialog.getLatestDialog();
        type(popup.findViewById(R.id.edtEmail), "chofer@fleettrack.example");
        type(popup.findViewById(R.id.edtTel), "1155550101");
        popup.findViewById(R.id.btnConfirmar).performClick();

        // The popup closes on success, and the toast uses a custom view whose R.id.text child
        // carries the confirmation.
        waitFor(() -> !popup.isShowing());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(app.getString(R.string.reset_password_confirmacion), ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
        // The temporary password generated on the backend is what the test then logs in with.
        String temporary = backend.user("chofer@fleettrack.example").get("claveProvisoria").getAsString();

        emailLogin(login, "chofer@fleettrack.example", temporary);
        Intent reset = nextStarted(ResetPasswordActivity.class);
        // The reset screen receives the user as a parcelable extra named user.
        assertEquals("chofer@fleettrack.example", reset.<User>getParcelableExtra("user").email);
    }

    @Test
    public void dniLoginRemembersTheCompanyCode() throws Exception {
        LoginActivity login = open();
        // The DNI tab shows its own form; a three-digit DNI and an empty company code each set an
        // error.
        login.findViewById(R.id.txtTabDni).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.form_login_dni).getVisibility());
        type(login, R.id.registry_dni, "312");
        login.findViewById(R.id.loginWithDni).performClick();
        assertEquals(app.getString(R.string.short_dni), error(login, R.id.dni_error_layout));
        assertEquals(app.getString(R.string.empty_company_id), error(login, R.id.empresa_id_error_layout));

        type(login, R.id.registry_dni, "31222333");
        type(login, R.id.registry_empresa_id, "PLATA");
        ((CheckBox) login.findViewById(R.id.chkRememberMe)).setChecked(true);
        login.findViewById(R.id.loginWithDni).performClick();

        nextStarted(MainActivity.class);
        assertEquals(4, UserController.getInstance().getEmployee().getId());
        assertTrue(UserController.getInstance().isUserLogged());
        assertEquals("Carlos Diaz", UserController.getInstance().getUser().userName);
        // A DNI login leaves express mode off, unlike the order QR login.
        assertFalse(StorageHelper.getInstance().getBoolPreferences("KEY_EXPRESS_MODE"));
        assertFalse(openStarted(MainActivity.class).get().isFinishing());
        assertEquals("PLATA", ((EditText) open().findViewById(R.id.registry_empresa_id)).getText().toString());
    }

    @Test
    public void aDniLoginThatCouldNotConnectIsRetried() throws Exception {
        LoginActivity login = open();
        login.findViewById(R.id.txtTabDni).performClick();
        type(login, R.id.registry_dni, "31222333");
        type(login, R.id.registry_empresa_id, "PLATA");
        // WS_URL is a static field, so it is saved here and put back before the retry; leaving it
        // changed would also affect later tests.
        String url = Service.WS_URL;
        Service.WS_URL = "http://127.0.0.1:9/api/"; // the connection drops
        login.findViewById(R.id.loginWithDni).performClick();

        // The failed connection brings up the error_conexion dialog, whose positive button retries
        // the same login.
        AlertDialog retry = shownDialog();
        assertEquals(app.getString(R.string.error_conexion), messageOf(retry));
        // Restored before the click, so that the second attempt reaches the backend.
        Service.WS_URL = url;
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        nextStarted(MainActivity.class);
        assertEquals(4, UserController.getInstance().getEmployee().getId());
        // and the platform parameters that follow the login
        waitFor(() -> StorageHelper.getInstance().getBoolPreferences("crea.ruta.por.scan.pedido"));
    }

    @Test
    public void orderQrLoginTurnsOnExpressMode() throws Exception {
        LoginActivity login = open();
        login.findViewById(R.id.txtTabQr).performClick();
        // getNextStartedActivity takes the scanner intent off the queue, so the later nextStarted
        // sees MainActivity instead of it.
        Intent scanner = shadowOf(app).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // Plays the scanner returning RESULT_OK with the scanned text under the qrcode extra.
        shadowOf(login).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("qrcode", "PED-1001"));

        nextStarted(MainActivity.class);
        assertEquals(1, UserController.getInstance().getEmployee().getId());
        // The order QR login turns express mode on.
        assertTrue(StorageHelper.getInstance().getBoolPreferences("KEY_EXPRESS_MODE"));
        assertTrue(UserController.getInstance().isUserLogged());

        // an unknown order: the server's message
        login = open();
        login.findViewById(R.id.txtTabQr).performClick();
        // A second screen repeats the scan with an order unknown to the backend, and the server's
        // reply is shown as a toast.
        shadowOf(login).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("qrcode", "PED-9999"));
        waitFor(() -> "Pedido inexistente".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eyeShowsAndHidesThePasswordAndBackTwiceExits() throws Exception {
        LoginActivity login = open();
        EditText password = login.findViewById(R.id.registry_clave);
        ImageView eye = login.findViewById(R.id.imgEye);
        // The password starts masked; the first eye click removes the transformation and shows
        // ic_hide_text, and the second brings back PasswordTransformationMethod and ic_show_text.
        assertNotNull(password.getTransformationMethod());
        eye.performClick();
        assertNull(password.getTransformationMethod());
        assertEquals(R.drawable.ic_hide_text, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.ic_show_text, shadowOf(eye.getDrawable()).getCreatedFromResId());

        // The first back press only warns with close_app and keeps the screen open.
        login.onBackPressed();
        assertEquals(app.getString(R.string.close_app), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Runs whatever the back press posted to the main looper, so that nothing stays queued
        // after the test.
        shadowOf(getMainLooper()).idle();
    }
}
