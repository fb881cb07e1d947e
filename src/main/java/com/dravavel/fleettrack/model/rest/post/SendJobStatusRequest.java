/*
 * Serializes one SendJobStatusRequestParam with Gson as the body for Service.WS_CHANGE_JOB_STATUS
 * and passes either the reply parsed as GenericResponse or the IOException and its code to the
 * listener from the constructor.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.SendJobStatusRequestParam;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class SendJobStatusRequest extends LTRequest {
    private LTResponse<GenericResponse> mListener;
    private SendJobStatusRequestParam mSendJobStatusRequestParam;

    public SendJobStatusRequest(SendJobStatusRequestParam sendJobStatusRequestParam, LTResponse<GenericResponse> listener) {
        mSendJobStatusRequestParam = sendJobStatusRequestParam;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CHANGE_JOB_STATUS;
    }

    @Override
    protected String getJson() {
        // The param is stored by reference, so the values sent are those it holds when this runs,
        // not when the request was built.
        return new Gson().toJson(mSendJobStatusRequestParam);
    }

    @Override
    protected void success(String response, int statusCode) {
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        // Gson leaves fields missing from the reply at their defaults and returns null for an
        // empty body, so the listener gets whatever the body held, including nothing.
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
