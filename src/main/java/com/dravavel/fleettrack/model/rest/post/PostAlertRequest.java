/*
 * Posts an Alerta as JSON to the WS_POST_ALERT path and passes the parsed PersistenceResponse to
 * the listener. The constructor stores the alert and the listener, and getJson serializes the
 * alert when it is called. success decodes the reply and failed forwards the IOException, both
 * with the response code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.response.PersistenceResponse;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class PostAlertRequest extends LTRequest {

    private LTResponse<PersistenceResponse> mListener;
    private Alerta mAlert;

    public PostAlertRequest(Alerta alerta, LTResponse<PersistenceResponse> listener) {
        mAlert = alerta;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_POST_ALERT;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mAlert);
    }

    @Override
    protected void success(String data, int responseCode) {
        // A null or empty body gives a null PersistenceResponse, and malformed text throws
        // JsonSyntaxException here.
        PersistenceResponse persistenceResponse = new Gson().fromJson(data, PersistenceResponse.class);

        mListener.onSuccess(persistenceResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
