/*
 * Serializes one SendPushFromXmppMessageRequest with Gson as the body for
 * Service.WS_SEND_CHAT_NOTIFICATION and reports to the listener either the reply parsed as
 * GenericResponse or the IOException and its code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.SendPushFromXmppMessageRequest;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class SendChatNotificationRequest extends LTRequest {
    private LTResponse<GenericResponse> mListener;
    private SendPushFromXmppMessageRequest mChatNotification;

    public SendChatNotificationRequest(SendPushFromXmppMessageRequest chatNotification, LTResponse<GenericResponse> listener) {
        this.mChatNotification = chatNotification;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_SEND_CHAT_NOTIFICATION;
    }

    @Override
    protected String getJson() {
        // A new Gson with default settings is built per call, so null fields of the notification
        // are left out of the JSON, and a null notification becomes the text "null".
        return new Gson().toJson(mChatNotification);
    }

    @Override
    protected void success(String response, int statusCode) {
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        // The status code is passed through untouched, so the listener must check it itself.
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
