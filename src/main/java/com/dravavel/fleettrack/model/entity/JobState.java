/*
 * Holds one status report for a job: a status code, an optional message id, a position as latitude
 * and longitude, timestamp and note strings, a save flag, and the shipments attached to it. Most
 * setters return this, so a report can be built in one chained expression; setJob_id is the
 * exception and returns nothing.
 */
package com.dravavel.fleettrack.model.entity;

import java.util.ArrayList;
import java.util.List;

public class JobState {

    /**
     * Primitive, so it starts false and can never be null, unlike the boxed ids and coordinates
     * below, which stay null until set.
     */
    private boolean saveState;
    private Long jobStateId;
    private Long jobId;
    private int jobStatus;
    private Integer messageId;
    private Double latitude;
    private String dateTime;
    private String observacion;
    private String dateTimeTimeStapupdate;
    private Double longitude;

    /**
     * Kept apart from jobId: the two fields are set and read independently, and nothing here
     * copies one into the other.
     */
    private Long job_id;

    /**
     * Starts as an empty list, so getremitos never returns null unless setremitos is given null.
     */
    private List<Shipments> remitos = new ArrayList<Shipments>();


    public String getdateTimeTimeStapupdate() {
        return dateTimeTimeStapupdate;
    }

    public JobState setdateTimeTimeStapupdate(String dateTimeTimeStapupdate) {
        this.dateTimeTimeStapupdate = dateTimeTimeStapupdate;
        return this;
    }

    public boolean getsaveState() {
        return saveState;
    }

    public JobState setsaveState(boolean saveState) {
        this.saveState = saveState;
        return this;
    }

    public Long getJobStateId() {
        return jobStateId;
    }

    public JobState setJobStateId(Long jobStateId) {
        this.jobStateId = jobStateId;
        return this;
    }

    public Long getJob_id() {
        return job_id;
    }

    public void setJob_id(Long job_id) {
        this.job_id = job_id;
    }

    public Long getJobId() {
        return jobId;
    }

    public JobState setJobId(Long jobId) {
        this.jobId = jobId;
        return this;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public JobState setJobStatus(int jobStatus) {
        this.jobStatus = jobStatus;
        return this;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public JobState setMessageId(Integer messageId) {
        this.messageId = messageId;
        return this;
    }

    public Double getLatitude() {
        return latitude;
    }

    public JobState setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public Double getLongitude() {
        return longitude;
    }

    public JobState setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public String getdateTime() {
        return dateTime;
    }

    public JobState setdateTime(String dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    public String getobservacion() {
        return observacion;
    }

    public JobState setobservacion(String observacion) {
        this.observacion = observacion;
        return this;
    }

    /**
     * Returns the held list itself, so adding to it changes this report.
     */
    public List<Shipments> getremitos() {
        return remitos;
    }

    public JobState setremitos(List<Shipments> remitos) {
        this.remitos = remitos;
        return this;
    }
}
