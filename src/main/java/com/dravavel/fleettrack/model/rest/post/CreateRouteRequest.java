/*
 * Posts a CreateRouteRequestParam as JSON to Service.WS_CREATE_ROUTE and forwards the reply,
 * parsed as a GenericResponse, to an LTResponse listener. Control runs through LTRequest: getJson
 * gives the body, and its callback calls success for a 200 reply and failed for network errors and
 * other statuses, unless a timeout listener takes a 500.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.CreateRouteRequestParam;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class CreateRouteRequest extends LTRequest {

    private CreateRouteRequestParam mCreateRouteRequestParam;
    private LTResponse<GenericResponse> mListener;

    public CreateRouteRequest(CreateRouteRequestParam createRouteRequestParam, LTResponse<GenericResponse> listener) {
        mCreateRouteRequestParam = createRouteRequestParam;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CREATE_ROUTE;
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns no form fields; if the form path were used instead, buildRequest would post an
        // empty form.
        return null;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mCreateRouteRequestParam);
    }

    @Override
    protected void failed(IOException e, int httpStatus) {
        mListener.onFailure(e, httpStatus);
    }

    @Override
    protected void success(String response, int httpStatus) {
        GenericResponse createRouteResponse = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(createRouteResponse, httpStatus);
    }
}
