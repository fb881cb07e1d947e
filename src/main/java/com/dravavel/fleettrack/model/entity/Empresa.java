/*
 * Empresa carries a company id and name between Android components by writing both fields to a
 * Parcel and rebuilding them through CREATOR.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Company of an employee, parceled inside Empleado: id, then nombre.
 */
public class Empresa implements Parcelable {

    private int id;
    private String nombre;

    /**
     * Leaves id at 0 and nombre null.
     */
    public Empresa() { }

    public Empresa(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android finds this static field by name to rebuild Empresa objects from a Parcel.
     */
    public static final Parcelable.Creator<Empresa> CREATOR = new Parcelable.Creator<Empresa>() {
        public Empresa createFromParcel(Parcel in) {
            return new Empresa(in);
        }

        public Empresa[] newArray(int size) {
            return new Empresa[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // readFromParcel must read the same types in the same order, or the id and name no longer
        // line up.
        out.writeInt(id);
        out.writeString(nombre);
    }

    private void readFromParcel(Parcel in) {
        id = in.readInt();
        nombre = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }
}
