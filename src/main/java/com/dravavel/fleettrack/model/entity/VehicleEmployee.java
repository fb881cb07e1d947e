/*
 * Vehicle record tied to an employee, with every field kept as a string. It acts as a Spin entry
 * whose key is the numeric form of id and whose value is descripcion.
 */
package com.dravavel.fleettrack.model.entity;

/**
 * Clase de la entidad Vehiculo.
 */
public class VehicleEmployee extends Spin {

    private String id;
    private String descripcion;
    private String interno;
    private String esSubVehiculo;
    private String subVehiculo;
    private String idDistrito;
    private String idBase;

    public String getId() {
        return id;
    }

    /**
     * Parses the string id, so "42" gives 42. A null, empty or non-numeric id, or one too large
     * for a long, throws NumberFormatException.
     */
    @Override
    public long getKey() {
        return Long.valueOf(this.id);
    }

    /**
     * Returns descripcion as this entry's value, which is null if setDescripcion was never called.
     */
    @Override
    public String getValue() {
        return this.descripcion;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getInterno() {
        return this.interno;
    }

    public void setInterno(String interno) {
        this.interno = interno;
    }

    public String getEsSubVehiculo() {
        return esSubVehiculo;
    }

    public void setEsSubVehiculo(String esSubVehiculo) {
        this.esSubVehiculo = esSubVehiculo;
    }

    public String getSubVehiculo() {
        return subVehiculo;
    }

    public void setSubVehiculo(String subVehiculo) {
        this.subVehiculo = subVehiculo;
    }

    public String getIdDistrito() {
        return idDistrito;
    }

    public void setIdDistrito(String idDistrito) {
        this.idDistrito = idDistrito;
    }

    public String getIdBase() {
        return idBase;
    }

    public void setIdBase(String idBase) {
        this.idBase = idBase;
    }
}
