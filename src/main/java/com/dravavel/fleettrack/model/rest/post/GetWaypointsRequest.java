/*
 * Posts a GetWaypointsRequestParam as JSON to the WS_GET_WAYPOINTS path and hands the resulting
 * GetWaypointsResponse to the listener. The constructor stores the parameter object and the
 * listener; getJson serializes the parameter and getParams returns null. success and failed are
 * the two outcomes, and each passes the response code on unchanged.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.GetWaypointsRequestParam;
import com.dravavel.fleettrack.api.response.GetWaypointsResponse;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetWaypointsRequest extends LTRequest{

    private GetWaypointsRequestParam mGetWaypointsRequestParam;
    /**
     * Both success and failed call this without a null check, so it must be set.
     */
    private LTResponse<GetWaypointsResponse> mListener;

    public GetWaypointsRequest (GetWaypointsRequestParam getWaypointsRequestParam, LTResponse<GetWaypointsResponse> listener) {
        mGetWaypointsRequestParam = getWaypointsRequestParam;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_GET_WAYPOINTS;
    }

    @Override
    protected String getJson() {
        // A fresh Gson serializes the parameter on every call, and a null parameter becomes the
        // text null.
        return new Gson().toJson(mGetWaypointsRequestParam);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected void success(String data, int responseCode) {
        // An empty body reaches the listener as null. Malformed JSON throws here, so failed runs
        // instead.
        GetWaypointsResponse getWaypointsResponse = new Gson().fromJson(data, GetWaypointsResponse.class);

        mListener.onSuccess(getWaypointsResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
