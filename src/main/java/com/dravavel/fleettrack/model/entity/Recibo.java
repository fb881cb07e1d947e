/*
 * Parcelable receipt record: a numeric id plus fifteen text fields covering year, number, date,
 * place, user, client, representative, payment amounts, cheque list and an order id. Every value
 * except the id is a String, so amounts and dates are neither parsed nor checked here, and callers
 * must format and check them. Parcelling writes and reads the fields in one fixed order.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Recibo implements Parcelable {

    private long id;
    private String anio;
    private String numero;
    private String fecha;
    private String lugar;
    private String usuario;
    /**
     * Client and representative data are stored as separate flat strings, not as nested objects.
     */
    private String cliente_cuit;
    private String cliente_nombre;
    private String representante_nombre;
    private String representante_dni;
    /**
     * Cash, dollars, cheque amount and total are plain strings, so nothing here checks that the
     * total equals its parts or that any of them is numeric.
     */
    private String efectivo;
    private String dolares;
    private String cheques_monto;
    private String total;
    /**
     * A single string; how the cheque list is encoded inside it is left to callers.
     */
    private String cheques_listado;
    private String pedido_id;

    /**
     * Leaves the id at 0 and every text field null.
     */
    public Recibo() {

    }

    public Recibo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Sets only the id, and all text fields stay null; the super() call just runs Object's
     * constructor.
     */
    public Recibo(long id) {
        super();
        this.id = id;
    }

    /**
     * Lets Android rebuild receipts from a parcel, one at a time through the parcel constructor or
     * as an empty array of the given size.
     */
    public static final Parcelable.Creator<Recibo> CREATOR = new Parcelable.Creator<Recibo>() {
        public Recibo createFromParcel(Parcel in) {
            return new Recibo(in);
        }

        public Recibo[] newArray(int size) {
            return new Recibo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the long id first and then the fifteen strings; a null string is written as null and
     * read back as null, so unset fields survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(anio);
        out.writeString(numero);
        out.writeString(fecha);
        out.writeString(lugar);
        out.writeString(usuario);
        out.writeString(cliente_cuit);
        out.writeString(cliente_nombre);
        out.writeString(representante_nombre);
        out.writeString(representante_dni);
        out.writeString(efectivo);
        out.writeString(dolares);
        out.writeString(cheques_monto);
        out.writeString(total);
        out.writeString(cheques_listado);
        out.writeString(pedido_id);
    }

    /**
     * Must read the same types in the same order as writeToParcel: reading a string where the long
     * was written, or swapping two strings, shifts every later field, for example putting the
     * client name into the CUIT field.
     */
    private void readFromParcel(Parcel in){
        id = in.readLong();
        anio = in.readString();
        numero = in.readString();
        fecha = in.readString();
        lugar = in.readString();
        usuario = in.readString();
        cliente_cuit = in.readString();
        cliente_nombre = in.readString();
        representante_nombre = in.readString();
        representante_dni = in.readString();
        efectivo = in.readString();
        dolares = in.readString();
        cheques_monto = in.readString();
        total = in.readString();
        cheques_listado = in.readString();
        pedido_id = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAnio() {
        return anio;
    }

    public void setAnio(String anio) {
        this.anio = anio;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getLugar() {
        return lugar;
    }

    public void setLugar(String lugar) {
        this.lugar = lugar;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getCliente_cuit() {
        return cliente_cuit;
    }

    public void setCliente_cuit(String cliente_cuit) {
        this.cliente_cuit = cliente_cuit;
    }

    public String getCliente_nombre() {
        return cliente_nombre;
    }

    public void setCliente_nombre(String cliente_nombre) {
        this.cliente_nombre = cliente_nombre;
    }

    public String getRepresentante_nombre() {
        return representante_nombre;
    }

    public void setRepresentante_nombre(String representante_nombre) {
        this.representante_nombre = representante_nombre;
    }

    public String getRepresentante_dni() {
        return representante_dni;
    }

    public void setRepresentante_dni(String representante_dni) {
        this.representante_dni = representante_dni;
    }

    public String getEfectivo() {
        return efectivo;
    }

    public void setEfectivo(String efectivo) {
        this.efectivo = efectivo;
    }

    public String getDolares() {
        return dolares;
    }

    public void setDolares(String dolares) {
        this.dolares = dolares;
    }

    public String getCheques_monto() {
        return cheques_monto;
    }

    public void setCheques_monto(String cheques_monto) {
        this.cheques_monto = cheques_monto;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCheques_listado() {
        return cheques_listado;
    }

    public void setCheques_listado(String cheques_listado) {
        this.cheques_listado = cheques_listado;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
    }
}
