package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.model.entity.Job;

import java.util.List;

/**
 * The route inside RouteDetailResponse; only its jobs are read.
 */
public class RouteJobsResponse {
    private List<Job> jobs;

    public List<Job> getJobs() {
        return jobs;
    }
}
