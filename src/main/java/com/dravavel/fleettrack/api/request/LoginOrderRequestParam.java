/*
 * Holds an order code as text; only the constructor sets it.
 */
package com.dravavel.fleettrack.api.request;

public class LoginOrderRequestParam {
    private String codigoPedido;

    public LoginOrderRequestParam(String codigoPedido) {
        this.codigoPedido = codigoPedido;
    }
}
