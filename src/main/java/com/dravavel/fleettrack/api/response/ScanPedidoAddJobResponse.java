/*
 * Carries one API reply that pairs a GenericResponse status block, named response here rather than
 * genericResponse, with a single Job; both fields start null.
 */
package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.model.entity.Job;

public class ScanPedidoAddJobResponse {
    private GenericResponse response;
    private Job job;

    public GenericResponse getResponse() {
        return response;
    }

    public void setResponse(GenericResponse response) {
        this.response = response;
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }
}
