/*
 * Has the same shape as ScanAddJobRequestParam but with no route id: an order code plus employee
 * and vehicle ids, filled by the three-argument constructor or by the setters.
 */
package com.dravavel.fleettrack.api.request;

public class ScanNewRouteRequestParam {
    private String codigoPedido;
    private long employeeId;
    private long vehiculoId;

    /**
     * Leaves codigoPedido null and both ids at 0.
     */
    public ScanNewRouteRequestParam() {
    }

    public ScanNewRouteRequestParam(String codigoPedido, long employeeId, long vehiculoId) {
        this.codigoPedido = codigoPedido;
        this.employeeId = employeeId;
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

    public long getVehiculoId() {
        return vehiculoId;
    }

    public void setVehiculoId(long vehiculoId) {
        this.vehiculoId = vehiculoId;
    }
}
