package com.dravavel.fleettrack.model.entity;

/**
 * Abstract base giving each subclass a display string and a long key.
 */
public abstract class Spin {
    public abstract String getValue();
    public abstract long getKey();
}
