/*
 * Holds a route id plus either an employee id, or a manual ETA with a comment, depending on which
 * constructor is used. The fields that constructor does not take stay null. All values are strings
 * except the stop list.
 */
package com.dravavel.fleettrack.api.request;

import com.dravavel.fleettrack.model.entity.Parada;

import java.util.List;

public class RouteDetailRequest {
    private String idRoute;
    private String idEmpleado;
    /**
     * Neither constructor sets this, so it stays null until setSteps is called.
     */
    private List<Parada> steps;
    private String etaManual;
    private String comentario;

    /**
     * etaManual and comentario stay null.
     */
    public RouteDetailRequest(String idRoute, String idEmpleado) {
        this.idRoute = idRoute;
        this.idEmpleado = idEmpleado;
    }

    /**
     * idEmpleado stays null.
     */
    public RouteDetailRequest(String idRoute, String etaManual, String comentario) {
        this.idRoute = idRoute;
        this.etaManual = etaManual;
        this.comentario = comentario;
    }

    public String getIdRoute() {
        return idRoute;
    }

    public void setIdRoute(String idRoute) {
        this.idRoute = idRoute;
    }

    public String getIdEmpleado() {
        return idEmpleado;
    }

    public void setIdEmpleado(String idEmpleado) {
        this.idEmpleado = idEmpleado;
    }

    public List<Parada> getSteps() {
        return steps;
    }

    public void setSteps(List<Parada> steps) {
        this.steps = steps;
    }

    public String getEtaManual() {
        return etaManual;
    }

    public void setEtaManual(String etaManual) {
        this.etaManual = etaManual;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }
}
