/*
 * Requests the vehicles of one employee. The Empleado is the JSON body sent to the
 * WS_GET_VEHICLES_BY_EMPLOYEE path, and the reply becomes a VehiclesResponse for the listener. The
 * constructor only stores its two arguments, and success and failed each call the listener once
 * with the response code.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.response.VehiclesResponse;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetVehiclesRequest extends LTRequest {

    private LTResponse<VehiclesResponse> mListener;
    private Empleado mEmployee;

    public GetVehiclesRequest(Empleado empleado, LTResponse<VehiclesResponse> listener) {
        mListener = listener;
        mEmployee = empleado;
    }

    @Override
    protected String getPath() {
        return Service.WS_GET_VEHICLES_BY_EMPLOYEE;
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
        // Data is not checked first: null or empty text gives a null response, and malformed text
        // makes fromJson throw.
        VehiclesResponse vehiclesResponse = new Gson().fromJson(data, VehiclesResponse.class);
        mListener.onSuccess(vehiclesResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
