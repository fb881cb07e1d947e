/*
 * Serializes one UserToken with Gson as the body for Service.WS_USER_TOKEN and forwards the reply,
 * parsed as GenericResponse, or the IOException with its error code to the listener from the
 * constructor.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.model.entity.UserToken;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class SendTokenRequest extends LTRequest {
    private LTResponse<GenericResponse> mListener;
    private UserToken mUserToken;

    public SendTokenRequest(UserToken userToken, LTResponse<GenericResponse> listener) {
        this.mUserToken = userToken;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_USER_TOKEN;
    }

    @Override
    protected String getJson() {
        // A null UserToken serializes to the text "null", not to an empty object.
        return new Gson().toJson(mUserToken);
    }

    @Override
    protected void success(String response, int statusCode) {
        // An empty body yields null; malformed JSON throws here and failed runs.
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(genericResponse, statusCode);
    }

    @Override
    protected void failed(IOException exception, int errorCode) {
        mListener.onFailure(exception, errorCode);
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns null rather than an empty map; the token is sent only through getJson.
        return null;
    }
}
