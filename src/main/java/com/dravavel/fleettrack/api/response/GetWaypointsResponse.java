/*
 * Holds a GenericResponse status block and a list of Step. There are only getters, and nothing
 * here fills either field.
 */
package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.model.entity.Step;

import java.util.List;

public class GetWaypointsResponse {
    private GenericResponse genericResponse;
    private List<Step> steps;

    public GenericResponse getGenericResponse() {
        return genericResponse;
    }

    public List<Step> getSteps() {
        return steps;
    }
}
