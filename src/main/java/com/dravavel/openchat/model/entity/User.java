package com.dravavel.openchat.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat contact: JID, user name, display name, email, and the status text, presence type and
 * mode of its last presence. Passed to ChatScreen as the "user" argument.
 */
public class User implements Parcelable {

    public String jid;
    public String user;
    public String name;
    public String email;
    public String status;
    public String presence;
    public String mode;

    public User(String jid, String user, String name, String email, String status, String presence, String mode) {
        this.jid = jid;
        this.user = user;
        this.name = name;
        this.email = email;
        this.status = status;
        this.presence = presence;
        this.mode = mode;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected User(Parcel parcel) {
        this.jid = parcel.readString();
        this.user = parcel.readString();
        this.name = parcel.readString();
        this.email = parcel.readString();
        this.status = parcel.readString();
        this.presence = parcel.readString();
        this.mode = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.jid);
        parcel.writeString(this.user);
        parcel.writeString(this.name);
        parcel.writeString(this.email);
        parcel.writeString(this.status);
        parcel.writeString(this.presence);
        parcel.writeString(this.mode);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
