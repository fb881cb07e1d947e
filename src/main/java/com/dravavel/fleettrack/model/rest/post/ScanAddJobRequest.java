/*
 * Serializes one ScanAddJobRequestParam with Gson as the body for Service.WS_SCAN_ADD_JOB and
 * forwards the parsed reply or the IOException with its code to the listener given at
 * construction.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.ScanAddJobRequestParam;
import com.dravavel.fleettrack.api.response.ScanPedidoAddJobResponse;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class ScanAddJobRequest extends LTRequest {
    private LTResponse<ScanPedidoAddJobResponse> mListener;
    /**
     * Only getJson reads this field, and it serializes the object as a whole, so its state at that
     * moment is what is sent.
     */
    private ScanAddJobRequestParam mParams;

    public ScanAddJobRequest(ScanAddJobRequestParam params, LTResponse<ScanPedidoAddJobResponse> listener) {
        this.mParams = params;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_SCAN_ADD_JOB;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mParams);
    }

    @Override
    protected void success(String response, int statusCode) {
        // Response type is ScanPedidoAddJobResponse, not GenericResponse. Malformed JSON throws
        // JsonSyntaxException from here, which LTRequest passes to failed.
        ScanPedidoAddJobResponse scanPedidoAddJobResponse = new Gson().fromJson(response, ScanPedidoAddJobResponse.class);
        mListener.onSuccess(scanPedidoAddJobResponse, statusCode);
    }

    @Override
    protected void failed(IOException exception, int errorCode) {
        mListener.onFailure(exception, errorCode);
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns null rather than an empty map; the request data travels only through getJson.
        return null;
    }
}
