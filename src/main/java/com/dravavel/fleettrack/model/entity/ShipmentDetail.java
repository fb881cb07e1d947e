/*
 * Holds one product line: local and server keys, the parent shipment id, ordered and delivered
 * quantities as text, descriptive fields and an edited flag. It is parceled field by field in a
 * fixed order that readFromParcel mirrors. compareAmounts turns the two text quantities into a
 * short, complete or over delivery result. No method here validates the text fields, so their
 * content is whatever the setters or the parcel supplied.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Product line of a shipment (remito), parceled inside Shipments. _id is the local FT_SHIPMENT_DETAIL
 * key and id the server's; quantities are integer text. getcantidad/getCantidad and
 * setcantidadentregada/setCantidadentregada read and write the same fields.
 */
public class ShipmentDetail implements Parcelable {

    private long _id;
    private long id;
    private long shipmentId;
    private String cantidad;
    private String cantidadentregada;
    private String descripcion;
    private String codigoproducto;
    private String valor;
    private String comentario;
    /**
     * edited has no effect inside this class. It is only stored, parceled and exposed through
     * isEdited and setEdited.
     */
    private boolean edited;

    public ShipmentDetail() { }

    protected ShipmentDetail(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<ShipmentDetail> CREATOR = new Parcelable.Creator<ShipmentDetail>() {
        public ShipmentDetail createFromParcel(Parcel in) {
            return new ShipmentDetail(in);
        }

        public ShipmentDetail[] newArray(int size) {
            return new ShipmentDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(_id);
        out.writeLong(id);
        out.writeLong(shipmentId);
        out.writeString(cantidad);
        out.writeString(cantidadentregada);
        out.writeString(descripcion);
        out.writeString(codigoproducto);
        out.writeString(valor);
        out.writeString(comentario);
        // edited is written as one byte, 1 for true and 0 for false. readFromParcel turns any
        // non-zero byte back into true.
        out.writeByte((byte) (edited ? 1 : 0));
    }

    private void readFromParcel(Parcel in) {
        // The read order must stay three longs, six strings, then the flag byte, matching
        // writeToParcel. One change on a single side misreads every field after it.
        _id = in.readLong();
        id = in.readLong();
        shipmentId = in.readLong();
        cantidad = in.readString();
        cantidadentregada = in.readString();
        descripcion = in.readString();
        codigoproducto = in.readString();
        valor = in.readString();
        comentario = in.readString();
        edited = in.readByte() != 0;
    }

    /**
     * 1 when less than the ordered quantity was delivered, 0 when all of it, -1 when more.
     */
    public int compareAmounts() {
        // Integer.parseInt throws NumberFormatException when either quantity is null, empty or not
        // an integer, so both must hold integer text before this is called. For example, "10"
        // ordered and "7" delivered gives Integer.compare(10, 7) = 1. "5" and "5" gives 0, and "3"
        // and "4" gives -1.
        return Integer.compare(Integer.parseInt(cantidad), Integer.parseInt(cantidadentregada));
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * shipmentId has no getter, so it leaves this object only through writeToParcel.
     */
    public void setShipmentId(long shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getcantidad() {
        return cantidad;
    }

    public void setcantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getCantidad() {
        return cantidad;
    }

    public String getcantidadentregada() {
        return cantidadentregada;
    }

    public void setcantidadentregada(String cantidadentregada) {
        this.cantidadentregada = cantidadentregada;
    }

    public void setCantidadentregada(String cantidadentregada) {
        this.cantidadentregada = cantidadentregada;
    }

    public String getdescripcion() {
        return descripcion;
    }

    public void setdescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getcodigoproducto() {
        return codigoproducto;
    }

    public void setcodigoproducto(String codigoproducto) {
        this.codigoproducto = codigoproducto;
    }

    public String getvalor() {
        return valor;
    }

    public void setvalor(String valor) {
        this.valor = valor;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }
}
