/*
 * Holds three strings, a user name, an admin user name and a group name, and carries them between
 * Android components as a Parcelable. writeToParcel writes the fields in a fixed order, and the
 * Parcel constructor, which CREATOR calls, reads them back through readFromParcel in that same
 * order. Any new field must be written and read at the same position in both methods.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserOpenFireApp implements Parcelable {

    private String username;
    private String admin_username;
    private String group_name;

    public UserOpenFireApp() {
    }

    /**
     * Used by CREATOR to rebuild an instance, taking every field from the parcel.
     */
    public UserOpenFireApp(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.username);
        parcel.writeString(this.admin_username);
        parcel.writeString(this.group_name);
    }

    private void readFromParcel(Parcel parcel) {
        this.username = parcel.readString();
        this.admin_username = parcel.readString();
        this.group_name = parcel.readString();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAdmin_username() {
        return admin_username;
    }

    public void setAdmin_username(String admin_username) {
        this.admin_username = admin_username;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public static final Parcelable.Creator<UserOpenFireApp> CREATOR = new Parcelable.Creator<UserOpenFireApp>() {
        @Override
        public UserOpenFireApp createFromParcel(Parcel source) {
            return new UserOpenFireApp(source);
        }

        @Override
        public UserOpenFireApp[] newArray(int size) {
            return new UserOpenFireApp[size];
        }

    };
}
