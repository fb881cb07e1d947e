/*
 * Sends tracking data to the server and fetches ETAs. Positions, discarded positions and alerts go
 * through LTRestServices.newJsonCall with 3, while the ETA request uses newGetExternalJsonCall
 * with 2. Each call wraps the caller's LTResponse and forwards results and failures unchanged,
 * null bodies included; the class keeps no state besides its lazily created single instance.
 */
package com.dravavel.fleettrack.model.controller;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.GetETARequestParam;
import com.dravavel.fleettrack.api.request.PostPositionRequestParam;
import com.dravavel.fleettrack.api.response.GetETAResponse;
import com.dravavel.fleettrack.api.response.PersistenceResponse;
import com.dravavel.fleettrack.api.response.RouteResponse;
import com.dravavel.fleettrack.model.LTRestServices;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;

/**
 * Clase controller para mamejar el viaje de la ruta
 */
public class TravelController {

    private static TravelController instance = null;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized TravelController getInstance() {
        if (instance == null) {
            instance = new TravelController();
        }
        return instance;
    }

    /**
     * Hace el post de la posicion al servidor
     * @param requestParam
     * @param response
     */
    public void onPostPosition(PostPositionRequestParam requestParam, final LTResponse<GenericResponse> response) {
        // Passes 3, the same value used for alerts and discarded positions.
        LTRestServices.newJsonCall(LTRestServices.createPostPositionRequest(requestParam, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse r, int code) {
                response.onSuccess(r, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 3);
    }

    public void onGetLocation(Empleado empleado, final LTResponse<RouteResponse> response) {

    }

    /**
     * Obtiene la eta del servidor
     * @param requestParam
     * @param response
     */
    public void onGetETA(GetETARequestParam requestParam, final LTResponse<GetETAResponse> response) {
        // Goes through newGetExternalJsonCall instead of newJsonCall; the result is forwarded
        // without checks.
        LTRestServices.newGetExternalJsonCall(LTRestServices.createGetEtaRequest(requestParam, new LTResponse<GetETAResponse>() {

            @Override
            public void onSuccess(GetETAResponse r, int code) {
                response.onSuccess(r, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Publicar una alerta al servidor
     * @param requestParam
     * @param listener
     */
    public void onPostAlert(Alerta requestParam, final LTResponse<PersistenceResponse> listener) {
        // The server reply is a PersistenceResponse, passed to the listener unchanged.
        LTRestServices.newJsonCall(LTRestServices.createPostAlertRequest(requestParam, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse r, int code) {
                listener.onSuccess(r, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }
        }), 3);
    }

    /**
     * Envia una posicion descartada al servidor
     * @param requestParam
     * @param listener
     */
    public void onPostDiscardPosition(PostPositionRequestParam requestParam, final LTResponse<GenericResponse> listener) {
        // Takes the same request type as onPostPosition but is built by a different factory.
        LTRestServices.newJsonCall(LTRestServices.createPostDiscardPositionRequest(requestParam, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse r, int code) {
                listener.onSuccess(r, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                listener.onFailure(e, code);
            }
        }), 3);
    }
}
