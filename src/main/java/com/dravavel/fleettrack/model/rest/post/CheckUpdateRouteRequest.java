/*
 * Asks Service.WS_CHECK_UPDATE_ROUTE about a route by its id and passes the Integer the server
 * returns to the listener. Network errors and most non-200 statuses go to onFailure through
 * LTRequest, and a 500 goes to a timeout listener when one is set.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.RouteDetailRequest;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class CheckUpdateRouteRequest extends LTRequest {

    private String mRouteId;
    private LTResponse<Integer> mListener;

    public CheckUpdateRouteRequest(String routeId, LTResponse<Integer> listener) {
        mRouteId = routeId;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CHECK_UPDATE_ROUTE;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String getJson() {
        // Wraps the route id in a RouteDetailRequest, passing null as the second constructor
        // argument, and Gson serializes that object as the request body.
        return new Gson().toJson(new RouteDetailRequest(mRouteId, null));
    }

    @Override
    protected void failed(IOException e, int httpStatus) {
        mListener.onFailure(e, httpStatus);
    }

    @Override
    protected void success(String response, int httpStatus) {
        // An empty body gives null, while a fraction or non-numeric reply throws
        // JsonSyntaxException, which LTRequest passes to failed.
        Integer lastId = new Gson().fromJson(response, Integer.class);
        mListener.onSuccess(lastId, httpStatus);
    }
}
