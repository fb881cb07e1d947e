/*
 * Serializes one Route with Gson as the body for Service.WS_SORT_ROUTE and reports the outcome to
 * one listener, parsing a successful reply as SortRouteResponse rather than GenericResponse.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.response.SortRouteResponse;
import com.dravavel.fleettrack.model.entity.Route;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class PostSortRouteRequest extends LTRequest {
    private LTResponse<SortRouteResponse> mListener;
    private Route mRoute;

    public PostSortRouteRequest(Route route, LTResponse<SortRouteResponse> listener) {
        this.mRoute = route;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_SORT_ROUTE;
    }

    @Override
    protected String getJson() {
        // The Route is stored by reference, not copied, so changes made to it between construction
        // and this call show up in the body.
        return new Gson().toJson(mRoute);
    }

    @Override
    protected void success(String response, int statusCode) {
        // Gson returns null for a null or empty body, so onSuccess can receive a null
        // SortRouteResponse.
        SortRouteResponse sortRouteResponse = new Gson().fromJson(response, SortRouteResponse.class);
        mListener.onSuccess(sortRouteResponse, statusCode);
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
