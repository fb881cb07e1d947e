package com.dravavel.fleettrack.api.request;

import android.location.Location;

import com.dravavel.fleettrack.model.entity.JobLocation;

/**
 * Origin and destination of a Distance Matrix query; GetETARequest puts both into the URL.
 */
public class GetETARequestParam {
    private JobLocation jobLocation;
    private Location actualLocation;

    public JobLocation getJobLocation() {
        return jobLocation;
    }

    public void setJobLocation(JobLocation jobLocation) {
        this.jobLocation = jobLocation;
    }

    public Location getActualLocation() {
        return actualLocation;
    }

    public void setActualLocation(Location actualLocation) {
        this.actualLocation = actualLocation;
    }
}
