/*
 * Sends delivery status changes to the server. Each call builds a request through LTRestServices,
 * wraps the caller's LTResponse and passes results and failures on unchanged, null bodies
 * included. The class keeps no state besides its lazily created single instance.
 */
package com.dravavel.fleettrack.model.controller;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.SendJobStatusRequestParam;
import com.dravavel.fleettrack.api.request.StartEstadoLogisticoRequestParam;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.LTRestServices;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;

/**
 * Clase controller para manejar el delivery
 */
public class DeliveryController {

    private static DeliveryController instance = null;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized DeliveryController getInstance() {
        if (instance == null) {
            instance = new DeliveryController();
        }
        return instance;
    }

    /**
     * Actualiza el estado logistico de la entrega con el servidor
     * @param jobId
     * @param action
     * @param state
     * @param response
     */
    public void onChangeLogistictState(long jobId, String action, int state, final LTResponse<GenericResponse> response) {
        // The timestamp from StringHelper.now() is taken when this method runs and goes into the
        // request together with job id, state and action.
        LTRestServices.newJsonCall(LTRestServices.createStartLogisticStateRequest(new StartEstadoLogisticoRequestParam(jobId,state, StringHelper.now(),action), new LTResponse<GenericResponse>() {

            @Override
            public void onSuccess(GenericResponse r, int code) {
                response.onSuccess(r, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Envia el estado de la entrega al servidor
     * @param requestParam
     * @param response
     */
    public void onSendJobState(SendJobStatusRequestParam requestParam, final LTResponse<GenericResponse> response) {
        // The caller builds the whole request parameter; it is sent as given.
        LTRestServices.newJsonCall(LTRestServices.createSendJobStateRequest(requestParam, new LTResponse<GenericResponse>() {

            @Override
            public void onSuccess(GenericResponse r, int code) {
                response.onSuccess(r, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }
}
