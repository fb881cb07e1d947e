/*
 * Carries one API reply about stops: the GenericResponse status block, two lists of Parada and an
 * eta string. Each accessor pair stores and returns the reference unchanged, and every field
 * starts null, so readers must check each list before iterating.
 */
package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.model.entity.Parada;

import java.util.List;

public class StopRouteResponse {
    private GenericResponse genericResponse;
    private List<Parada> paradasElegidas;
    private List<Parada> proximasParadasDisponibles;
    /**
     * Held as a String, so no time parsing or unit conversion happens here; the text passes
     * through exactly as it was set.
     */
    private String eta;

    public List<Parada> getProximasParadasDisponibles() {
        return proximasParadasDisponibles;
    }

    public void setProximasParadasDisponibles(List<Parada> proximasParadasDisponibles) {
        this.proximasParadasDisponibles = proximasParadasDisponibles;
    }

    public List<Parada> getParadasElegidas() {
        return paradasElegidas;
    }

    public void setParadasElegidas(List<Parada> paradasElegidas) {
        this.paradasElegidas = paradasElegidas;
    }

    public GenericResponse getGenericResponse() {
        return genericResponse;
    }

    public void setGenericResponse(GenericResponse genericResponse) {
        this.genericResponse = genericResponse;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }
}
