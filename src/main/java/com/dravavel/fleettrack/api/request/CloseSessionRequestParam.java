/*
 * Holds the employee id and the vehicle id; only the constructor sets them, and no method here
 * reads them.
 */
package com.dravavel.fleettrack.api.request;

public class CloseSessionRequestParam {
    private long idEmpleado;
    private int idVehiculo;

    public CloseSessionRequestParam(long idEmpleado, int idVehiculo) {
        this.idEmpleado = idEmpleado;
        this.idVehiculo = idVehiculo;
    }
}
