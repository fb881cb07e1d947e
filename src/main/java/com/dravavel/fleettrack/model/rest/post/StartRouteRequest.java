/*
 * Serializes one RouteRequestParam with Gson as the body for Service.WS_START_ROUTE and hands the
 * listener either the reply parsed as GenericResponse or the IOException with its error code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.RouteRequestParam;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class StartRouteRequest extends LTRequest {
    private LTResponse<GenericResponse> mListener;
    private RouteRequestParam mRouteRequestParam;

    public StartRouteRequest(RouteRequestParam routeRequestParam, LTResponse<GenericResponse> listener) {
        this.mRouteRequestParam = routeRequestParam;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_START_ROUTE;
    }

    @Override
    protected String getJson() {
        // The param is stored by reference, so changes made to it after construction but before
        // this call are what get sent.
        return new Gson().toJson(mRouteRequestParam);
    }

    @Override
    protected void success(String response, int statusCode) {
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        // The reply is parsed only as GenericResponse; any other JSON keys in it are dropped by
        // Gson.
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
