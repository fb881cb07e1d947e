/*
 * Wraps a list of Route items with no status block; the list starts empty instead of null, so a
 * fresh instance can be iterated directly.
 */
package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.model.entity.Route;

import java.util.ArrayList;
import java.util.List;

public class RouteResponse {
    private List<Route> routeItems = new ArrayList<>();

    public List<Route> getRouteItems() {
        return routeItems;
    }

    public void setRouteItems(List<Route> routeItems) {
        this.routeItems = routeItems;
    }
}
