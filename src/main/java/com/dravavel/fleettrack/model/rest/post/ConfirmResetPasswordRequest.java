/*
 * Sends a User as JSON to Service.WS_CONFIRM_RESET_PASSWORD and returns the server's reply to the
 * listener, parsed as a LoginResponse. LTRequest drives the flow: getJson supplies the body, and
 * success or failed run from its OkHttp callback.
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

public class ConfirmResetPasswordRequest extends LTRequest {

    private User mUser;
    private LTResponse<LoginResponse> mListener;

    public ConfirmResetPasswordRequest(User user, LTResponse<LoginResponse> listener) {
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CONFIRM_RESET_PASSWORD;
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
    protected void failed(IOException e, int httpStatus) {
        mListener.onFailure(e, httpStatus);
    }

    @Override
    protected void success(String response, int httpStatus) {
        // The reply is read as a LoginResponse. An empty body gives null, and unparsable JSON goes
        // to failed with status 200.
        LoginResponse loginResponse = new Gson().fromJson(response, LoginResponse.class);
        mListener.onSuccess(loginResponse, httpStatus);
    }
}
