/*
 * Holds an employee id as text; only the constructor sets it.
 */
package com.dravavel.fleettrack.api.request;

public class GetParametersRequestParam {
    private String idEmpleado;

    public GetParametersRequestParam(String idEmpleado) {
        this.idEmpleado = idEmpleado;
    }
}
