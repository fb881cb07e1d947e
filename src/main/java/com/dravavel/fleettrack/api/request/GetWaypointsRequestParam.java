/*
 * Holds a numeric route id; only the constructor sets it.
 */
package com.dravavel.fleettrack.api.request;

public class GetWaypointsRequestParam {
    private int idRuta;

    public GetWaypointsRequestParam(int idRuta) {
        this.idRuta = idRuta;
    }
}
