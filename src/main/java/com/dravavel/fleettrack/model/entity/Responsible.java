/*
 * Parcelable holder for a person's full name, phone number and employee type, all public strings
 * that callers set directly.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Responsible implements Parcelable {
    public String nombrecompleto;
    public String telefono;
    public String tipoempleado;

    public Responsible() {
    }

    /**
     * CREATOR calls this to rebuild an instance from a parcel.
     */
    protected Responsible(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<Responsible> CREATOR = new Creator<Responsible>() {
        @Override
        public Responsible createFromParcel(Parcel in) {
            return new Responsible(in);
        }

        @Override
        public Responsible[] newArray(int size) {
            return new Responsible[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is full name, phone, employee type, and readFromParcel must match it; because all
     * three are strings, a mismatch would silently swap values rather than fail.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nombrecompleto);
        dest.writeString(this.telefono);
        dest.writeString(this.tipoempleado);
    }

    private void readFromParcel(Parcel in) {
        this.nombrecompleto = in.readString();
        this.telefono = in.readString();
        this.tipoempleado = in.readString();
    }
}
