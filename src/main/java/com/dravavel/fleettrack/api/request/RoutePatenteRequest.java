/*
 * Holds the employee id and the vehicle id; only the constructor sets them, and no method here
 * reads them.
 */
package com.dravavel.fleettrack.api.request;

public class RoutePatenteRequest {
    private long idEmpleado;
    private int idVehiculo;

    public RoutePatenteRequest(long idEmpleado, int idVehiculo) {
        this.idEmpleado = idEmpleado;
        this.idVehiculo = idVehiculo;
    }
}
