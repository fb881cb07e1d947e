/*
 * Holds a GenericResponse status block and a User. There are only getters, and neither field is
 * set here.
 */
package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.model.entity.User;

public class LoginResponse {
    private GenericResponse response;
    private User user;

    public GenericResponse getResponse() {
        return response;
    }

    public User getUser() {
        return user;
    }
}
