/*
 * Serializes one ScanNewRouteRequestParam with Gson as the body for Service.WS_SCAN_NEW_ROUTE and
 * hands the listener either the reply parsed as GenericResponse or the IOException with its error
 * code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.ScanNewRouteRequestParam;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class ScanNewRouteRequest extends LTRequest {
    private LTResponse<GenericResponse> mListener;
    private ScanNewRouteRequestParam mParams;

    public ScanNewRouteRequest(ScanNewRouteRequestParam params, LTResponse<GenericResponse> listener) {
        this.mParams = params;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_SCAN_NEW_ROUTE;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mParams);
    }

    @Override
    protected void success(String response, int statusCode) {
        // Gson yields null for a null or empty body, so onSuccess can be called with a null
        // GenericResponse.
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(genericResponse, statusCode);
    }

    @Override
    protected void failed(IOException exception, int errorCode) {
        mListener.onFailure(exception, errorCode);
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns null rather than an empty map; the param is sent only through getJson.
        return null;
    }

}
