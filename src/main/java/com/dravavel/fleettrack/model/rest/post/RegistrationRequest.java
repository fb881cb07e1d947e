/*
 * Serializes a User with Gson as the body for Service.WS_REGISTRATION, parses a successful reply
 * as LoginResponse and hands it with the status code to the listener, while an IOException goes to
 * onFailure unchanged.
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

public class RegistrationRequest extends LTRequest {
    private LTResponse<LoginResponse> mListener;
    private User mUser;

    public RegistrationRequest(User user, LTResponse<LoginResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_REGISTRATION;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mUser);
    }

    @Override
    protected void success(String response, int statusCode) {
        // Gson ignores unknown JSON keys and leaves absent fields at their defaults, so a reply
        // without LoginResponse's fields still parses and onSuccess alone does not mean they were
        // filled.
        LoginResponse registrationResponse = new Gson().fromJson(response, LoginResponse.class);
        mListener.onSuccess(registrationResponse, statusCode);
    }

    @Override
    protected void failed(IOException exception, int errorCode) {
        mListener.onFailure(exception, errorCode);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
