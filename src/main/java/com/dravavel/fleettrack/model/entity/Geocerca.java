/*
 * Geocerca is a plain holder for one geofence, with a getter and setter per field and no logic of
 * its own. Values pass through unchanged: no setter parses, trims or range-checks its input.
 */
package com.dravavel.fleettrack.model.entity;

/**
 * Geofence row of FT_GEOFENCE, built from a forbidden stop: id is the stop id as text, latitud and
 * longitud are numeric text, radio is in meters.
 */
public class Geocerca {

    private String id;
    /**
     * Kept as text, so a value that is not a number is stored as is, and any caller that needs the
     * number must parse it.
     */
    private String latitud;
    private String longitud;
    private String descripcion;
    private int radio;
    /**
     * Set and read only as a number, with no meaning checked here.
     */
    private int estado;
    /**
     * Unset strings stay null, and unset radio and estado stay 0.
     */
    private String ultimaActualizacion;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public String getUltimaActualizacion() {
        return ultimaActualizacion;
    }

    public void setUltimaActualizacion(String ultimaActualizacion) {
        this.ultimaActualizacion = ultimaActualizacion;
    }
}
