/*
 * Parcelable holder for two public string fields, esafirmativo and esnegativo, which callers read
 * and write directly, with no accessors.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RejectionTicket implements Parcelable {
    public String esafirmativo;
    public String esnegativo;

    public RejectionTicket() {
    }

    /**
     * CREATOR calls this to rebuild a ticket from a parcel.
     */
    protected RejectionTicket(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<RejectionTicket> CREATOR = new Creator<RejectionTicket>() {
        @Override
        public RejectionTicket createFromParcel(Parcel in) {
            return new RejectionTicket(in);
        }

        @Override
        public RejectionTicket[] newArray(int size) {
            return new RejectionTicket[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes esafirmativo before esnegativo, and readFromParcel reads them in the same order;
     * swapping either side would swap the two values. Null strings survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.esafirmativo);
        dest.writeString(this.esnegativo);
    }

    private void readFromParcel(Parcel in) {
        this.esafirmativo = in.readString();
        this.esnegativo = in.readString();
    }
}
