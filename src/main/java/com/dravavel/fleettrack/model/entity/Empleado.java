/*
 * Holds an employee record with its vehicle, company and user links, and makes it Parcelable so
 * Android can pass it between components. writeToParcel and readFromParcel handle six fields in
 * one shared order. The three nested objects are written through their own Parcelable
 * implementations, and CREATOR sends parcel decoding through the Parcel constructor.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class Empleado implements Parcelable {

    private long id;
    private String descripcion;
    private String email;
    private Vehiculo vehiculo;
    private Empresa empresa;
    private UserOpenFireApp userOpenFire;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

		public Empleado(){

		}
    /**
     * The int id is widened into the long field; every other field starts null.
     */
    public Empleado(int id) {
        this.id = id;
    }

    public Empleado(Parcel p){
        readFromParcel(p);
    }

    // region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order id, descripcion, email, vehiculo, empresa, userOpenFire,
        // and readFromParcel must read them in exactly that order.
        dest.writeLong(id);
        dest.writeString(descripcion);
        dest.writeString(email);
        dest.writeParcelable(vehiculo, flags);
        dest.writeParcelable(empresa, flags);
        dest.writeParcelable(userOpenFire, flags);
    }

    private void readFromParcel(Parcel p) {
        this.id = p.readLong();
        this.descripcion = p.readString();
        this.email = p.readString();
        // Each nested object is rebuilt with its own class's loader. A null reference written by
        // writeParcelable comes back as null.
        this.vehiculo = p.readParcelable(Vehiculo.class.getClassLoader());
        this.empresa = p.readParcelable(Empresa.class.getClassLoader());
        this.userOpenFire = p.readParcelable(UserOpenFireApp.class.getClassLoader());
    }

    public static final Parcelable.Creator<Empleado> CREATOR = new Parcelable.Creator<Empleado>() {
        @Override
        public Empleado createFromParcel(Parcel in) {
            return new Empleado(in);
        }

        @Override
        public Empleado[] newArray(int size) {
            return new Empleado[size];
        }
    };

    // endregion

    public void setId(int id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Vehiculo getVehiculo() {
        return vehiculo;
    }

    public void setVehiculo(Vehiculo vehiculo) {
        this.vehiculo = vehiculo;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public UserOpenFireApp getUserOpenFire() {
        return userOpenFire;
    }

    public void setUserOpenFire(UserOpenFireApp userOpenFire) {
        this.userOpenFire = userOpenFire;
    }
}
