/*
 * Posts a RoutePatenteRequest as JSON to the WS_GET_ROUTES path and returns the parsed
 * RouteResponse to a listener. getJson serializes the request object from the constructor as it
 * stands. success decodes the reply text, failed relays the IOException, and both keep the
 * response code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.RoutePatenteRequest;
import com.dravavel.fleettrack.api.response.RouteResponse;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetRoutesRequest extends LTRequest {

    private LTResponse<RouteResponse> mListener;
    private RoutePatenteRequest mRoutePatente;

    public GetRoutesRequest(RoutePatenteRequest routeRequest, LTResponse<RouteResponse> listener) {
        mRoutePatente = routeRequest;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_GET_ROUTES;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String getJson() {
        // Gson reads the object's fields when this runs, so any change made to the same object
        // after construction shows up in the body.
        return new Gson().toJson(mRoutePatente);
    }

    @Override
    protected void success(String data, int responseCode) {
        RouteResponse routeResponse = new Gson().fromJson(data, RouteResponse.class);
        mListener.onSuccess(routeResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
