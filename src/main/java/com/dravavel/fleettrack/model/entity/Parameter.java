package com.dravavel.fleettrack.model.entity;

/**
 * One configuration parameter of the employee's profile.
 */
public class Parameter {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
