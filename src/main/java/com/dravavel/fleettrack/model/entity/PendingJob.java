/*
 * Groups a list of job status reports with a route id and an update-route flag; the list is null
 * until set, while the id starts at 0 and the flag at false.
 */
package com.dravavel.fleettrack.model.entity;

import java.util.List;

public class PendingJob {

    private List<JobState> jobStates;
    private boolean updateRoute;
    private long routeId;

    public List<JobState> getJobStates() {
        return jobStates;
    }

    public void setJobStates(List<JobState> jobStates) {
        this.jobStates = jobStates;
    }

    public boolean isUpdateRoute() {
        return updateRoute;
    }

    public void setUpdateRoute(boolean updateRoute) {
        this.updateRoute = updateRoute;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

}
