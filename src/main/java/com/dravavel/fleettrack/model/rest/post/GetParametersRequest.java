/*
 * Requests parameters for one employee by id. The id string is wrapped into a
 * GetParametersRequestParam and serialized as the JSON body. The reply is parsed into a
 * GetParametersResponse and handed to the listener, while an IOException goes to onFailure. Both
 * paths pass the response code through.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.request.GetParametersRequestParam;
import com.dravavel.fleettrack.api.response.GetParametersResponse;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetParametersRequest extends LTRequest {

    private String mEmployeeId;
    private LTResponse<GetParametersResponse> mListener;

    public GetParametersRequest(String employeeId, LTResponse<GetParametersResponse> listener) {
        mEmployeeId = employeeId;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_GET_PARAMETERS;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String getJson() {
        // The wrapper is rebuilt on every call from the stored id. A null id still produces an
        // object, and Gson omits its null field by default.
        return new Gson().toJson(new GetParametersRequestParam(mEmployeeId));
    }

    @Override
    protected void success(String data, int responseCode) {
        GetParametersResponse getParametersResponse = new Gson().fromJson(data, GetParametersResponse.class);
        mListener.onSuccess(getParametersResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
