/*
 * Sends a LoginWithDniRequestParam as JSON to the WS_LOGIN_BY_DNI path and returns an
 * AsocciateEmployeeResponse through the listener, the same response type as LoginOrderRequest. The
 * constructor keeps the parameter and the listener; getJson serializes the parameter, success
 * parses the reply with Gson, and failed forwards the IOException. Each callback passes the
 * response code on.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.LoginWithDniRequestParam;
import com.dravavel.fleettrack.api.response.AsocciateEmployeeResponse;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class LoginWithDniRequest extends LTRequest {

    private LTResponse<AsocciateEmployeeResponse> mListener;
    private LoginWithDniRequestParam mLoginWithDniRequestParam;

    public LoginWithDniRequest(LoginWithDniRequestParam loginWithDniRequestParam, LTResponse<AsocciateEmployeeResponse> listener) {
        mLoginWithDniRequestParam = loginWithDniRequestParam;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_LOGIN_BY_DNI;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mLoginWithDniRequestParam);
    }

    @Override
    protected void success(String data, int responseCode) {
        // Gson gives null for null or empty data, so onSuccess may receive null. Malformed text
        // throws before onSuccess is called.
        AsocciateEmployeeResponse loginResponse = new Gson().fromJson(data, AsocciateEmployeeResponse.class);
        mListener.onSuccess(loginResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
