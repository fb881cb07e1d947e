package com.dravavel.fleettrack.model.entity;

/**
 * App id and version posted to WS_CHECK_VERSION.
 */
public class MobileApp {

    private int appId;
    private String version;

    public MobileApp(int appId, String version) {
        this.appId = appId;
        this.version = version;
    }
}
