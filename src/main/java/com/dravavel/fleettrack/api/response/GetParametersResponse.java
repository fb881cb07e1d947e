/*
 * Holds a GenericResponse status block and a list of Parameter. There are only getters, and
 * nothing here fills either field.
 */
package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.model.entity.Parameter;

import java.util.List;

public class GetParametersResponse {
    private GenericResponse response;
    private List<Parameter> parameters;

    public GenericResponse getResponse() {
        return response;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }
}
