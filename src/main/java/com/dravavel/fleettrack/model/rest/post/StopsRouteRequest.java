/*
 * Serializes one RouteDetailRequest with Gson as the body for Service.WS_STOPS_ROUTE and gives the
 * listener either the reply parsed as StopRouteResponse or the IOException with its code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.RouteDetailRequest;
import com.dravavel.fleettrack.api.response.StopRouteResponse;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class StopsRouteRequest extends LTRequest {
    private LTResponse<StopRouteResponse> mListener;
    private RouteDetailRequest mRouteDetailRequest;

    /**
     * The listener parameter is named mListener, like the field, so the field assignment must use
     * this.; a bare mListener = mListener would assign the parameter to itself and leave the field
     * null.
     */
    public StopsRouteRequest(RouteDetailRequest routeDetailRequest, LTResponse<StopRouteResponse> mListener) {
        mRouteDetailRequest = routeDetailRequest;
        this.mListener = mListener;
    }

    @Override
    protected String getPath() {
        return Service.WS_STOPS_ROUTE;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mRouteDetailRequest);
    }

    @Override
    protected void success(String response, int statusCode) {
        // A null or empty body parses to null, so onSuccess may get a null StopRouteResponse.
        StopRouteResponse stopRouteResponse = new Gson().fromJson(response, StopRouteResponse.class);
        mListener.onSuccess(stopRouteResponse, statusCode);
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
