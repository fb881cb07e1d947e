/*
 * Serializes a User with Gson as the body for Service.WS_RESET_PASSWORD and forwards either the
 * reply parsed as GenericResponse or the IOException and its code to the listener from the
 * constructor.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class ResetPasswordRequest extends LTRequest {
    private LTResponse<GenericResponse> mListener;
    private User mUser;

    /**
     * Both arguments are kept by reference with no copy and no null check, so the User is read
     * only when getJson runs.
     */
    public ResetPasswordRequest(User user, LTResponse<GenericResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_RESET_PASSWORD;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mUser);
    }

    @Override
    protected void success(String response, int statusCode) {
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(genericResponse, statusCode);
    }

    @Override
    protected void failed(IOException exception, int errorCode) {
        // The IOException and error code reach onFailure unchanged; no parsing is tried on this
        // path.
        mListener.onFailure(exception, errorCode);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
