/*
 * Carries one API reply: the GenericResponse status block plus a list of MessageType entries. Both
 * fields are public and also have accessors, so callers can set them either way; they start null.
 */
package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.model.MessageType;

import java.util.List;

public class GetMotivosRechazoResponse {
    public GenericResponse genericResponse;
    public List<MessageType> motivosRechazo;

    public List<MessageType> getMotivosRechazo() {
        return motivosRechazo;
    }

    public void setMotivosRechazo(List<MessageType> motivosRechazo) {
        this.motivosRechazo = motivosRechazo;
    }

    public GenericResponse getGenericResponse() {
        return genericResponse;
    }

    public void setGenericResponse(GenericResponse genericResponse) {
        this.genericResponse = genericResponse;
    }
}
