/*
 * Wraps a list of position request parameters so they can be held and passed around as one object;
 * the list stays null until it is given through the constructor or the setter.
 */
package com.dravavel.fleettrack.model.entity;

import com.dravavel.fleettrack.api.request.PostPositionRequestParam;

import java.util.List;

public class LocationCache {

    private List<PostPositionRequestParam> locations;

    public LocationCache(){}

    public LocationCache(List<PostPositionRequestParam> locations) {
        this.locations = locations;
    }

    public List<PostPositionRequestParam> getLocations() {
        return locations;
    }

    public void setLocations(List<PostPositionRequestParam> locations) {
        this.locations = locations;
    }

}
