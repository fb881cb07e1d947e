/*
 * Holds a status update for a route: route id and code, a device id, a status as a nullable
 * Integer, a date-time string, a vehicle id kept as a String, and a list of JobState entries. The
 * empty constructor starts jobStates as an empty ArrayList. The six-argument constructor stores
 * whatever list it is given, null included, and leaves vehiculoId null.
 */
package com.dravavel.fleettrack.api.request;

import com.dravavel.fleettrack.model.entity.JobState;

import java.util.ArrayList;
import java.util.List;

public class SendJobStatusRequestParam {
    /**
     * A String, while routeId is a long.
     */
    private String vehiculoId;
    private long routeId;
    private String routeCode;
    private String deviceId;
    /**
     * Integer rather than int, so it is null until a status is set.
     */
    private Integer routeStatus;
    private String dateTime;
    private List<JobState> jobStates;

    public SendJobStatusRequestParam() {
        jobStates = new ArrayList<>();
    }

    /**
     * vehiculoId is not a parameter here; set it afterwards with setVehiculoId.
     */
    public SendJobStatusRequestParam(long routeId, String routeCode, String deviceId, Integer routeStatus, List<JobState> jobStates, String dateTime) {
        this.routeId = routeId;
        this.routeCode = routeCode;
        this.deviceId = deviceId;
        this.routeStatus = routeStatus;
        this.jobStates = jobStates;
        this.dateTime = dateTime;
    }

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public String getRouteCode() {
        return routeCode;
    }

    public void setRouteCode(String routeCode) {
        this.routeCode = routeCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getRouteStatus() {
        return routeStatus;
    }

    public void setRouteStatus(Integer routeStatus) {
        this.routeStatus = routeStatus;
    }

    /**
     * Reads the same field as getDateTime below, so a value written through either setter is seen
     * by both getters.
     */
    public String getdateTime() {
        return dateTime;
    }

    public void setdateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public List<JobState> getJobStates() {
        return jobStates;
    }

    public void setJobStates(List<JobState> jobStates) {
        this.jobStates = jobStates;
    }

    public String getVehiculoId() {
        return vehiculoId;
    }

    public void setVehiculoId(String vehiculoId) {
        this.vehiculoId = vehiculoId;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
