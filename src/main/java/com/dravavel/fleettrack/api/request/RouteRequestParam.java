/*
 * Holds a route start as plain getters and setters with no checks. The route, vehicle and employee
 * ids are kept as text and stay null until they are set. Latitude and longitude are doubles that
 * stay 0.0 until set, so an unset position cannot be told apart from the point 0,0. Because
 * FinalizeRouteRequestParam extends this class, both requests share these fields.
 */
package com.dravavel.fleettrack.api.request;

/**
 * Route start parameters; FinalizeRouteRequestParam adds the closing data to the same fields.
 */
public class RouteRequestParam {
    private String idRuta;
    private String idVehiculo;
    private String idEmpleado;
    private double latitud;
    private double longitud;

    public String getIdRuta() {
        return idRuta;
    }

    public void setIdRuta(String idRuta) {
        this.idRuta = idRuta;
    }

    public String getIdVehiculo() {
        return idVehiculo;
    }

    public void setIdVehiculo(String idVehiculo) {
        this.idVehiculo = idVehiculo;
    }

    public String getIdEmpleado() {
        return idEmpleado;
    }

    public void setIdEmpleado(String idEmpleado) {
        this.idEmpleado = idEmpleado;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }
}
