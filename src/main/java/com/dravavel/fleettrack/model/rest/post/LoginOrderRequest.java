/*
 * Sends a LoginOrderRequestParam as JSON to the WS_LOGIN_ORDER_CODE path and parses the reply into
 * an AsocciateEmployeeResponse, the same type LoginWithDniRequest yields. getPath, getParams and
 * getJson describe the request. success and failed deliver its result to the listener with the
 * response code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.LoginOrderRequestParam;
import com.dravavel.fleettrack.api.response.AsocciateEmployeeResponse;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class LoginOrderRequest extends LTRequest {

    /**
     * success and failed both invoke this without a null check.
     */
    private LTResponse<AsocciateEmployeeResponse> mListener;
    private LoginOrderRequestParam mLoginOrderRequestParam;

    public LoginOrderRequest(LoginOrderRequestParam loginOrderRequestParam, LTResponse<AsocciateEmployeeResponse> listener) {
        mLoginOrderRequestParam = loginOrderRequestParam;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_LOGIN_ORDER_CODE;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String getJson() {
        // A new Gson serializes the parameter on each call, and a null parameter object yields the
        // text null.
        return new Gson().toJson(mLoginOrderRequestParam);
    }

    @Override
    protected void success(String data, int responseCode) {
        // Empty data yields a null response. Malformed JSON throws, and failed runs.
        AsocciateEmployeeResponse loginOrderResponse = new Gson().fromJson(data, AsocciateEmployeeResponse.class);

        mListener.onSuccess(loginOrderResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
