/*
 * LogisticState holds one logistic step of a job: its id, owning job id, description, logo URL,
 * two pairs of start and end times, and an enabled flag. Most fields are public and also have
 * accessors, while the two process times are private and reached only through their getters and
 * setters. The object can be built empty and filled field by field, or rebuilt from a Parcel
 * through CREATOR.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Logistic step of a job, kept in FT_LOGISTIC_STATES and parceled inside Job. writeToParcel and
 * readFromParcel keep the same order: id, jobId, descripcion, logoUrl, the four times, then the
 * enabled flag.
 */
public class LogisticState implements Parcelable {

    /**
     * Has no setter, so it is set only by readFromParcel or by writing the public field directly.
     */
    public int id;
    public String jobId;
    public String descripcion;
    public String logoUrl;
    /**
     * All four times are plain strings with no format check, and unset ones stay null.
     */
    public String startTime;
    public String endTime;
    private String startTimeProcess;
    private String endTimeProcess;
    /**
     * Has a setter but no getter, so readers use the public field.
     */
    public boolean enabled;

    /**
     * Leaves strings null, id at 0 and enabled false.
     */
    public LogisticState() { }

    /**
     * Used by CREATOR to rebuild the object from a Parcel.
     */
    protected LogisticState(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<LogisticState> CREATOR = new Parcelable.Creator<LogisticState>() {
        public LogisticState createFromParcel(Parcel in) {
            return new LogisticState(in);
        }

        public LogisticState[] newArray(int size) {
            return new LogisticState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(jobId);
        out.writeString(descripcion);
        out.writeString(logoUrl);
        out.writeString(startTime);
        out.writeString(endTime);
        // The private process times go after the public times, and readFromParcel has to keep that
        // same place.
        out.writeString(startTimeProcess);
        out.writeString(endTimeProcess);
        // The flag is sent as one byte, 1 for true and 0 for false.
        out.writeByte((byte) (enabled ? 1 : 0));
    }

    private void readFromParcel(Parcel in) {
        id = in.readInt();
        jobId = in.readString();
        descripcion = in.readString();
        logoUrl = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        startTimeProcess = in.readString();
        endTimeProcess = in.readString();
        // Any non-zero byte reads as true, so only 0 gives false.
        enabled = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTimeProcess() {
        return startTimeProcess;
    }

    public void setStartTimeProcess(String startTimeProcess) {
        this.startTimeProcess = startTimeProcess;
    }

    public String getEndTimeProcess() {
        return endTimeProcess;
    }

    public void setEndTimeProcess(String endTimeProcess) {
        this.endTimeProcess = endTimeProcess;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
