/*
 * Serializes one Email with Gson as the body for Service.WS_SEND_EMAIL and hands the listener
 * either the reply parsed as GenericResponse or the IOException and its code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.model.entity.Email;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class SendMailRequest extends LTRequest {
    private LTResponse<GenericResponse> mListener;
    private Email mEmail;

    public SendMailRequest(Email email, LTResponse<GenericResponse> listener) {
        this.mEmail = email;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_SEND_EMAIL;
    }

    @Override
    protected String getJson() {
        // Default Gson omits null fields, so unset Email fields are absent from the body rather
        // than sent as null.
        return new Gson().toJson(mEmail);
    }

    @Override
    protected void success(String response, int statusCode) {
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        // Malformed JSON throws JsonSyntaxException from fromJson before onSuccess is reached.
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
