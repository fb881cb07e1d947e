/*
 * Turns one PostPositionRequestParam into a JSON body with Gson, names Service.WS_POST_POSITIONS
 * as the path through getPath, and hands either the reply parsed as GenericResponse or the
 * IOException with its code to the one listener given at construction.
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

public class PostPositionRequest extends LTRequest {
    private LTResponse<GenericResponse> mListener;
    private PostPositionRequestParam mPostPositionRequestParam;

    /**
     * Neither argument is checked here: a null listener makes success and failed throw
     * NullPointerException, and a null param makes getJson return the text "null".
     */
    public PostPositionRequest(PostPositionRequestParam postPositionRequestParam, LTResponse<GenericResponse> listener) {
        this.mPostPositionRequestParam = postPositionRequestParam;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_POST_POSITIONS;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mPostPositionRequestParam);
    }

    @Override
    protected void success(String response, int statusCode) {
        // An empty body yields a null response. Malformed JSON throws JsonSyntaxException out of
        // this method, and the listener hears of it through failed.
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(genericResponse, statusCode);
    }

    @Override
    protected void failed(IOException exception, int errorCode) {
        mListener.onFailure(exception, errorCode);
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns null rather than an empty map; the param reaches the request only through
        // getJson.
        return null;
    }
}
