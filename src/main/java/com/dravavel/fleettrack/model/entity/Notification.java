/*
 * A mutable holder for one notification row. The no-argument constructor leaves every field at its
 * default (id 0, null text, estado 0) so a caller can fill it through the setters. The
 * one-argument constructor fills in the time and the unread state.
 */
package com.dravavel.fleettrack.model.entity;

import com.dravavel.fleettrack.helper.StringHelper;

/**
 * Push notification stored in FT_NOTIFICATION. fechaHora is "dd/MM/yyyy HH:mm:ss"; estado 0 is
 * unread and 1 read.
 */
public class Notification {

    /**
     * id stays 0 until setId is called, because no constructor assigns it.
     */
    private int id;
    private String fechaHora;
    private String mensaje;
    private int estado;

    public Notification() { }

    /**
     * A notification received now, unread.
     */
    public Notification(String mensaje) {
        this.mensaje = mensaje;
        // The timestamp comes from StringHelper.now() when the object is built, so it records
        // construction time and not any later save.
        this.fechaHora = StringHelper.now();
        this.estado = 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(String fechaHora) {
        this.fechaHora = fechaHora;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }
}
