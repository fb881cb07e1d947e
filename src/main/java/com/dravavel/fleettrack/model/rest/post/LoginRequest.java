/*
 * Sends a User as JSON to the WS_LOGIN path and delivers the parsed LoginResponse, or the
 * IOException, to the listener. The constructor stores the user and the listener. getJson
 * serializes the user's non-transient fields, and both callbacks forward the response code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.response.LoginResponse;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class LoginRequest extends LTRequest {

    private LTResponse<LoginResponse> mListener;
    private User mUser;

    public LoginRequest(User user, LTResponse<LoginResponse> listener) {
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_LOGIN;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mUser);
    }

    @Override
    protected void success(String data, int responseCode) {
        // Null or empty data yields a null LoginResponse, and malformed text throws
        // JsonSyntaxException.
        LoginResponse loginResponse = new Gson().fromJson(data, LoginResponse.class);
        mListener.onSuccess(loginResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
