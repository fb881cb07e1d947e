package com.dravavel.openchat.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message just sent: the recipient's user name and the text. ChatScreen hands it on in the
 * "KEY_CHAT" broadcast so the app pushes a notification to the recipient.
 */
public class Message implements Parcelable {

    public String to;
    public String msg;

    public Message(String to, String msg) {
        this.to = to;
        this.msg = msg;
    }

    protected Message(Parcel parcel) {
        this.to = parcel.readString();
        this.msg = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.to);
        parcel.writeString(this.msg);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
