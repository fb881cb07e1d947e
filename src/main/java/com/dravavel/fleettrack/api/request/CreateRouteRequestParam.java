/*
 * Carries the fields for a create-route request: vehicle and employee ids, a date-time string, the
 * Empleado, the list of deliveries and a RoadMap. It is a mutable holder with only the default
 * constructor, so the ids start at 0 and the other fields at null until their setters run.
 */
package com.dravavel.fleettrack.api.request;

import com.dravavel.fleettrack.model.Delivery;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.RoadMap;

import java.util.List;

public class CreateRouteRequestParam {
    private long vehiculoId;
    private long empleadoId;
    /**
     * Kept as a String; no date format is checked or applied here.
     */
    private String fechaHora;
    private Empleado employee;
    /**
     * The setter stores the caller's list reference, so later edits to that list show up here.
     */
    private List<Delivery> entregas;
    private RoadMap hdr;

    public long getEmpleadoId() {
        return empleadoId;
    }

    public void setEmpleadoId(long empleadoId) {
        this.empleadoId = empleadoId;
    }

    public long getVehiculoId() {
        return vehiculoId;
    }

    public void setVehiculoId(long vehiculoId) {
        this.vehiculoId = vehiculoId;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public Empleado getEmployee() {
        return employee;
    }

    public void setEmployee(Empleado employee) {
        this.employee = employee;
    }

    public List<Delivery> getEntregas() {
        return entregas;
    }

    public void setEntregas(List<Delivery> entregas) {
        this.entregas = entregas;
    }

    public RoadMap getHdr() {
        return hdr;
    }

    public void setHdr(RoadMap hdr) {
        this.hdr = hdr;
    }
}
