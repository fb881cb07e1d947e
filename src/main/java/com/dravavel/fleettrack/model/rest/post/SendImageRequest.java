/*
 * Serializes one SendImageRequestParam with Gson as the body for Service.WS_SEND_IMAGE_64 and
 * gives the listener either the reply parsed as GenericResponse or the IOException with its error
 * code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.SendImageRequestParam;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class SendImageRequest extends LTRequest {
    private LTResponse<GenericResponse> mListener;
    private SendImageRequestParam mParams;

    public SendImageRequest(SendImageRequestParam params, LTResponse<GenericResponse> listener) {
        this.mParams = params;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_SEND_IMAGE_64;
    }

    @Override
    protected String getJson() {
        // The whole param object becomes one JSON string in memory, so a large field in it makes
        // an equally large body string.
        return new Gson().toJson(mParams);
    }

    @Override
    protected void success(String response, int statusCode) {
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        // A null or empty body parses to null and reaches onSuccess as null.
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
