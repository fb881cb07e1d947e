/*
 * Requests deliveries for one Empleado: the employee is the JSON body, and the reply is parsed
 * into a DeliveriesResponse for the listener. getPath fixes the WS_GET_DELIVERIES path, getParams
 * gives no map, and both success and failed pass the listener the response code they received.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.response.DeliveriesResponse;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetDeliveriesRequest extends LTRequest {

    private LTResponse<DeliveriesResponse> mListener;
    private Empleado mEmployee;

    public GetDeliveriesRequest(Empleado empleado, LTResponse<DeliveriesResponse> listener) {
        mListener = listener;
        mEmployee = empleado;
    }

    @Override
    protected String getPath() {
        return Service.WS_GET_DELIVERIES;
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
        // Malformed JSON makes fromJson throw JsonSyntaxException before onSuccess runs, and null
        // or empty data yields a null response.
        DeliveriesResponse deliveriesResponse = new Gson().fromJson(data, DeliveriesResponse.class);
        mListener.onSuccess(deliveriesResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
