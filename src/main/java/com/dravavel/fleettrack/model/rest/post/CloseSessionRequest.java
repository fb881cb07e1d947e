/*
 * Posts a CloseSessionRequestParam as JSON to Service.WS_CLOSE_SESSION and forwards the parsed
 * GenericResponse, or the failure, to an LTResponse listener. The param object is serialized once,
 * when LTRequest first builds and caches the request, so one instance always sends the same body.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.CloseSessionRequestParam;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class CloseSessionRequest extends LTRequest {

    private CloseSessionRequestParam mCloseSessionRequestParam;
    private LTResponse<GenericResponse> mListener;

    public CloseSessionRequest(CloseSessionRequestParam param, LTResponse<GenericResponse> listener) {
        mCloseSessionRequestParam = param;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CLOSE_SESSION;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mCloseSessionRequestParam);
    }

    @Override
    protected void failed(IOException e, int httpStatus) {
        // httpStatus is -1 for network errors, the HTTP code for error replies, and 200 when the
        // reply body fails to parse.
        mListener.onFailure(e, httpStatus);
    }

    @Override
    protected void success(String response, int httpStatus) {
        GenericResponse closeSessionResponse = new Gson().fromJson(response, GenericResponse.class);
        mListener.onSuccess(closeSessionResponse, httpStatus);
    }
}
