/*
 * Carries one API reply: the shared GenericResponse status block plus a list of Delivery points.
 * Both fields start null and are only reached through the plain getters and setters, which store
 * and return the same references.
 */
package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.model.Delivery;

import java.util.List;

public class DeliveriesResponse {
    private GenericResponse genericResponse;
    private List<Delivery> puntosDeEntrega;

    public GenericResponse getGenericResponse() {
        return genericResponse;
    }

    public void setGenericResponse(GenericResponse genericResponse) {
        this.genericResponse = genericResponse;
    }

    public List<Delivery> getPuntosDeEntrega() {
        return puntosDeEntrega;
    }

    public void setPuntosDeEntrega(List<Delivery> puntosDeEntrega) {
        this.puntosDeEntrega = puntosDeEntrega;
    }
}
