/*
 * Posts an Empleado, serialized as JSON, to the WS_GET_CHOFERES path and delivers the parsed
 * EmployeeResponse to an LTResponse listener. The constructor keeps the employee and the listener;
 * getJson turns the employee into the body, success maps the reply text with Gson, and failed
 * forwards the IOException with its response code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.response.EmployeeResponse;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetChoferesRequest extends LTRequest {

    private LTResponse<EmployeeResponse> mListener;
    private Empleado mEmployee;

    public GetChoferesRequest(Empleado empleado, LTResponse<EmployeeResponse> listener) {
        mEmployee = empleado;
        mListener = listener;
    }



    @Override
    protected String getPath() {
        return Service.WS_GET_CHOFERES;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mEmployee);
    }

    @Override
    protected void success(String data, int responseCode) {
        // Gson returns null for null or empty data, so the listener can get a null response.
        EmployeeResponse employeeResponse = new Gson().fromJson(data, EmployeeResponse.class);
        mListener.onSuccess(employeeResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
