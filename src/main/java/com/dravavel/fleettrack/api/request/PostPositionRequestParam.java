/*
 * Carries one position fix in mutable form, to be sent or stored. The eight-argument constructor
 * fills everything except id and fechaHoraProceso; id comes later through setId, and
 * fechaHoraProceso through direct field access, since it is public but has no setter. tipoDescarte
 * and hdop are private with no getter or setter, so only that constructor can give them a value.
 * The no-argument constructor leaves the numbers at zero and the texts null. speed and curso are
 * whole numbers, and setSpeed can replace the speed after construction.
 */
package com.dravavel.fleettrack.api.request;

/**
 * One GPS fix as posted to WS_POST_POSITIONS / WS_POST_DISCARD_POSITION and kept in FT_LOCATION;
 * id is the FT_LOCATION row id as text. tipoDescarte is a DiscardType value.
 */
public class PostPositionRequestParam {
    public String id;
    public double latitud;
    public double longitud;
    public String fechaHora;
    public String fechaHoraProceso;
    public int speed;
    public int vehiculoId;
    public int curso;
    private int tipoDescarte;
    private String hdop;

    public PostPositionRequestParam() {
    }

    public PostPositionRequestParam(double latitud, double longitud, String fechaHora, int speed, int tipoDescarte, int vehiculoId, int curso, String hdop) {
        this.latitud = latitud;
        this.longitud = longitud;
        this.fechaHora = fechaHora;
        this.speed = speed;
        this.tipoDescarte = tipoDescarte;
        this.vehiculoId = vehiculoId;
        this.curso = curso;
        this.hdop = hdop;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public String getFechaHoraProceso() {
        return fechaHoraProceso;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getVehiculoId() {
        return vehiculoId;
    }

    public int getCurso() {
        return curso;
    }
}
