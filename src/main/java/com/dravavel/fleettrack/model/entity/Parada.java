/*
 * Parcelable stop record holding an id, a duration string, a geographic reference and a checked
 * flag, so it can travel between Android components.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Parada implements Parcelable {

    private long id;
    private String duracion;
    private ReferenciaGeografica referenciaGeografica;
    /**
     * Starts false; the parcel carries it as one byte, 1 for true and 0 for false.
     */
    private boolean isCkecked = false;

    public Parada() { }

    /**
     * CREATOR calls this to rebuild a stop from a parcel.
     */
    public Parada(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<Parada> CREATOR = new Parcelable.Creator<Parada>() {
        public Parada createFromParcel(Parcel in) {
            return new Parada(in);
        }

        public Parada[] newArray(int size) {
            return new Parada[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in the order id, duration, checked byte, geographic reference;
     * readFromParcel must read them in exactly this order, since a parcel carries no field names.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(duracion);
        out.writeByte((byte) (isCkecked ? 1 : 0));
        out.writeParcelable(referenciaGeografica,flags);
    }

    private void readFromParcel(Parcel in){
        id = in.readLong();
        duracion = in.readString();
        isCkecked = in.readByte() != 0;
        // Uses the ReferenciaGeografica class loader so the nested parcelable can be rebuilt.
        referenciaGeografica = in.readParcelable(ReferenciaGeografica.class.getClassLoader());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ReferenciaGeografica getReferenciaGeografica() {
        return referenciaGeografica;
    }

    public void setReferenciaGeografica(ReferenciaGeografica referenciaGeografica) {
        this.referenciaGeografica = referenciaGeografica;
    }

    public String getDuracion() {
        return duracion;
    }

    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }

    public boolean isCkecked() {
        return isCkecked;
    }

    public void setCkecked(boolean isCkecked) {
        this.isCkecked = isCkecked;
    }
}
