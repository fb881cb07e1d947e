/*
 * JobLocation holds a latitude and longitude pair and moves it through a Parcel as two doubles. A
 * Job can parcel it alongside its other fields, and CREATOR rebuilds it on the other side.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Position of a job, parceled inside Job: latitude, then longitude.
 */
public class JobLocation implements Parcelable {

    private double latitude;
    private double longitude;

    /**
     * Leaves both coordinates at 0.0.
     */
    public JobLocation() { }

    public JobLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Used only by CREATOR and subclasses to rebuild the object from a Parcel.
     */
    protected JobLocation(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<JobLocation> CREATOR = new Parcelable.Creator<JobLocation>() {
        public JobLocation createFromParcel(Parcel in) {
            return new JobLocation(in);
        }

        public JobLocation[] newArray(int size) {
            return new JobLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Both fields are doubles, so reading them in a different order raises no error: writing
        // (10.5, -20.25) and reading longitude first would give back (-20.25, 10.5).
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    private void readFromParcel(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * No range check, so any double, including NaN, is kept.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
