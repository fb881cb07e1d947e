/*
 * Fetches the detail of one route for one employee. The route id and employee id are held as
 * strings and combined into a RouteDetailRequest body. The parsed RouteDetailResponse, or the
 * IOException, goes to the listener together with the response code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.RouteDetailRequest;
import com.dravavel.fleettrack.api.response.RouteDetailResponse;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetJobsRequest extends LTRequest {

    private String mRouteId;
    private String mEmployeeId;
    private LTResponse<RouteDetailResponse> mListener;

    public GetJobsRequest(String routeId, String employeeId, LTResponse<RouteDetailResponse> listener) {
        mRouteId = routeId;
        mEmployeeId = employeeId;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_GET_JOBS;
    }

    @Override
    protected String getJson() {
        // A new RouteDetailRequest is built on each call from the two ids. Those ids are set only
        // in the constructor, so every body carries the same pair.
        return new Gson().toJson(new RouteDetailRequest(mRouteId, mEmployeeId));
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected void success(String data, int responseCode) {
        RouteDetailResponse routeDetailResponse = new Gson().fromJson(data, RouteDetailResponse.class);
        mListener.onSuccess(routeDetailResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
