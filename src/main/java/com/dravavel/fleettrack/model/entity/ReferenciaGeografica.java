/*
 * Carries a place's coordinates, description, code and radius between Android components as a
 * Parcelable. It writes its five fields to a Parcel and rebuilds them through CREATOR. There are
 * no setters, so in the shown code the fields are filled only by readFromParcel, and the
 * no-argument constructor leaves them null or 0.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Place of a stop or delivery, parceled inside Parada and Delivery. latitude and longitude are
 * numeric text; radio is in meters.
 */
public class ReferenciaGeografica implements Parcelable {

    private String latitude;
    private String longitude;
    private String descripcion;
    private String codigo;
    private int radio;

    public ReferenciaGeografica() { }

    public ReferenciaGeografica(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<ReferenciaGeografica> CREATOR = new Parcelable.Creator<ReferenciaGeografica>() {
        public ReferenciaGeografica createFromParcel(Parcel in) {
            return new ReferenciaGeografica(in);
        }

        public ReferenciaGeografica[] newArray(int size) {
            return new ReferenciaGeografica[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A Parcel is read back by position, so this order (four strings, then the int) must match
        // readFromParcel exactly. Reordering either side shifts every later field into the wrong
        // slot.
        out.writeString(latitude);
        out.writeString(longitude);
        out.writeString(descripcion);
        out.writeString(codigo);
        out.writeInt(radio);
    }

    private void readFromParcel(Parcel in) {
        // Mirrors writeToParcel field for field, and a null string written there comes back as
        // null.
        latitude = in.readString();
        longitude = in.readString();
        descripcion = in.readString();
        codigo = in.readString();
        radio = in.readInt();
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getCodigo() {
        return codigo;
    }

    public int getRadio() {
        return radio;
    }
}
