/*
 * Sends one User, serialized whole by Gson, as the body for Service.WS_RESEND_ACTIVATE, and passes
 * either the reply parsed as GenericResponse or the IOException and its code to the listener given
 * to the constructor.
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

public class ReSendActivateRequest extends LTRequest {
    private LTResponse<GenericResponse> mListener;
    private User mUser;

    public ReSendActivateRequest(User user, LTResponse<GenericResponse> listener) {
        this.mUser = user;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_RESEND_ACTIVATE;
    }

    @Override
    protected String getJson() {
        // Gson writes each non-null, non-static, non-transient field of User, so everything the
        // object carries at this point goes into the body.
        return new Gson().toJson(mUser);
    }

    @Override
    protected void success(String response, int statusCode) {
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(genericResponse, statusCode);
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
