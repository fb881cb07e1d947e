/*
 * Sends an Empleado as JSON to the WS_GET_ROAD_MAPS path and passes the parsed RoadMapsResponse to
 * the listener. The constructor keeps both arguments in fields. success and failed are the two
 * exits, and each forwards the response code to the listener.
 */
package com.dravavel.fleettrack.model.rest.post;

import com.google.gson.Gson;
import com.dravavel.fleettrack.api.Service;
import com.dravavel.fleettrack.api.response.RoadMapsResponse;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.Map;

public class GetRoadMapsRequest extends LTRequest {

    private Empleado mEmpoyee;

    private LTResponse<RoadMapsResponse> mListener;

    public GetRoadMapsRequest(Empleado empleado, LTResponse<RoadMapsResponse> listener) {
        mEmpoyee = empleado;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_GET_ROAD_MAPS;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    protected String getJson() {
        return new Gson().toJson(mEmpoyee);
    }

    @Override
    protected void success(String data, int responseCode) {
        // Null or empty data gives a null RoadMapsResponse, and malformed data makes Gson throw
        // JsonSyntaxException before onSuccess is reached.
        RoadMapsResponse roadMapsResponse = new Gson().fromJson(data, RoadMapsResponse.class);
        mListener.onSuccess(roadMapsResponse, responseCode);
    }

    @Override
    protected void failed(IOException exception, int responseCode) {
        mListener.onFailure(exception, responseCode);
    }
}
