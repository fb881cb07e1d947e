/*
 * Asks for an ETA between the current location and a job location, and puts both coordinate pairs
 * in the request path instead of a body. getPath reads the two locations from the stored
 * GetETARequestParam, getJson and getParams return null, and success parses the reply into a
 * GetETAResponse for the listener.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.GetETARequestParam;
import com.dravavel.fleettrack.api.response.GetETAResponse;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetETARequest extends LTRequest {

    private LTResponse<GetETAResponse> mListener;
    private GetETARequestParam mGetETARequestParam;

    public GetETARequest(GetETARequestParam getETARequestParam, LTResponse<GetETAResponse> listener) {
        mGetETARequestParam = getETARequestParam;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        // Origin and destination are appended as latitude,longitude. For example, origin (-34.6,
        // -58.4) and job (-34.7, -58.5) give the prefix followed by
        // -34.6,-58.4&destinations=-34.7,-58.5. A null location throws NullPointerException here.
        return Service.WS_GET_GOOGLE_ETA + mGetETARequestParam.getActualLocation().getLatitude() + "," +
               mGetETARequestParam.getActualLocation().getLongitude() + "&destinations=" +
               mGetETARequestParam.getJobLocation().getLatitude() + "," +
               mGetETARequestParam.getJobLocation().getLongitude();
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected void success(String data, int responseCode) {
        GetETAResponse getETAResponse = new Gson().fromJson(data, GetETAResponse.class);
        mListener.onSuccess(getETAResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
