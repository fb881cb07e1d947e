package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.api.GenericResponse;

/**
 * Answer to a posted alert: id is the server's id for it, as text.
 */
public class PersistenceResponse {
    private GenericResponse genericResponse;
    private String id;

    public GenericResponse getGenericResponse() {
        return genericResponse;
    }

    public String getId() {
        return id;
    }
}
