/*
 * Keeps the signed-in user, the associated employee and the app list in one shared instance, and
 * the save methods mirror each of them into key-value storage as JSON so the constructor can
 * restore them on the next start. Most public on... methods build a request through
 * LTRestServices, start it with newJsonCall and pass the result straight to the caller's listener.
 * Login, confirmed password reset and the employee lookups also write the returned user or first
 * employee into that state before forwarding. The logged-in flag lives only in storage, set by
 * doLogin and cleared by logout, and isUserLogged reads it back on every call.
 */
package com.dravavel.fleettrack.model.controller;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.CloseSessionRequestParam;
import com.dravavel.fleettrack.api.request.LoginOrderRequestParam;
import com.dravavel.fleettrack.api.request.LoginWithDniRequestParam;
import com.dravavel.fleettrack.api.request.SendImageRequestParam;
import com.dravavel.fleettrack.api.request.SendPushFromXmppMessageRequest;
import com.dravavel.fleettrack.api.response.AsocciateEmployeeResponse;
import com.dravavel.fleettrack.api.response.LoginResponse;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.LTRestServices;
import com.dravavel.fleettrack.model.TokenType;
import com.dravavel.fleettrack.model.entity.App;
import com.dravavel.fleettrack.model.entity.Email;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.MobileApp;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.fleettrack.model.entity.UserToken;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class UserController {

    /**
     * Storage keys are shared by the save methods, doLogin, loadUserFromSharedPreference,
     * isUserLogged and clearUserData, so changing one leaves data saved under the old key
     * unreachable.
     */
    private final String TOKEN = "token";
    private final String USER_KEY = "user";
    private final String APPS_KEY = "apps";
    private final String EMPLOYEE_KEY = "employee";
    private final String IS_USER_LOGGED_KEY = "is_logged";

    /**
     * getInstance creates this shared instance lazily; any instance built with the public
     * constructor reads storage on its own.
     */
    private static UserController instance;
    /**
     * In-memory copies of the stored user, app list and employee; null when nothing was stored,
     * and user and employee become null after clearUserData.
     */
    private User user;
    private List<App> mApps;
    private Empleado employee;

    /**
     * Restores the fields from storage at construction, so getUser, getApps and getEmployee return
     * previously saved values without a network call.
     */
    public UserController() {
        loadUserFromSharedPreference();
    }

    /**
     * synchronized so two threads calling at once cannot both see null and create two instances
     * that each read storage.
     */
    public static synchronized UserController getInstance() {
        if (instance == null)
            instance = new UserController();
        return instance;
    }

    /**
     * Forwards both outcomes to the caller unchanged and touches no state.
     */
    public void onCheckVersion(MobileApp mobileApp,final LTResponse<GenericResponse> listener){
        LTRestServices.newJsonCall(LTRestServices.createCheckVersionRequest(mobileApp, new LTResponse<GenericResponse>(){
            @Override
            public void onSuccess(GenericResponse response, int statusCode) {
                listener.onSuccess(response,statusCode);
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                listener.onFailure(exception,statusCode);
            }
        }), 2);
    }

    /**
     * The listener gets every success result, including null responses and non-200 codes; only a
     * body whose inner code is 200 marks the user logged in.
     */
    public void onLogin(final User user, final LTResponse<LoginResponse> listener){
        LTRestServices.newJsonCall(LTRestServices.createLoginRequest(user, new LTResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response, int statusCode) {
                // A null response or null inner response would throw at getCodigo, so both are
                // checked first; any other code, e.g. 401, skips doLogin but is still forwarded
                // below.
                if(response!=null && response.getResponse()!=null && response.getResponse().getCodigo()== 200){
                    User user = response.getUser();

                    // A returned user with an empty avatarUrl gets a fixed default image address
                    // before it is stored.
                    if(user!=null && StringHelper.isEmpty(user.avatarUrl))
                        user.avatarUrl = "http://avatars.example:8081/img/avatar.jpg";

                    // Saves the user and sets the logged flag before the listener runs, so
                    // isUserLogged already reads true inside the caller's onSuccess.
                    doLogin(user);
                }
                listener.onSuccess(response, statusCode);
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                listener.onFailure(exception, statusCode);
            }
        }),2);
    }

    /**
     * Unlike onLogin, a successful registration changes no stored state; the response goes
     * straight to the listener.
     */
    public void onRegistration(final User user, final LTResponse<LoginResponse> listener){
        LTRestServices.newJsonCall(LTRestServices.createRegistrationRequest(user, new LTResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response, int statusCode) {

                listener.onSuccess(response,statusCode);

            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                listener.onFailure(exception, statusCode);
            }
        }),2);
    }

    public void onRecoveryPassword(final User user,final LTResponse<GenericResponse> listener){
        LTRestServices.newJsonCall(LTRestServices.createResetPasswordRequest(user, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int statusCode) {
                listener.onSuccess(response, statusCode);
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                listener.onFailure(exception,statusCode);
            }
        }),2);
    }

    /**
     * When the inner code is 200, the returned user is logged in with the same checks as onLogin
     * but without the default avatar.
     */
    public void onConfirmRecoveryPassword(final User user, final LTResponse<LoginResponse> listener){
        LTRestServices.newJsonCall(LTRestServices.createConfirmResetPasswordRequest(user, new LTResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response, int statusCode) {

                if(response!=null && response.getResponse()!=null && response.getResponse().getCodigo()==200)
                    doLogin(response.getUser());

                listener.onSuccess(response, statusCode);
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                listener.onFailure(exception, statusCode);
            }
        }),2);
    }

    /**
     * Profile data in the response is not saved here, so getUser keeps the old values unless the
     * caller passes the new user to saveUser.
     */
    public void onEditProfile(final User user, final LTResponse<LoginResponse> listener){
        LTRestServices.newJsonCall(LTRestServices.createEditProfileRequest(user, new LTResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response, int statusCode) {
                listener.onSuccess(response,statusCode);
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                listener.onFailure(exception, statusCode);
            }
        }),2);
    }

    /**
     * When the server returns at least one employee, only the first is kept and persisted; a null
     * or empty list leaves the current employee untouched.
     */
    public void onAssocitateEmployee(final User user, final LTResponse<AsocciateEmployeeResponse> listener){
        LTRestServices.newJsonCall(LTRestServices.createAssociateEmployeeRequest(user, new LTResponse<AsocciateEmployeeResponse>() {
            @Override
            public void onSuccess(AsocciateEmployeeResponse response, int statusCode) {

                if(response!=null && response.getEmpleados()!=null && !response.getEmpleados().isEmpty())
                    saveEmployee(response.getEmpleados().get(0));

                listener.onSuccess(response, statusCode);

            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                listener.onFailure(exception, statusCode);
            }
        }),2);
    }

    /**
     * Same employee handling as onAssocitateEmployee: the first returned employee replaces the
     * stored one before the listener runs.
     */
    public void onLoginWithDni(final LoginWithDniRequestParam params, final LTResponse<AsocciateEmployeeResponse> listener){
        LTRestServices.newJsonCall(LTRestServices.createLoginWithDniRequest(params, new LTResponse<AsocciateEmployeeResponse>() {
            @Override
            public void onSuccess(AsocciateEmployeeResponse response, int statusCode) {

                if(response!=null && response.getEmpleados()!=null && !response.getEmpleados().isEmpty())
                    saveEmployee(response.getEmpleados().get(0));

                listener.onSuccess(response,statusCode);
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                listener.onFailure(exception, statusCode);
            }
        }),2);
    }

    /**
     * Same employee handling as onAssocitateEmployee, applied before the listener runs.
     */
    public void onLoginOrder(final LoginOrderRequestParam params, final LTResponse<AsocciateEmployeeResponse> listener){
        LTRestServices.newJsonCall(LTRestServices.createLoginOrderRequest(params, new LTResponse<AsocciateEmployeeResponse>() {
            @Override
            public void onSuccess(AsocciateEmployeeResponse response, int statusCode) {

                if(response!=null && response.getEmpleados()!=null && !response.getEmpleados().isEmpty())
                    saveEmployee(response.getEmpleados().get(0));

                listener.onSuccess(response,statusCode);
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                listener.onFailure(exception,statusCode);
            }
        }),2);
    }

    public void onSendImage(final SendImageRequestParam params, final LTResponse<GenericResponse> listener){
        LTRestServices.newJsonCall(LTRestServices.createSendImageRequest(params,new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int statusCode) {

                listener.onSuccess(response,statusCode);
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                listener.onFailure(exception,statusCode);
            }
        }), 2);
    }

    /**
     * Registers a push token with the server, tagged with the current user and employee ids; a
     * null or empty token sends nothing.
     */
    public void sendTokenIfNeeded(String token){

        if(token != null && token.length()>0){

            // A missing user or employee is sent as id "0", e.g. a stored user with id 42 and no
            // employee sends userId 42 and empleadoId 0.
            String userId = (user!=null)?user.id:"0";
            String empleadoId = (employee!=null)? String.valueOf(employee.getId()):"0";

            // The token is always typed as FirebaseType here.
            UserToken userToken = new UserToken(userId, TokenType.FirebaseType.getValue(), token);
            userToken.setEmpleadoId(empleadoId);

            sendTokenToServer(userToken);

        }
    }

    public void onSendMail(final Email email, final LTResponse<GenericResponse> listener) {
        LTRestServices.newJsonCall(LTRestServices.createSendMailRequest(email, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int statusCode) {
                listener.onSuccess(response, statusCode);
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                listener.onFailure(exception, statusCode);
            }
        }),2);
    }

    /**
     * The token id is stored under TOKEN only after the server accepts it; a failure stores
     * nothing and reaches no caller, since no listener is taken.
     */
    public void sendTokenToServer(final UserToken userToken) {
        LTRestServices.newJsonCall(LTRestServices.createSendTokenRequest(userToken, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int statusCode) {
                StorageHelper.getInstance().putPreferences(TOKEN, userToken.getTokenId());
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {

            }
        }),0);
    }

    public void onReSendActivate(final User user, final LTResponse<GenericResponse> listener){
        LTRestServices.newJsonCall(LTRestServices.createReSendActivateRequest(user, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int statusCode) {
                listener.onSuccess(response,statusCode);
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                listener.onFailure(exception,statusCode);
            }
        }),0);
    }

    /**
     * Only asks the server to close the session; local login state and stored data stay until
     * logout or clearUserData is called.
     */
    public void onLogout(final CloseSessionRequestParam params,final LTResponse<GenericResponse> listener){
        LTRestServices.newJsonCall(LTRestServices.createCloseSessionRequest(params, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int statusCode) {
                listener.onSuccess(response, statusCode);
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                listener.onFailure(exception, statusCode);
            }
        }), 2);
    }

    public void onChatNotification(final SendPushFromXmppMessageRequest params, final LTResponse<GenericResponse> listener){
        LTRestServices.newJsonCall(LTRestServices.createSendChatNotificationRequest(params, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int statusCode) {
                listener.onSuccess(response, statusCode);
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                listener.onFailure(exception, statusCode);
            }
        }), 2);
    }

    /**
     * Persists the user before setting the flag, so once isUserLogged reads true the user JSON is
     * already stored.
     */
    public void doLogin(User user){
        saveUser(user);
        StorageHelper.getInstance().putBoolPreferences(IS_USER_LOGGED_KEY, true);
    }

    /**
     * Only clears the flag; the stored user, employee, apps and token remain, and getUser still
     * returns the last user.
     */
    public void logout(){
        StorageHelper.getInstance().putBoolPreferences(IS_USER_LOGGED_KEY, false);
    }


    /**
     * Clears the flag, the in-memory user and employee, and the stored token, user and employee;
     * the app list and its stored copy are kept.
     */
    public void clearUserData(){
        logout();
        user = null;
        employee = null;
        StorageHelper.getInstance().remove(TOKEN);
        StorageHelper.getInstance().remove(USER_KEY);
        StorageHelper.getInstance().remove(EMPLOYEE_KEY);

        // Also removes the KEY_EXPRESS_MODE entry, which none of this class's key fields names.
        StorageHelper.getInstance().remove("KEY_EXPRESS_MODE");
    }

    /**
     * Each save method sets the field and writes its Gson JSON under the matching key, replacing
     * any earlier value.
     */
    public void saveUser(final User user){
        this.user = user;
        String userToJson = (new Gson()).toJson(user);
        StorageHelper.getInstance().putPreferences(USER_KEY, userToJson);
    }

    public void saveApps(final List<App> apps){
        this.mApps = apps;
        String appsToJson = (new Gson()).toJson(apps);
        StorageHelper.getInstance().putPreferences(APPS_KEY, appsToJson);
    }

    public void saveEmployee(final Empleado employee){
        this.employee = employee;
        String employeeToJson = (new Gson()).toJson(employee);
        StorageHelper.getInstance().putPreferences(EMPLOYEE_KEY, employeeToJson);
    }

    public User getUser() {
        return user;
    }

    public List<App> getApps(){
        return mApps;
    }

    public Empleado getEmployee() {
        return employee;
    }

    /**
     * Changes only the in-memory employee; storage keeps the value last written by saveEmployee,
     * and that value comes back after a restart.
     */
    public void setEmployee(Empleado employee) {
        this.employee = employee;
    }

    /**
     * Parses the three stored strings; a missing entry leaves the field null, since Gson returns
     * null for null input.
     */
    private void loadUserFromSharedPreference(){
        String userPref = StorageHelper.getInstance().getPreferences(USER_KEY);
        String empPref = StorageHelper.getInstance().getPreferences(EMPLOYEE_KEY);
        String appsPref = StorageHelper.getInstance().getPreferences(APPS_KEY);
        this.user = (new Gson()).fromJson(userPref, User.class);
        this.employee = (new Gson()).fromJson(empPref, Empleado.class);


        // A TypeToken carries the App element type that List.class cannot, so Gson builds App
        // objects instead of generic maps.
        Type listType = new TypeToken<List<App>>(){}.getType();
        this.mApps = (new Gson()).fromJson(appsPref, listType);
    }

    /**
     * Reads storage on each call, so it reflects doLogin and logout made through any instance.
     */
    public boolean isUserLogged(){
        return StorageHelper.getInstance().getBoolPreferences(IS_USER_LOGGED_KEY);
    }


}
