/*
 * Holds a document number and a company code as text; only the constructor sets them.
 */
package com.dravavel.fleettrack.api.request;

public class LoginWithDniRequestParam {
    private String dni;
    private String codigoEmpresa;

    public LoginWithDniRequestParam(String dni, String codigoEmpresa) {
        this.dni = dni;
        this.codigoEmpresa = codigoEmpresa;
    }
}
