/*
 * Runs the sign-in screen, which offers three ways in. The first is an email and password form
 * that switches between login and registration. The second is a login by DNI plus company code.
 * The third is a QR order-code login, whose code comes back through onActivityResult. Email login
 * first associates the user with employees in getEmployeeInfo, while the DNI and QR logins hand
 * the server's employee list straight to requestEmployeeSelectionIfNeeded; either route saves the
 * chosen Empleado through UserController and, when it lacks a usable vehicle, runs getAllVehicles
 * and the vehicle picker before onLoginSuccess opens the main screen. Requests go through
 * controller singletons with LTResponse callbacks, and view work from those callbacks is posted
 * with runOnUiThread. The login, registration and lookup requests store themselves in mRetry so
 * that onFailed can rerun the step that failed.
 */
package com.dravavel.fleettrack.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.LoginOrderRequestParam;
import com.dravavel.fleettrack.api.request.LoginWithDniRequestParam;
import com.dravavel.fleettrack.api.response.AsocciateEmployeeResponse;
import com.dravavel.fleettrack.api.response.EmployeeResponse;
import com.dravavel.fleettrack.api.response.LoginResponse;
import com.dravavel.fleettrack.api.response.VehiclesResponse;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.IntentHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.TokenType;
import com.dravavel.fleettrack.model.controller.AppController;
import com.dravavel.fleettrack.model.controller.RouteController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.fleettrack.model.entity.VehicleEmployee;
import com.dravavel.fleettrack.model.entity.Vehiculo;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.utils.Constantes;
import com.dravavel.fleettrack.view.Popup;
import com.dravavel.fleettrack.view.PopupSpinnerVehicle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so one onClick switch handles every tappable view that onCreate
 * registers, instead of one listener object per view.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button mButton;
    private TextView mTxtRegistracion;
    private TextView mTxtBlanqueo;
    private TextInputLayout mInputNombre;
    private TextInputLayout mInputTel;
    private TextInputLayout mTelErrorLayout;
    private TextInputLayout mEmailErrorLayout;
    private TextInputLayout mNombreErrorLayout;
    private TextInputLayout mClaveErrorLayout;
    private ImageView mImgEye;
    private EditText mEdtEmail;
    private EditText mEdtPassword;
    private EditText mEdtNombre;
    private EditText mEdtTel;
    private EditText mEdtDni;
    /**
     * True for login mode, false for registration.
     */
    private boolean mIsLogin = true;
    /**
     * The request sent last, which onFailed makes again when the user asks to retry.
     */
    private Runnable mRetry;
    /**
     * The user that login, registration and resendActivate send. buildUser fills it from the form,
     * or loginFacebook sets it directly, in which case login(false) skips rebuilding it.
     */
    private User mUser;
    private Button mBtnLoginDniTitle;

    private TextView mTxtTabEmail;
    private TextView mTxtTabDni;
    private TextView mTxtTabQr;
    private RelativeLayout mRelativeFormLogin;
    private RelativeLayout mRelativeFormLoginDni;
    private Button mLoginWithDni;
    private TextInputLayout mDniErrorLayout;
    private EditText mEdtEmpresaId;
    private TextInputLayout mEmpresaIdLayout;
    /**
     * Read only after a successful DNI login, where it decides whether the trimmed company code is
     * saved under KEY_COMPANY_CODE_REMEMBER for checkIfCompanyCodeRemember to load on the next
     * start.
     */
    private CheckBox mChkRememberMe;
    /**
     * Set true by the QR and DNI paths and false by email login in onClick. onLoginSuccess reads
     * it to decide whether to call UserController.doLogin with a User made from the saved
     * employee.
     */
    private boolean mIsLoginWithoutUser;
    private Button mBtnLoginQRTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mButton = findViewById(R.id.login);
        mTxtRegistracion = findViewById(R.id.txtRegistracion);
        mTxtBlanqueo = findViewById(R.id.txtBlanqueo);
        mImgEye = findViewById(R.id.imgEye);
        mEdtEmail = findViewById(R.id.registry_email);
        mEdtPassword = findViewById(R.id.registry_clave);

        mEdtNombre = findViewById(R.id.registry_nombre);
        mEdtTel = findViewById(R.id.registry_tel);
        mEdtDni = findViewById(R.id.registry_dni);

        mBtnLoginDniTitle = findViewById(R.id.btnLoginDniTitle);
        mInputNombre = findViewById(R.id.input_nombre);
        mInputTel = findViewById(R.id.input_tel);


        mTelErrorLayout = findViewById(R.id.tel_error_layout);
        mEmailErrorLayout = findViewById(R.id.email_error_layout);
        mNombreErrorLayout = findViewById(R.id.nombre_error_layout);
        mClaveErrorLayout = findViewById(R.id.clave_error_layout);
        mTxtTabEmail = findViewById(R.id.txtTabEmail);
        mTxtTabDni = findViewById(R.id.txtTabDni);
        mTxtTabQr = findViewById(R.id.txtTabQr);

        mRelativeFormLogin = findViewById(R.id.form_login);
        mRelativeFormLoginDni = findViewById(R.id.form_login_dni);
        mLoginWithDni = findViewById(R.id.loginWithDni);
        mDniErrorLayout = findViewById(R.id.dni_error_layout);
        mEdtEmpresaId = findViewById(R.id.registry_empresa_id);
        mEmpresaIdLayout = findViewById(R.id.empresa_id_error_layout);
        mChkRememberMe = findViewById(R.id.chkRememberMe);
        mBtnLoginQRTitle = findViewById(R.id.btnLoginQRTitle);

        // All clickable views share this activity as listener, so a view added here also needs a
        // matching case in onClick or the tap falls to the empty default.
        mImgEye.setOnClickListener(this);
        mLoginWithDni.setOnClickListener(this);
        mTxtTabEmail.setOnClickListener(this);
        mTxtTabDni.setOnClickListener(this);
        mTxtTabQr.setOnClickListener(this);
        mButton.setOnClickListener(this);
        mTxtBlanqueo.setOnClickListener(this);
        mTxtRegistracion.setOnClickListener(this);
        mBtnLoginDniTitle.setOnClickListener(this);
        mBtnLoginQRTitle.setOnClickListener(this);


        // Must run after mEdtEmpresaId is bound above, since it writes the remembered code into
        // that field.
        checkIfCompanyCodeRemember();

    }

    /**
     * Carga el código de empresa recordado, si existe
     */
    private void checkIfCompanyCodeRemember() {

        String companyCodeRemember = StorageHelper.getInstance().getPreferences("KEY_COMPANY_CODE_REMEMBER");
        // Only a non-empty stored code is copied in, so a missing or blank preference leaves the
        // field as the layout defines it.
        if (!StringHelper.isEmpty(companyCodeRemember)) {
            mEdtEmpresaId.setText(companyCodeRemember);
        }

    }


    /**
     * Called after a successful registration: clears email, name, phone and password and puts
     * focus back on email. The DNI fields and the login/registration mode are left as they are.
     */
    private void resetForm() {
        mEdtEmail.setText("");
        mEdtNombre.setText("");
        mEdtTel.setText("");
        mEdtPassword.setText("");
        mEdtEmail.requestFocus();
    }

    /**
     * Takes a fresh snapshot of the form into mUser on each login(true) or registration, so later
     * edits don't alter a request already sent. The name is read only in registration mode and
     * stays null for login, while the phone is always read.
     */
    private void buildUser() {
        String email = mEdtEmail.getText().toString();
        String tel = mEdtTel.getText().toString();
        String pass = mEdtPassword.getText().toString();
        String nombre = null;
        if (!mIsLogin && mEdtNombre != null && mEdtNombre.getText() != null) {
            nombre = mEdtNombre.getText().toString();
        }
        mUser = new User(email, tel, nombre, pass);

    }

    /**
     * Checks every field even after one fails, so all error hints show at once. Each branch sets
     * or clears its own layout error, and the result is false if any check failed.
     */
    private boolean validate() {
        boolean isValid = true;

        if (StringHelper.isEmpty(mEdtEmail.getText().toString())) {
            mEmailErrorLayout.setError(getResources().getString(R.string.empty_login));
            isValid = false;
        } else {
            mEmailErrorLayout.setError("");
            // The format check runs only for a non-empty email; an empty one gets the empty_login
            // hint instead and skips this call.
            if (StringHelper.validarEmailWithoutDialog(mEdtEmail.getText().toString(), this)) {
                mEmailErrorLayout.setError("");
            } else {
                mEmailErrorLayout.setError(getResources().getString(R.string.email_error_format));
                isValid = false;
            }
        }

        // Name and phone are required only in registration mode, matching the fields that
        // loginRegistration shows.
        if (!mIsLogin) {
            if (StringHelper.isEmpty(mEdtNombre.getText().toString())) {
                mNombreErrorLayout.setError(getResources().getString(R.string.empty_name));
                isValid = false;
            } else {
                mNombreErrorLayout.setError("");
            }

        }
        if (StringHelper.isEmpty(mEdtPassword.getText().toString())) {
            mClaveErrorLayout.setError(getResources().getString(R.string.empty_password));
            isValid = false;
        } else {
            mClaveErrorLayout.setError("");
            // Minimum of eight characters: "abc12345" passes, while the seven-character "abc1234"
            // gets the passwd_length hint. The rule applies in both login and registration mode.
            if (mEdtPassword.getText().toString().length() >= 8) {
                mClaveErrorLayout.setError("");
            } else {
                mClaveErrorLayout.setError(getResources().getString(R.string.passwd_length));
                isValid = false;
            }
        }
        if (!mIsLogin) {
            if (mEdtTel.getText() == null || StringHelper.isEmpty(mEdtTel.getText().toString())) {
                mTelErrorLayout.setError(getResources().getString(R.string.empty_tel));
                isValid = false;
            } else {
                mTelErrorLayout.setError("");
                // The phone must be exactly ten characters: "1123456789" passes, while nine or
                // eleven characters get longitude_tel. Only the length is checked here, not
                // whether the characters are digits.
                if (mEdtTel.getText().toString().length() != 10) {
                    mTelErrorLayout.setError(getResources().getString(R.string.longitude_tel));
                    isValid = false;
                } else {
                    mTelErrorLayout.setError("");
                }

            }
        }

        return isValid;

    }

    /**
     * Toggles between login and registration. In login mode it relabels the button and link for
     * registering and shows name and phone; in registration mode it does the reverse. The flag
     * flips last, so the if tests the mode being left.
     */
    private void loginRegistration() {
        if (mIsLogin) {
            mButton.setText(getString(R.string.registrarme));
            mTxtRegistracion.setText(getString(R.string.ya_registrado));
            mInputNombre.setVisibility(View.VISIBLE);
            mInputTel.setVisibility(View.VISIBLE);
        } else {
            mButton.setText(getString(R.string.ingresar));
            mTxtRegistracion.setText(getString(R.string.registrate));
            mInputNombre.setVisibility(View.GONE);
            mInputTel.setVisibility(View.GONE);
        }
        mIsLogin = !mIsLogin;
    }

    /**
     * Opens the reset popup. Its callback receives one string holding the email and an optional
     * phone joined by a pipe, and passes them to recoveryPassword together with the popup, so the
     * popup can be dismissed on success.
     */
    private void resetPassword() {
        ResourcesHelper.hideKeyboard(this);
        final Popup resetPopup = new Popup(this);
        resetPopup.show();
        resetPopup.callback = new Popup.PopupCallBack() {
            @Override
            public void callbackCall(String value) {
                String[] splits = value.split("\\|");
                String email = splits[0];
                String tel = null;
                try {
                    tel = splits[1];
                } catch (Exception ignored) {
                }

                User user = new User();
                user.email = email;
                user.telefono = tel;
                recoveryPassword(user, resetPopup);

            }
        };

    }


    /**
     * Validates the form, records itself as mRetry, then posts the new user. A body code of 200
     * shows the server message and clears the form; any other code, or a missing body, goes to
     * onFailed.
     */
    public void registration() {
        ResourcesHelper.hideKeyboard(this);
        buildUser();
        if (!validate()) {
            return;
        }
        // Set only after validation passes, so a retry dialog never reruns a request built from
        // invalid input.
        mRetry = this::registration;
        showProgress();
        UserController.getInstance().onRegistration(mUser, new LTResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response, int statusCode) {
                if (response != null && response.getResponse() != null) {
                    int codigo = response.getResponse().getCodigo();
                    if (codigo == 200) {
                        onRegistrationSuccess(response.getResponse().getMensaje());
                    } else {
                        onFailed(codigo, response.getResponse().getMensaje());
                    }
                } else {
                    // -1 marks an empty or malformed response, and onFailed treats it as
                    // retryable.
                    onFailed(-1, null);
                }
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                onFailed(statusCode, e.getMessage());
            }
        });

    }

    /**
     * Posted to the UI thread because it runs from the network callback. The user stays on the
     * registration form, with its fields cleared.
     */
    private void onRegistrationSuccess(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                resetForm();


            }
        });

    }

    /**
     * Seleccion del vehiculo.
     */
    private void getAllVehicles() {
        // Registers itself for retry before the request, so a failure handled in onFailed reruns
        // the vehicle lookup for the employee currently saved in UserController.
        mRetry = this::getAllVehicles;
        showProgress();
        AppController.getInstance().onGetVehicles(UserController.getInstance().getEmployee(), new LTResponse<VehiclesResponse>() {
            @Override
            public void onSuccess(final VehiclesResponse response, int statusCode) {
                // Only a non-empty list leads to the picker. An empty or null list falls back to
                // the generic response's code and message, and if that is absent too, onFailed
                // gets -1.
                if (response != null && response.getVehicleList() != null && response.getVehicleList().size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            List<Vehiculo> vehiculosList = new ArrayList<>();
                            for (VehicleEmployee v : response.getVehicleList()) {
                                // Vehicle ids arrive as strings on VehicleEmployee and are parsed
                                // with Integer.valueOf into the Vehiculo objects the picker shows
                                // alongside each description.
                                vehiculosList.add(new Vehiculo(Integer.valueOf(v.getId()), v.getDescripcion()));
                            }
                            selectVehicle(vehiculosList);
                        }
                    });
                } else if (response == null || response.getGenericReponse() == null) {
                    onFailed(-1, null);
                } else {
                    onFailed(response.getGenericReponse().getCodigo(), response.getGenericReponse().getMensaje());
                }
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                onFailed(statusCode, e.getMessage());
            }
        });
    }

    /**
     * Genera una llamada al servicio para obtener los choferes
     */
    private void getAllEmployees() {
        // Reached from getEmployeeInfo when the association returned no employees; it uses
        // mEmployee as the request argument. One chofer is saved and login goes straight to the
        // main screen, while several open the company selection dialog.
        mRetry = this::getAllEmployees;
        showProgress();
        RouteController.getInstance().onGetChoferes(mEmployee, new LTResponse<EmployeeResponse>() {
            @Override
            public void onSuccess(EmployeeResponse response, int statusCode) {
                if (response != null && response.getGenericReponse() != null) {
                    int codigo = response.getGenericReponse().getCodigo();
                    if (codigo == 200) {
                        // With exactly one chofer, an empty id is turned into a failure with
                        // status 500, which onFailed shows with a retry. Otherwise only the parsed
                        // numeric id is saved as the employee.
                        if (response.getChoferesList().size() == 1) {
                            if (StringHelper.isEmpty(response.getChoferesList().get(0).getId())) {
                                onFailure(new IOException(), 500);
                                return;
                            }
                            UserController.getInstance().saveEmployee(new Empleado(Integer.valueOf(response.getChoferesList().get(0).getId())));
                            onLoginSuccess();
                        }
                        // Several choferes are reduced to their ids and handed to
                        // onLoginSuccess(List), which opens the company selection dialog on the UI
                        // thread.
                        if (response.getChoferesList().size() > 1) {
                            List<Empleado> employees = new ArrayList<>();
                            for (VehicleEmployee v : response.getChoferesList()) {
                                employees.add(new Empleado(Integer.valueOf(v.getId())));
                            }

                            onLoginSuccess(employees);
                        }
                    } else {
                        onFailed(codigo, response.getGenericReponse().getMensaje());
                    }
                } else {
                    onFailed(-1, null);
                }
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                onFailed(statusCode, e.getMessage());
            }
        });
    }

    /**
     * Muestra la lista de vehiculos para elegir uno
     *
     * @param vehiculosList
     */
    private void selectVehicle(final List<Vehiculo> vehiculosList) {
        PopupSpinnerVehicle popupVehicle = new PopupSpinnerVehicle(this, vehiculosList);
        popupVehicle.show();
        popupVehicle.callback = new PopupSpinnerVehicle.PopupCallBack() {
            @Override
            public void callbackCall(Long vehicleId) {
                // A null or non-positive id from the popup means no vehicle was chosen: a toast is
                // shown and the login does not finish, so the user can pick again.
                if (vehicleId != null && vehicleId > 0L) {
                    // Starts from a Vehiculo holding only the id and swaps in the matching list
                    // entry, so its description is kept when found. For example, choosing 12 from
                    // vehicles [7, 12] saves the list's vehicle 12.
                    Vehiculo selected = new Vehiculo(vehicleId.intValue());
                    for (Vehiculo v : vehiculosList) {
                        if (v.getId() == vehicleId.longValue()) {
                            selected = v;
                        }
                    }
                    // The vehicle is attached to the employee saved by the earlier employee step,
                    // and that employee is saved again before moving on to the main screen.
                    Empleado employee = UserController.getInstance().getEmployee();
                    employee.setVehiculo(selected);
                    UserController.getInstance().saveEmployee(employee);
                    onLoginSuccess();
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.employee_without_vehicle), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Muestra la lista de patentes para elegir el vehiculo
     *
     * @param vehiclesList
     */
    private void selectVehicleOld(final List<Vehiculo> vehiclesList) {
        // Shows plates only when there are at least two vehicles. The clicked view's id is used as
        // the index into vehiclesList to find the chosen vehicle.
        if (vehiclesList != null && vehiclesList.size() > 1) {
            List<String> patentes = new ArrayList<>();
            for (Vehiculo v : vehiclesList) {
                if (v != null) {
                    patentes.add(v.getPatente());
                }
            }
            String[] patentesArray = patentes.toArray(new String[0]);
            DialogHelper.showListDialog(this, getString(R.string.select_vehicle), patentesArray, new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Vehiculo vehiculo = vehiclesList.get(view.getId());
                            // A vehicle with id 0 or less counts as none: a toast is shown and the
                            // user stays on this screen.
                            if (vehiculo != null && vehiculo.getId() > 0) {
                                Empleado employee = UserController.getInstance().getEmployee();
                                employee.setVehiculo(vehiculo);
                                UserController.getInstance().saveEmployee(employee);
                                onLoginSuccess();
                            } else {
                                Toast.makeText(LoginActivity.this,
                                        getString(R.string.employee_without_vehicle), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Muestra la lista de empresas para elegir el empleado
     *
     * @param employees
     */
    private void selectEmployee(final List<Empleado> employees) {
        // Shows the dialog only for two or more employees, listing company names. The clicked
        // view's id is used as the index back into employees.
        if (employees != null && employees.size() > 1) {
            List<String> empresasNames = new ArrayList<>();
            for (Empleado e : employees) {
                if (e != null && e.getEmpresa() != null) {
                    empresasNames.add(e.getEmpresa().getNombre());
                }
            }
            String[] empresaArray = empresasNames.toArray(new String[0]);
            DialogHelper.showListDialog(this, getString(R.string.select_company), empresaArray, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Empleado employee = employees.get(view.getId());
                            // The chosen employee is saved first, because getAllVehicles reads the
                            // employee back from UserController. A missing vehicle, a blank plate
                            // or an id of 0 or less triggers that lookup; otherwise the login
                            // finishes.
                            UserController.getInstance().saveEmployee(employee);
                            if (employee == null || employee.getVehiculo() == null || StringHelper.isEmpty(employee.getVehiculo().getPatente()) || employee.getVehiculo().getId() <= 0) {
                                getAllVehicles();
                            } else {
                                onLoginSuccess();

                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Second step of the email login: associates the logged-in user with employees. An empty list
     * clears the user data and falls back to getAllEmployees, while a non-empty list goes to
     * requestEmployeeSelectionIfNeeded.
     */
    public void getEmployeeInfo(final User user) {
        // The lambda keeps the same user, so a retry resends the identical association request.
        mRetry = () -> getEmployeeInfo(user);
        showProgress();
        UserController.getInstance().onAssocitateEmployee(user, new LTResponse<AsocciateEmployeeResponse>() {
            @Override
            public void onSuccess(AsocciateEmployeeResponse response, int statusCode) {
                if (response != null && response.getResponse() != null) {
                    final int codigo = response.getResponse().getCodigo();
                    if (response.getResponse().getCodigo() == 200) {

                        if (response.getEmpleados() == null || response.getEmpleados().size() == 0) {
                            UserController.getInstance().clearUserData();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                }
                            });
                            getAllEmployees();
                        } else {
                            requestEmployeeSelectionIfNeeded(response.getEmpleados());
                        }
                    } else {
                        onFailed(codigo, response.getResponse().getMensaje());
                    }
                } else {
                    onFailed(-1, null);
                }
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                onFailed(statusCode, e.getMessage());
            }
        });
    }

    /**
     * Para loguearse por el código DNI
     */
    private boolean validateWithDni() {
        // The DNI is trimmed before both checks: "  123 " becomes "123", which has length 3 and
        // gets short_dni, while "1234" passes. The company code is only checked for emptiness.
        boolean isValid = true;
        if (mEdtDni == null || StringHelper.isEmpty(mEdtDni.getText().toString().trim())) {
            mDniErrorLayout.setError(getString(R.string.empty_dni));
            isValid = false;
        } else {
            if (mEdtDni.getText().toString().trim().length() < 4) {
                mDniErrorLayout.setError(getString(R.string.short_dni));
                isValid = false;
            }
        }
        if (StringHelper.isEmpty(mEdtEmpresaId.getText().toString())) {
            mEmpresaIdLayout.setError(getString(R.string.empty_company_id));
            isValid = false;

        } else {
            mEmpresaIdLayout.setError("");
        }


        // The DNI error is cleared only when the whole form passes, so a valid DNI with an empty
        // company code keeps any earlier DNI hint.
        if (isValid) {
            mDniErrorLayout.setError("");
        }
        return isValid;
    }

    /**
     * Loguearse por el Dni
     */
    public void loginWithDni() {
        // Sends the DNI and company code as typed, without trimming. The caller in onClick
        // validates first and sets mIsLoginWithoutUser before this runs.
        mRetry = this::loginWithDni;
        showProgress();
        LoginWithDniRequestParam request = new LoginWithDniRequestParam(mEdtDni.getText().toString(), mEdtEmpresaId.getText().toString());
        UserController.getInstance().onLoginWithDni(request, new LTResponse<AsocciateEmployeeResponse>() {
            @Override
            public void onSuccess(AsocciateEmployeeResponse response, int statusCode) {
                if (response != null && response.getResponse() != null) {
                    int codigo = response.getResponse().getCodigo();
                    if (response.getResponse().getCodigo() == 200) {
                        // Removing KEY_EXPRESS_MODE marks this session as a regular login, unlike
                        // the QR path, which stores it as true.
                        StorageHelper.getInstance().remove("KEY_EXPRESS_MODE");

                        // The code is saved only on success and only while the box is checked.
                        // Unchecking it does not remove a code saved earlier.
                        if (mChkRememberMe.isChecked()) {
                            StorageHelper.getInstance().putPreferences("KEY_COMPANY_CODE_REMEMBER", mEdtEmpresaId.getText().toString().trim());
                        }

                        // With no employees, the user data is cleared and the spinner hidden,
                        // leaving the user on this screen. Unlike getEmployeeInfo, this path has
                        // no fallback to getAllEmployees.
                        if (response.getEmpleados() == null || response.getEmpleados().size() == 0) {
                            UserController.getInstance().clearUserData();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                }
                            });
                        } else {
                            requestEmployeeSelectionIfNeeded(response.getEmpleados());
                        }
                    } else {
                        onFailed(codigo, response.getResponse().getMensaje());
                    }
                } else {
                    onFailed(-1, null);
                }
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                onFailed(statusCode, e.getMessage());
            }
        });

    }

    /**
     * @param orderCode
     */
    public void loginWithQr(final String orderCode) {
        // Does not set mRetry. Its failures go to onFailedQr, whose retry dialog reruns this
        // method with the same order code.
        showProgress();
        LoginOrderRequestParam request = new LoginOrderRequestParam(orderCode);
        UserController.getInstance().onLoginOrder(request, new LTResponse<AsocciateEmployeeResponse>() {
            @Override
            public void onSuccess(AsocciateEmployeeResponse response, int statusCode) {
                if (response != null && response.getResponse() != null) {
                    if (response.getResponse().getCodigo() == 200) {
                        if (response.getEmpleados() == null || response.getEmpleados().size() == 0) {
                            UserController.getInstance().clearUserData();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                }
                            });
                        } else {
                            // Express mode is stored only when the order returned employees, just
                            // before the selection step that may lead to the main screen.
                            StorageHelper.getInstance().putBoolPreferences("KEY_EXPRESS_MODE", true);
                            requestEmployeeSelectionIfNeeded(response.getEmpleados());
                        }

                    } else {
                        onFailedQr(response.getResponse().getMensaje(), orderCode);
                    }
                } else {
                    onFailedQr(null, orderCode);
                }
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                onFailedQr(e.getMessage(), orderCode);
            }
        });
    }

    /**
     * A server or exception message is shown as a toast and ends the attempt. With no message, a
     * retry dialog is offered instead, and it calls loginWithQr again.
     */
    private void onFailedQr(final String message, final String orderCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!StringHelper.isEmpty(message)) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    hideProgress();
                } else {
                    DialogHelper.reintentar(LoginActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loginWithQr(orderCode);
                        }
                    });
                }
            }
        });
    }


    /**
     * @param employees
     */
    private void requestEmployeeSelectionIfNeeded(List<Empleado> employees) {
        // A single employee is saved, and if it lacks a usable vehicle (null, blank plate or id 0
        // or less), the vehicle lookup and picker follow. Two or more employees go to the company
        // selection dialog.
        if (employees.size() == 1) {
            Empleado employee = employees.get(0);
            UserController.getInstance().saveEmployee(employee);
            if (employee == null || employee.getVehiculo() == null || StringHelper.isEmpty(employee.getVehiculo().getPatente()) || employee.getVehiculo().getId() <= 0) {
                getAllVehicles();
            } else {
                onLoginSuccess();

            }
        }

        if (employees != null && employees.size() > 1) {
            onLoginSuccess(employees);
        }

    }

    /**
     * @param validate
     */
    public void login(boolean validate) {
        // validate is true for the email form and false when mUser was set beforehand, as in
        // loginFacebook. Only in the first case is the form read and checked.
        ResourcesHelper.hideKeyboard(this);
        /**
         * Si se enviar un usuario generado por las redes, se omite esto.
         */
        if (validate) {
            buildUser();
        }

        if (validate && !validate()) {
            return;
        }
        // Captures validate so a retry takes the same path. With true, the retry rebuilds mUser
        // from whatever the form holds at that moment.
        mRetry = () -> login(validate);
        showProgress();
        /* Prepara el request y lo envia*/
        UserController.getInstance().onLogin(mUser, new LTResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response, int statusCode) {
                if (response != null && response.getResponse() != null) {
                    int codigo = response.getResponse().getCodigo();
                    // 200 continues to the employee association on the UI thread. 201 passes the
                    // returned user to the confirmation screen and finishes this one. Any other
                    // code is shown by onFailed, where 402 offers to resend the activation.
                    switch (codigo) {
                        case 200:
                            StorageHelper.getInstance().remove("KEY_EXPRESS_MODE");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                    getEmployeeInfo(response.getUser());
                                }
                            });
                            break;
                        case 201:
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("user", response.getUser());
                            IntentHelper.goToConfirmAndFinish(LoginActivity.this, bundle);
                            break;

                        default:
                            onFailed(codigo, response.getResponse().getMensaje());
                    }

                } else {
                    // -1 with a fixed message produces the error toast and the retry dialog in
                    // onFailed.
                    onFailed(-1, "sin respuesta del servicio");
                }
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                onFailed(statusCode, e.getMessage());
            }
        });
    }

    /**
     * Tags the user with the Facebook token type and reuses login without form validation, so the
     * form fields are ignored.
     */
    public void loginFacebook(User user) {
        user.idRedSocial = TokenType.FacebookType.getValue();
        mUser = user;
        login(false);
    }

    /**
     * @param employees
     */
    private void onLoginSuccess(final List<Empleado> employees) {
        // Posted to the UI thread because it is reached from network callbacks and shows a dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                selectEmployee(employees);
            }
        });
    }

    /**
     * Final step of every successful login: hides the progress, records a User for DNI and QR
     * logins, writes KEY_SAVE_LAST_VERSION and opens the main screen, finishing this activity.
     */
    private void onLoginSuccess() {

        getParameters();

        /* Quita progress dialog */
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });

        // Si no se loguea con un usuario registrado
        if (mIsLoginWithoutUser) {
            // DNI and QR logins have no account user, so one is made from the saved employee's id,
            // email and description and handed to UserController.doLogin.
            User user = new User();
            Empleado employee = UserController.getInstance().getEmployee();
            user.id = String.valueOf(employee.getId());
            user.email = employee.getEmail();
            user.userName = employee.getDescripcion();
            UserController.getInstance().doLogin(user);
        }
        StorageHelper.getInstance().putPreferences("KEY_SAVE_LAST_VERSION", "KEY_SAVE_LAST_VERSION");

        IntentHelper.goToMainAndFinish(this);
    }

    /**
     * Muestra el error según el código de estado
     *
     * @param statusCode
     * @param message
     */
    private void onFailed(final int statusCode, final String message) {
        // Routes by code. -1 (no response) and 500 show a toast such as "ERROR 500 " followed by
        // the message, plus a retry dialog that runs mRetry. A 402 in login mode asks whether to
        // resend the activation, and any other code shows the message in an OK dialog.
        if (statusCode == -1 || statusCode == 500) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "ERROR " + statusCode + " " + message, Toast.LENGTH_SHORT).show();
                    hideProgress();
                    DialogHelper.reintentar(LoginActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Runs whichever request last stored itself, so the retry repeats the
                            // exact step that failed, even deep in the chain of login, association
                            // and vehicle lookup.
                            mRetry.run();
                        }
                    });
                }
            });


        } else {
            // In registration mode, a 402 is handled like any other code and only shows the
            // message.
            if (mIsLogin && statusCode == 402) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.createConfirmationMessage(LoginActivity.this, null,
                                message + getString(R.string.resend_activate),
                                getString(R.string.reenviar), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        resendActivate();
                                    }
                                });
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.showOkMessage(LoginActivity.this, message);
                    }
                });
            }
        }
    }


    /**
     * Resends activation for mUser, the user from the failed login. Any success callback shows the
     * confirmation toast without reading the body, and a transport failure offers to try again.
     */
    private void resendActivate() {
        showProgress();
        UserController.getInstance().onReSendActivate(mUser, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(LoginActivity.this,
                                getString(R.string.resend_activate_ok), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(LoginActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                resendActivate();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Stops before any request when the email doesn't validate, leaving the popup open so the user
     * can correct it.
     */
    private void recoveryPassword(final User user, final Popup popup) {
        if (!StringHelper.validarEmail(user.email, this)) {
            return;
        }
        showProgress();
        UserController.getInstance().onRecoveryPassword(user, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(final GenericResponse response, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A 200 body dismisses the popup. Other codes, and a null body passed as
                        // -1, go to onRecoveryPasswordFailed.
                        if (response != null) {
                            int code = response.getCodigo();
                            if (code == 200) {
                                onResetPasswordSuccess(popup);
                            } else {
                                onRecoveryPasswordFailed(user, code, response.getMensaje(), popup);
                            }
                        } else {
                            onRecoveryPasswordFailed(user, -1, null, popup);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final IOException e, final int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Transport failures pass the HTTP status with no message, so a -1 or 500
                        // status leads to the retry dialog.
                        onRecoveryPasswordFailed(user, statusCode, null, popup);
                    }
                });
            }
        });

    }

    /**
     * @param popup
     */
    private void onResetPasswordSuccess(final Popup popup) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
                hideProgress();

                DialogHelper.showToast(LoginActivity.this, getString(R.string.reset_password_confirmacion), getResources().getColor(R.color.colorAccent));
            }
        });
    }

    /**
     * Splits codes the same way as onFailed. -1 and 500 are treated as retryable and rerun
     * recoveryPassword with the same user and popup; other codes show the server message as a
     * toast while the popup stays open.
     */
    private void onRecoveryPasswordFailed(final User user, final int code, final String message, final Popup popup) {
        if (code == -1 || code == 500) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.reintentar(LoginActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            recoveryPassword(user, popup);
                        }
                    });
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.showToast(LoginActivity.this, message, getResources().getColor(R.color.colorAccent));
                }
            });
        }
    }

    /**
     * @param isTabEmail
     */
    private void changeStyle(boolean isTabEmail) {
        // Highlights the active tab in white with black text and greys the other. Only the email
        // and DNI tabs are styled; the QR tab keeps its look.
        if (isTabEmail) {
            mTxtTabEmail.setBackgroundColor(getResources().getColor(R.color.white));
            mTxtTabEmail.setTextColor(getResources().getColor(R.color.black));
            mTxtTabDni.setBackgroundColor(getResources().getColor(R.color.gray));
            mTxtTabDni.setTextColor(getResources().getColor(R.color.white));
        } else {
            mTxtTabDni.setBackgroundColor(getResources().getColor(R.color.white));
            mTxtTabDni.setTextColor(getResources().getColor(R.color.black));
            mTxtTabEmail.setBackgroundColor(getResources().getColor(R.color.gray));
            mTxtTabEmail.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLoginQRTitle:
            case R.id.txtTabQr:
                // Set before launching the reader, because the QR result arrives later in
                // onActivityResult and onLoginSuccess reads this flag at the end.
                mIsLoginWithoutUser = true;
                launchQRReader();
                break;
            case R.id.txtTabDni:
            case R.id.btnLoginDniTitle:
                changeStyle(false);
                mRelativeFormLogin.setVisibility(View.GONE);
                mRelativeFormLoginDni.setVisibility(View.VISIBLE);
                // Switching to the DNI tab hides the email form and focuses the DNI field. It
                // doesn't change mIsLogin, so returning to the email tab keeps the earlier mode.
                mEdtDni.requestFocus();
                break;
            case R.id.txtTabEmail:
                changeStyle(true);
                mRelativeFormLogin.setVisibility(View.VISIBLE);
                mRelativeFormLoginDni.setVisibility(View.GONE);
                break;
            case R.id.loginWithDni:
                if (validateWithDni()) {
                    mIsLoginWithoutUser = true;
                    loginWithDni();
                }

                break;
            case R.id.login:
                // The same button logs in or registers, depending on the mode set by
                // loginRegistration. Only login resets mIsLoginWithoutUser.
                if (mIsLogin) {
                    mIsLoginWithoutUser = false;
                    login(true);

                } else {
                    registration();
                }
                break;
            case R.id.txtRegistracion:
                loginRegistration();
                break;
            case R.id.txtBlanqueo:
                resetPassword();
                break;
            case R.id.imgEye:
                showHidePassword(mImgEye, mEdtPassword);
                break;
            default:
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the QR reader with a non-empty qrcode extra starts the
        // order login. A cancelled scan or an empty code does nothing.
        if (requestCode == Constantes.REQUEST_QR_READER && resultCode == RESULT_OK && data != null) {
            final String qr = data.getStringExtra("qrcode");
            if (!StringHelper.isEmpty(qr)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginWithQr(qr);

                    }
                });

            }

        }
    }

    @Override
    public void onBackPressed() {
        exitConfirm();
    }
}
