/*
 * Groups a road map's header values with three lists and moves them between components as a
 * Parcelable. writeToParcel flattens the strings and then the lists. The protected Parcel
 * constructor, reached through CREATOR, rebuilds them. Only eta and the allowed-stop list can be
 * replaced after construction, and every other field has a getter only.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravavel.fleettrack.model.Delivery;

import java.util.List;

/**
 * Road map (hoja de ruta, HDR) a route is created from, with its forbidden and allowed stops and
 * its deliveries. km and horas are numeric text. writeToParcel and readFromParcel keep the same
 * order: codigo, km, horas, eta, then the three lists.
 */
public class RoadMap implements Parcelable {

    private String codigo;
    private String km;
    private String horas;
    private String eta;
    private List<Parada> _paradasProhibidas;
    private List<Parada> _paradasPermitidas;
    private List<Delivery> _entregas;

    public RoadMap() { }

    protected RoadMap(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<RoadMap> CREATOR = new Parcelable.Creator<RoadMap>() {
        public RoadMap createFromParcel(Parcel in) {
            return new RoadMap(in);
        }

        public RoadMap[] newArray(int size) {
            return new RoadMap[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(codigo);
        out.writeString(km);
        out.writeString(horas);
        out.writeString(eta);
        // writeList writes each element together with its type, so every Parada and Delivery must
        // be a type that Parcel.writeValue supports, such as a Parcelable. Otherwise writing
        // throws at runtime.
        out.writeList(_paradasProhibidas);
        out.writeList(_paradasPermitidas);
        out.writeList(_entregas);
    }

    private void readFromParcel(Parcel in) {
        codigo = in.readString();
        km = in.readString();
        horas = in.readString();
        eta = in.readString();
        // The class loader lets readArrayList resolve the element classes that writeList recorded.
        // A list written as null comes back as null, not as an empty list.
        _paradasProhibidas = in.readArrayList(Parada.class.getClassLoader());
        _paradasPermitidas = in.readArrayList(Parada.class.getClassLoader());
        // Deliveries use Delivery's class loader because they are a different type from the stops.
        _entregas = in.readArrayList(Delivery.class.getClassLoader());
    }

    public String getCodigo() {
        return codigo;
    }

    public String getKm() {
        return km;
    }

    public String getHoras() {
        return horas;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public List<Parada> get_paradasProhibidas() {
        // Returns the held list itself, not a copy, so any change a caller makes to it changes
        // this RoadMap.
        return _paradasProhibidas;
    }

    public List<Parada> get_paradasPermitidas() {
        return _paradasPermitidas;
    }

    public void set_paradasPermitidas(List<Parada> _paradasPermitidas) {
        this._paradasPermitidas = _paradasPermitidas;
    }

    public List<Delivery> get_entregas() {
        return _entregas;
    }
}
