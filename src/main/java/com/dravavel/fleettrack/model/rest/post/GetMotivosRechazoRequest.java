/*
 * Posts an Empleado as JSON to the WS_GET_MOTIVOS_RECHAZO path and returns a
 * GetMotivosRechazoResponse through the listener. The constructor stores the employee and the
 * listener; getJson serializes the employee, getParams returns null, success parses the body with
 * a fresh Gson, and failed relays the IOException. Each callback forwards the response code as
 * received.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.response.GetMotivosRechazoResponse;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetMotivosRechazoRequest extends LTRequest {

    private Empleado mEmployee;
    /**
     * The listener must be non-null, because success and failed both call it without a check.
     */
    private LTResponse<GetMotivosRechazoResponse> mListener;

    public GetMotivosRechazoRequest(Empleado empleado, LTResponse<GetMotivosRechazoResponse> listener) {
        mEmployee = empleado;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_GET_MOTIVOS_RECHAZO;
    }

    @Override
    protected String getJson() {
        // A null employee serializes to the text null, not to an empty object.
        return new Gson().toJson(mEmployee);
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected void success(String data, int responseCode) {
        // Empty data yields a null response. Malformed JSON throws here, and failed runs.
        GetMotivosRechazoResponse getMotivosRechazoResponse = new Gson().fromJson(data, GetMotivosRechazoResponse.class);
        mListener.onSuccess(getMotivosRechazoResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
