/*
 * Vehicle entity with an int id and interno and patente strings. It works as a Spin entry keyed by
 * id and valued by patente, and it can be passed between Android components as a Parcelable.
 * writeToParcel writes id, interno and patente, and readFromParcel, reached through CREATOR and
 * the Parcel constructor, reads them back in that order.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Clase de la entidad Vehiculo.
 */

public class Vehiculo extends Spin implements Parcelable {

    private int id;
    private String interno;
    private String patente;
    /**
     * None of the constructors sets this, so it starts false in each of them.
     */
    private boolean haveELM327 = false;

    public Vehiculo() {

    }

    public Vehiculo(int id) {
        this.id = id;
    }

    public Vehiculo(int id, String patente) {
        this.id = id;
        this.patente = patente;
    }

    public Vehiculo(Parcel parcel) {
        this.readFromParcel(parcel);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInterno() {
        return this.interno;
    }

    public void setInterno(String interno) {
        this.interno = interno;
    }

    public String getPatente() {
        return patente;
    }

    public void setPatente(String patente) {
        this.patente = patente;
    }

    public boolean isHaveELM327() {
        return haveELM327;
    }

    public void setHaveELM327(boolean haveELM327) {
        this.haveELM327 = haveELM327;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        // The write order here must match the read order in readFromParcel. Reordering one side
        // alone swaps interno and patente or misreads id.
        parcel.writeInt(this.id);
        parcel.writeString(this.interno);
        parcel.writeString(this.patente);
    }

    private void readFromParcel(Parcel parcel) {
        this.id = parcel.readInt();
        this.interno = parcel.readString();
        this.patente = parcel.readString();
    }

    @Override
    public long getKey() {
        // The int id widens to a long, so id 7 gives key 7, and negative ids keep their sign.
        return Long.valueOf(this.id);
    }

    @Override
    public String getValue() {
        return this.patente;
    }

    public static final Parcelable.Creator<Vehiculo> CREATOR = new Parcelable.Creator<Vehiculo>() {
        @Override
        public Vehiculo createFromParcel(Parcel source) {
            return new Vehiculo(source);
        }

        @Override
        public Vehiculo[] newArray(int size) {
            return new Vehiculo[size];
        }

    };
}
