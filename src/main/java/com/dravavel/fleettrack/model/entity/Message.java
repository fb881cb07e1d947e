/*
 * A plain data holder with a getter and setter for each of its six fields and no logic of its own.
 * status and type are bare int codes, and this class defines none of their values. Every field
 * starts at 0 or null until it is set.
 */
package com.dravavel.fleettrack.model.entity;

/**
 * Push message stored in FT_MESSAGE for a job; jobId is the job's server id.
 */
public class Message {

    private long id;
    /**
     * datetime is kept as text, and no format is checked or enforced here.
     */
    private String datetime;
    private String message;
    private int status;
    private int type;
    private long jobId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }
}
