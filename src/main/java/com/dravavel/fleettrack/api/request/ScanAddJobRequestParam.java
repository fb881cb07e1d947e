/*
 * Holds an order code string and three long ids for employee, route and vehicle. They are set all
 * at once by the four-argument constructor or one by one through setters after the empty
 * constructor.
 */
package com.dravavel.fleettrack.api.request;

public class ScanAddJobRequestParam {
    private String codigoPedido;
    private long employeeId;
    /**
     * A long, so an unset route reads as 0 rather than null.
     */
    private long routeId;
    private long vehiculoId;

    /**
     * Leaves codigoPedido null and every id at 0 until the setters run.
     */
    public ScanAddJobRequestParam() {
    }

    public ScanAddJobRequestParam(String codigoPedido, long employeeId, long routeId, long vehiculoId) {
        this.codigoPedido = codigoPedido;
        this.employeeId = employeeId;
        this.routeId = routeId;
        this.vehiculoId = vehiculoId;
    }

    public String getCodigoPedido() {
        return codigoPedido;
    }

    public void setCodigoPedido(String codigoPedido) {
        this.codigoPedido = codigoPedido;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public long getVehiculoId() {
        return vehiculoId;
    }

    public void setVehiculoId(long vehiculoId) {
        this.vehiculoId = vehiculoId;
    }
}
