/*
 * Parcelable shipment record with two separate long ids, a job id, a status code, a code string, a
 * list of detail lines, a comment and a selection flag. Two pairs of accessors,
 * getcodigoremito/getCodigoremito and getdetalleremito/getDetalleremito, read and write the same
 * fields, so either spelling may be used.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Shipments implements Parcelable {

    /**
     * Distinct from id; both are parcelled, and neither is derived from the other.
     */
    public long _id;
    public long id;
    public long jobId;
    public Integer estado;
    public String codigoremito;
    /**
     * Starts as an empty list, but the setters and the parcel read replace the whole list rather
     * than filling this one.
     */
    public List<ShipmentDetail> detalleremito = new ArrayList<ShipmentDetail>();
    public String comentario;

    /**
     * Public, and also reached through isSelected and setSelected; it is parcelled as a single
     * byte.
     */
    public boolean isSelected;

    public Shipments() { }

    protected Shipments(Parcel in) {
        readFromParcel(in);
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id =_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public String getcodigoremito() {
        return codigoremito;
    }

    public void setcodigoremito(String codigoremito) {
        this.codigoremito = codigoremito;
    }

    public List<ShipmentDetail> getdetalleremito() {
        return detalleremito;
    }

    public void setdetalleremito(List<ShipmentDetail> detalleremito) {
        this.detalleremito = detalleremito;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setSelected(boolean isSeleted) {
        this.isSelected = isSeleted;
    }

    public static final Parcelable.Creator<Shipments> CREATOR = new Parcelable.Creator<Shipments>() {
        public Shipments createFromParcel(Parcel in) {
            return new Shipments(in);
        }

        public Shipments[] newArray(int size) {
            return new Shipments[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is _id, id, jobId, code, details, status, comment, selected, and readFromParcel
     * must follow it exactly. writeValue is used for the status so that a null Integer stays null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(_id);
        out.writeLong(id);
        out.writeLong(jobId);
        out.writeString(codigoremito);
        out.writeList(detalleremito);
        out.writeValue(estado);
        out.writeString(comentario);
        out.writeByte((byte) (isSelected ? 1 : 0));
    }

    private void readFromParcel(Parcel in) {
        _id = in.readLong();
        id = in.readLong();
        jobId = in.readLong();
        codigoremito = in.readString();
        // Reads the detail list with ShipmentDetail's class loader so each parcelled detail can be
        // rebuilt.
        detalleremito = in.readArrayList(ShipmentDetail.class.getClassLoader());
        // readValue returns Object, so the cast restores the Integer, null included.
        estado = (Integer) in.readValue(Integer.class.getClassLoader());
        comentario = in.readString();
        isSelected = in.readByte() != 0;
    }

    public Integer getEstado() {
        return estado;
    }

    public void setEstado(Integer estado) {
        this.estado = estado;
    }

    public String getCodigoremito() {
        return codigoremito;
    }

    public void setCodigoremito(String codigoremito) {
        this.codigoremito = codigoremito;
    }

    public List<ShipmentDetail> getDetalleremito() {
        return detalleremito;
    }

    public void setDetalleremito(List<ShipmentDetail> detalleremito) {
        this.detalleremito = detalleremito;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }
}
