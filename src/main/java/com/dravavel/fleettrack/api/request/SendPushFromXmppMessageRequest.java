/*
 * Carries one chat message text, the sending Empleado and the receiving UserOpenFireApp. All three
 * start null and are set only through the setters, which keep the given object references.
 */
package com.dravavel.fleettrack.api.request;

import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.UserOpenFireApp;

public class SendPushFromXmppMessageRequest {
    private String mensaje;
    private Empleado empleadoEmisor;
    private UserOpenFireApp destinatario;

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public Empleado getEmpleadoEmisor() {
        return empleadoEmisor;
    }

    public void setEmpleadoEmisor(Empleado empleadoEmisor) {
        this.empleadoEmisor = empleadoEmisor;
    }

    public UserOpenFireApp getDestinatario() {
        return destinatario;
    }

    public void setDestinatario(UserOpenFireApp destinatario) {
        this.destinatario = destinatario;
    }

}
