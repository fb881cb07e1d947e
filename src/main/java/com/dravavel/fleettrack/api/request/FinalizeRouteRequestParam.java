package com.dravavel.fleettrack.api.request;

import com.dravavel.fleettrack.model.entity.Job;

import java.util.List;

/**
 * Route closure sent to WS_FINALIZE_ROUTE and, when that fails, kept in FT_PENDING_ROUTE; id is
 * that table's row id.
 */
public class FinalizeRouteRequestParam extends RouteRequestParam {
    private long id;
    private List<Job> jobs;

    public void setId(long id) {
        this.id = id;
    }

    public void setJobs(List<Job> jobs) {
        this.jobs = jobs;
    }
}
