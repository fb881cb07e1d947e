/*
 * Sends a FinalizeRouteRequestParam as JSON to the WS_FINALIZE_ROUTE path and hands the reply to a
 * listener typed on GenericResponse. The constructor stores the parameter object and the listener;
 * getJson serializes that object, success parses the reply body into a GenericResponse, and failed
 * passes the IOException on. Both callbacks forward the response code unchanged.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.FinalizeRouteRequestParam;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class FinalizeRouteRequest extends LTRequest {

    private LTResponse<GenericResponse> mListener;
    private FinalizeRouteRequestParam mFinalizeRouteRequestParam;

    public FinalizeRouteRequest(FinalizeRouteRequestParam finalizeRouteRequestParam, LTResponse<GenericResponse> listener) {
        mFinalizeRouteRequestParam = finalizeRouteRequestParam;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_FINALIZE_ROUTE;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String getJson() {
        // A fresh Gson serializes the parameter on each call, and a null parameter object gives
        // the text null rather than throwing.
        return new Gson().toJson(mFinalizeRouteRequestParam);
    }

    @Override
    protected void success(String data, int responseCode) {
        GenericResponse genericResponse = new Gson().fromJson(data, GenericResponse.class);

        mListener.onSuccess(genericResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
