/*
 * Serializes one StartEstadoLogisticoRequestParam with Gson as the body for
 * Service.WS_START_LOGISCTIC_STATE and passes either the reply parsed as GenericResponse or the
 * IOException and its code to the listener given at construction.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.StartEstadoLogisticoRequestParam;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class StartLogisticStateRequest extends LTRequest {
    private LTResponse<GenericResponse> mListener;
    private StartEstadoLogisticoRequestParam mStartEstadoLogisticoRequestParam;

    public StartLogisticStateRequest(StartEstadoLogisticoRequestParam startEstadoLogisticoRequestParam, LTResponse<GenericResponse> listener) {
        this.mStartEstadoLogisticoRequestParam = startEstadoLogisticoRequestParam;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_START_LOGISCTIC_STATE;
    }

    @Override
    protected String getJson() {
        // Gson writes the param's non-null, non-transient fields under their Java field names
        // unless the class sets other names, so renaming a field changes the JSON key.
        return new Gson().toJson(mStartEstadoLogisticoRequestParam);
    }

    @Override
    protected void success(String response, int statusCode) {
        GenericResponse genericResponse = new Gson().fromJson(response, GenericResponse.class);
        // A null or empty body gives a null GenericResponse, and malformed JSON throws
        // JsonSyntaxException before onSuccess runs.
        mListener.onSuccess(genericResponse, statusCode);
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
