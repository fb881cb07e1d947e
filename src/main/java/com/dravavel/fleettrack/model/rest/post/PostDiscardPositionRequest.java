/*
 * Posts a PostPositionRequestParam as JSON to the WS_POST_DISCARD_POSITION path and returns a
 * GenericResponse to the listener, the same reply type FinalizeRouteRequest uses. The constructor
 * stores the parameter and the listener; getJson serializes the parameter, success parses the
 * body, and failed forwards the IOException. Each callback keeps the response code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.PostPositionRequestParam;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class PostDiscardPositionRequest extends LTRequest {

    private PostPositionRequestParam mPostPositionRequestParam;
    private LTResponse<GenericResponse> mListener;

    public PostDiscardPositionRequest (PostPositionRequestParam postPositionRequestParam, LTResponse<GenericResponse> listener) {
        mPostPositionRequestParam = postPositionRequestParam;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_POST_DISCARD_POSITION;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mPostPositionRequestParam);
    }

    @Override
    protected void success(String data, int responseCode) {
        // Null or empty data makes this null, and malformed text makes fromJson throw before the
        // listener is called.
        GenericResponse postPositionResponse = new Gson().fromJson(data, GenericResponse.class);
        mListener.onSuccess(postPositionResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
