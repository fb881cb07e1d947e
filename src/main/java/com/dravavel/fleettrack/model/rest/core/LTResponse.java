package com.dravavel.fleettrack.model.rest.core;

import java.io.IOException;

/**
 * Interface para el handler de la respuesta de los request de cada activity.
 *
 * @param <T> clase de la clase de la respuesta
 */
public interface LTResponse<T> {

    void onSuccess(T response, int httpStatus);

    /**
     * httpStatus is -1 when no HTTP response arrived.
     */
    void onFailure(IOException e, int httpStatus);
}
