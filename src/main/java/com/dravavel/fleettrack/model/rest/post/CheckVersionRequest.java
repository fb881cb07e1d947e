/*
 * Sends a MobileApp as JSON to Service.WS_CHECK_VERSION and passes the server's GenericResponse to
 * the listener. LTRequest calls getJson when it first builds the request. It then calls success
 * with the body of a 200 reply, or failed with the status and the exception otherwise.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.model.entity.MobileApp;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class CheckVersionRequest extends LTRequest {

    private MobileApp mApp;
    private LTResponse<GenericResponse> mListener;

    public CheckVersionRequest(MobileApp app, LTResponse<GenericResponse> listener) {
        mApp = app;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CHECK_VERSION;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mApp);
    }

    @Override
    protected void failed(IOException e, int httpStatus) {
        mListener.onFailure(e, httpStatus);
    }

    @Override
    protected void success(String response, int httpStatus) {
        // Gson maps the reply onto GenericResponse. An empty body gives null, and malformed JSON
        // makes LTRequest call failed with status 200.
        GenericResponse checkVersionResponse = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(checkVersionResponse, httpStatus);
    }
}
