/*
 * Carries one alert record as public fields and flattens it into an Android Parcel so it can
 * travel between components. writeToParcel and readFromParcel walk the fields in one fixed order,
 * and CREATOR sends parcel decoding back through the Parcel constructor. Changing either list
 * without the other would shift every later value into the wrong field.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Alerta implements Parcelable {

    public long id;
    public String texto;
    public TipoAlerta tipoAlerta;
    public long travelId;
    public int points;
    public long locationId;
    public String fechaHora;
    public String uuid;
    public double latitud;
    public double longitud;
    public int velocidad;
    public int appId;
    public int retries;
    public String lastDatetimeRetry;
    public String fechaHoraProceso;
    public String apiId;
    public String apiTravelId;
    public int demora;
    public String codigoEntrega;

    public Alerta() {
    }

    /**
     * Wraps the int tipo in a new TipoAlerta, stores angulo in points and stores pendingPointId in
     * locationId. The id, uuid, coordinates, retry data and API fields keep their defaults of 0 or
     * null.
     */
    public Alerta(int tipo, String message, String timeOccurred, long pendingPointId, long travelId, int angulo) {
        tipoAlerta = new TipoAlerta(tipo);
        this.travelId = travelId;
        this.locationId = pendingPointId;
        this.fechaHora = timeOccurred;
        this.points = angulo;
        this.texto = message;
    }

    // region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Here retries is written before appId, which differs from the field declarations.
        // readFromParcel reads in this same order, so both sides must be edited together.
        dest.writeLong(this.id);
        dest.writeString(this.texto);
        // A null tipoAlerta is written as a null marker and comes back as null.
        dest.writeParcelable(this.tipoAlerta, flags);
        dest.writeLong(this.travelId);
        dest.writeInt(this.points);
        dest.writeLong(this.locationId);
        dest.writeString(this.fechaHora);
        dest.writeString(this.uuid);
        dest.writeDouble(this.latitud);
        dest.writeDouble(this.longitud);
        dest.writeInt(this.velocidad);
        dest.writeInt(this.retries);
        dest.writeString(this.lastDatetimeRetry);
        dest.writeString(this.fechaHoraProceso);
        dest.writeInt(this.appId);
        dest.writeString(this.apiId);
        dest.writeString(this.apiTravelId);
        dest.writeInt(this.demora);
        dest.writeString(this.codigoEntrega);
    }

    public Alerta(Parcel p) {
        readFromParcel(p);
    }

    private void readFromParcel(Parcel p) {
        this.id = p.readLong();
        this.texto = p.readString();
        // TipoAlerta's class loader lets the parcel resolve and instantiate the nested Parcelable.
        this.tipoAlerta = p.readParcelable(TipoAlerta.class.getClassLoader());
        this.travelId = p.readLong();
        this.points = p.readInt();
        this.locationId = p.readLong();
        this.fechaHora = p.readString();
        this.uuid = p.readString();
        this.latitud = p.readDouble();
        this.longitud = p.readDouble();
        this.velocidad = p.readInt();
        this.retries = p.readInt();
        this.lastDatetimeRetry = p.readString();
        this.fechaHoraProceso = p.readString();
        this.appId = p.readInt();
        this.apiId = p.readString();
        this.apiTravelId = p.readString();
        this.demora = p.readInt();
        this.codigoEntrega = p.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Alerta objects and arrays from
     * a Parcel.
     */
    public static final Parcelable.Creator<Alerta> CREATOR = new Parcelable.Creator<Alerta>() {
        @Override
        public Alerta createFromParcel(Parcel p) {
            return new Alerta(p);
        }

        @Override
        public Alerta[] newArray(int size) {
            return new Alerta[size];
        }
    };

    // endregion
}
