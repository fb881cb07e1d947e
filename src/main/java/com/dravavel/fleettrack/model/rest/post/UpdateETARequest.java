/*
 * Serializes one RouteDetailRequest with Gson as the body for Service.WS_UPDATE_ETA and passes the
 * listener either the reply parsed as GenericResponse or the IOException with its error code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.RouteDetailRequest;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class UpdateETARequest extends LTRequest {
    private LTResponse<GenericResponse> mListener;
    private RouteDetailRequest mRouteParam;

    public UpdateETARequest(RouteDetailRequest routeParam, LTResponse<GenericResponse> listener) {
        this.mRouteParam = routeParam;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_UPDATE_ETA;
    }

    @Override
    protected String getJson() {
        // The payload type is RouteDetailRequest, the same type StopsRouteRequest sends, but only
        // this class pairs it with a GenericResponse reply.
        return new Gson().toJson(mRouteParam);
    }

    @Override
    protected void success(String response, int statusCode) {
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(genericResponse, statusCode);
    }

    @Override
    protected void failed(IOException exception, int errorCode) {
        mListener.onFailure(exception, errorCode);
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns null rather than an empty map; the route data travels only in the JSON from
        // getJson.
        return null;
    }
}
