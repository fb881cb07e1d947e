/*
 * Carries one API reply that nests a RouteJobsResponse from the same package under route, next to
 * the GenericResponse status block; both start null until their setters run.
 */
package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.api.GenericResponse;

public class RouteDetailResponse {
    private GenericResponse genericResponse;
    private RouteJobsResponse route;

    public RouteJobsResponse getRoute() {
        return route;
    }

    public void setRoute(RouteJobsResponse route) {
        this.route = route;
    }

    public GenericResponse getGenericResponse() {
        return genericResponse;
    }

    public void setGenericResponse(GenericResponse genericResponse) {
        this.genericResponse = genericResponse;
    }
}
