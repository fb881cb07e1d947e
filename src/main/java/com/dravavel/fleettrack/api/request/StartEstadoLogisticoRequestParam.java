/*
 * Holds a delivery id, a logistic state id, a date string and an action string. They are filled by
 * the four-argument constructor or by the setters after the empty constructor.
 */
package com.dravavel.fleettrack.api.request;

public class StartEstadoLogisticoRequestParam {
    private long idEntrega;
    /**
     * An int, so an unset state reads as 0 rather than null.
     */
    private int idEstadoLogistico;
    /**
     * Kept as text; no date format is checked here.
     */
    private String fecha;
    private String accion;

    public StartEstadoLogisticoRequestParam() {
    }

    public StartEstadoLogisticoRequestParam(long idEntrega, int idEstadoLogistico, String fecha, String accion) {
        this.idEntrega = idEntrega;
        this.idEstadoLogistico = idEstadoLogistico;
        this.fecha = fecha;
        this.accion = accion;
    }

    public long getIdEntrega() {
        return idEntrega;
    }

    public void setIdEntrega(long idEntrega) {
        this.idEntrega = idEntrega;
    }

    public int getIdEstadoLogistico() {
        return idEstadoLogistico;
    }

    public void setIdEstadoLogistico(int idEstadoLogistico) {
        this.idEstadoLogistico = idEstadoLogistico;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getAccion() {
        return accion;
    }

    public void setAccion(String accion) {
        this.accion = accion;
    }

}
