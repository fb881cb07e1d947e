package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.model.entity.Job;

import java.util.List;

/**
 * The route's jobs in the order the server sorted them.
 */
public class SortRouteResponse {
    private GenericResponse genericResponse;
    private List<Job> jobsList;

    public GenericResponse getGenericResponse() {
        return genericResponse;
    }

    public List<Job> getJobsList() {
        return jobsList;
    }
}
