package com.dravavel.fleettrack.api;

/**
 * Common status block of every answer: codigo 200 means OK, mensaje is the text to show and id
 * carries the new record's id where the service creates one (CreateRoute).
 */
public class GenericResponse {
    private int codigo;
    private String mensaje;
    private long id;

    public int getCodigo() {
        return codigo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public long getId() {
        return id;
    }
}
