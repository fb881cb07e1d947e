package com.dravavel.fleettrack.model.entity;

/**
 * Waypoint of a fixed route; the coordinates are numeric text.
 */
public class Step {

    private String latitudDestino;
    private String longitudDestino;

    public String getLatitudDestino() {
        return latitudDestino;
    }

    public String getLongitudDestino() {
        return longitudDestino;
    }
}
