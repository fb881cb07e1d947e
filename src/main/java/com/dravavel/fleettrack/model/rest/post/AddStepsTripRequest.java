/*
 * Posts a RouteDetailRequest as JSON to Service.WS_STEPS_TO_TRIP and reports the reply to an
 * LTResponse listener. getJson serializes the request with Gson for LTRequest to send. LTRequest's
 * callback then calls success with the body of a 200 reply, or failed with the status for network
 * errors and other statuses, except a 500 taken by a set timeout listener.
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

public class AddStepsTripRequest extends LTRequest {

    private RouteDetailRequest mRouteDetailRequest;
    private LTResponse<GenericResponse> mListener;

    public AddStepsTripRequest(RouteDetailRequest routeDetailRequest, LTResponse<GenericResponse> listener) {
        mRouteDetailRequest = routeDetailRequest;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_STEPS_TO_TRIP;
    }

    @Override
    protected Map<String, String> getParams() {
        // No form parameters are used; the body comes only from getJson.
        return null;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mRouteDetailRequest);
    }

    @Override
    protected void failed(IOException e, int httpStatus) {
        mListener.onFailure(e, httpStatus);
    }

    @Override
    protected void success(String response, int httpStatus) {
        // Gson returns null for an empty body, so the listener may get null; malformed JSON throws
        // before it is called, and LTRequest passes it to failed.
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(genericResponse, httpStatus);
    }
}
