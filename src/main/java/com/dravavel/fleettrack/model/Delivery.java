/*
 * Carries one delivery's id, code, description, checked flag and geographic reference, and can be
 * sent between Android components as a Parcelable. writeToParcel and readFromParcel must handle
 * the fields in the same order and with the same types, because a parcel holds values in sequence
 * without names.
 */
package com.dravavel.fleettrack.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravavel.fleettrack.model.entity.ReferenciaGeografica;

public class Delivery implements Parcelable{
    private long id;
    private String codigo;
    private String descripcion;
    /**
     * Starts false for an object made with the no-argument constructor.
     */
    private boolean isCkecked = false;
    private ReferenciaGeografica referenciaGeografica;

    public Delivery() {
    }

    public Delivery(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The platform uses this to rebuild objects and arrays when a Delivery is read back from a
     * parcel.
     */
    public static final Creator<Delivery> CREATOR = new Creator<Delivery>() {
        @Override
        public Delivery createFromParcel(Parcel in) {
            return new Delivery(in);
        }

        @Override
        public Delivery[] newArray(int size) {
            return new Delivery[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(codigo);
        dest.writeString(descripcion);
        // The boolean is stored as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        dest.writeByte((byte) (isCkecked ? 1 : 0));
        // The nested geographic reference must itself be Parcelable; it is written last, so it is
        // read last.
        dest.writeParcelable(referenciaGeografica, flags);
    }

    private void readFromParcel(Parcel in) {
        id = in.readLong();
        codigo = in.readString();
        descripcion = in.readString();
        isCkecked = in.readByte() != 0;
        // Its class loader is passed so the nested object can be recreated.
        referenciaGeografica = in.readParcelable(ReferenciaGeografica.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public ReferenciaGeografica getReferenciaGeografica() {
        return referenciaGeografica;
    }

    public void setReferenciaGeografica(ReferenciaGeografica referenciaGeografica) {
        this.referenciaGeografica = referenciaGeografica;
    }

    public boolean isCkecked() {
        return isCkecked;
    }

    public void setCkecked(boolean ckecked) {
        isCkecked = ckecked;
    }
}
