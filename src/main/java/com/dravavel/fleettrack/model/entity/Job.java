/*
 * Models one job on a route, with its location, client, time windows, amounts, shipments
 * (remitos), logistic states and UI flags, and flattens nearly all of it into an Android Parcel.
 * writeToParcel and readFromParcel must keep the same field order, and CREATOR sends decoding
 * through the Parcel constructor. distanceTo and distanceToMax measure from a device Location to
 * the job's JobLocation; the second also caches the result in DiferenceDistance. Two static
 * helpers derive values from a job: a delivery-type string from clienttype, and an overall job
 * state from the estados of its remitos.
 */
package com.dravavel.fleettrack.model.entity;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravavel.fleettrack.helper.StringHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Job implements Parcelable {

    // selectProperState reads the estados of a job's remitos with these same codes.
    public static final int STATE_PENDING = 0;
    public static final int STATE_CANCELEDPARTIAL = 7;
    public static final int STATE_COMPLETED = 9;
    public static final int STATE_COMPLETEDPARTIAL = 10;

    // This code is not among those counted by selectProperState and is never returned by it.
    public static final int STATE_STOP_CANCELATION = -19;
    public static final int STATE_CANCELED = 8;

    // Parceled alongside selected but set independently; nothing here ties the two flags together.
    private boolean isSelectionable;

    public static final int EnSitio = 1;
    public static final int Visitado = 2;
    public static final int SinVisitar = 3;
    public static final int EnZona = 4;
    public boolean viewed = false;
    public String clienttype;
    public String address;
    public String direccionreal;
    // Overwritten by each distanceToMax call, so it holds the last measured distance in meters. It
    // is also written to the Parcel.
    public float DiferenceDistance;
    public List<LogisticState> estadosLogisticos;
    public JobLocation location;
    public String code;
    public String description;
    public String name;
    public String endDate;
    public Integer order;
    public String clientName;
    public String startDate;
    public int quantity;
    public String orderNumber;
    public float volumen;
    public float value;
    public float weight;
    public String diasDeEntrega;
    public String routeId;
    public Integer state;
    public RejectionTicket rechazoticket;
    public String idticketrechazo;
    public String ventanaHoraria;
    public String ventanaHoraria2;
    // id, _id, state and order are boxed and may be null; the parcel code writes them as values.
    public Long id;
    public String stateDateTime;
    public String comentario1;
    public String comentario2;
    public String comentario3;
    // Only set through its setters; distanceTo computes a distance without storing it here.
    private float distancetouser;
    private String observacion;
    private String comentario;
    private boolean selected;
    // The initializer gives every constructed Job an empty, non-null list, so selectProperState
    // works on a fresh Job. readFromParcel replaces it with the list read back.
    private List<Shipments> remitos = new ArrayList<>();
    public Long _id;
    private boolean nearzone;
    private Responsible responsable;
    // The only field not written to the Parcel, so a Job rebuilt from a Parcel starts with false
    // here.
    private boolean isCurrentJob;
    private String localidad;
    public String telefono;

    public Job() {
    }

    // Sets only the eleven listed fields. clientName, address, the amounts and the other fields
    // keep their defaults, and remitos stays the empty list.
    public Job(Long id, String code, Integer state, String name, String description, String startDate, String endDate, Integer order, JobLocation location, String clienttype, String direccionreal) {
        this.id = id;
        this.code = code;
        this.state = state;
        this.name = name;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.order = order;
        this.location = location;
        this.clienttype = clienttype;
        this.direccionreal = direccionreal;
    }

    // region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each boxed value with its type, so a null _id, id, state or order is
        // preserved and readValue returns null for it.
        dest.writeValue(this._id);
        dest.writeValue(this.id);
        dest.writeString(this.code);
        dest.writeValue(this.state);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeValue(this.order);
        dest.writeParcelable(this.location, flags);
        dest.writeString(this.clientName);
        dest.writeString(this.orderNumber);
        dest.writeString(this.ventanaHoraria);
        dest.writeString(this.ventanaHoraria2);
        dest.writeFloat(this.value);
        dest.writeFloat(this.volumen);
        dest.writeInt(this.quantity);
        dest.writeFloat(this.weight);
        // Booleans travel as one byte, 1 or 0, and are read back as true for any nonzero byte.
        dest.writeByte((byte) (this.viewed ? 1 : 0));
        dest.writeString(this.address);
        dest.writeFloat(this.DiferenceDistance);
        dest.writeString(this.clienttype);
        dest.writeString(this.direccionreal);
        dest.writeString(this.idticketrechazo);
        dest.writeString(this.stateDateTime);
        dest.writeString(this.routeId);
        // writeList writes the size and then each element through writeValue, so LogisticState and
        // Shipments elements must be types a Parcel can write. A null list is written so that
        // readArrayList later returns null.
        dest.writeList(this.estadosLogisticos);
        dest.writeList(this.remitos);
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeByte((byte) (this.isSelectionable ? 1 : 0));
        dest.writeFloat(this.distancetouser);
        dest.writeByte((byte) (this.nearzone ? 1 : 0));
        // Responsible and RejectionTicket are written as nested Parcelables; a null reference
        // survives as null.
        dest.writeParcelable(this.responsable, flags);
        dest.writeParcelable(this.rechazoticket, flags);
        dest.writeString(this.localidad);
        dest.writeString(this.observacion);
        dest.writeString(this.comentario);
        dest.writeString(this.diasDeEntrega);
        dest.writeString(this.telefono);
        dest.writeString(this.comentario1);
        dest.writeString(this.comentario2);
        dest.writeString(this.comentario3);
    }

    // Protected, so outside code rebuilds Jobs through CREATOR. The field initializers, including
    // the empty remitos list, run before readFromParcel overwrites them.
    protected Job(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // Reads must mirror writeToParcel entry for entry. Inserting or reordering a field on only
        // one side shifts every later value into the wrong field.
        this._id = (Long) in.readValue(Long.class.getClassLoader());
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.code = in.readString();
        this.state = (Integer) in.readValue(Integer.class.getClassLoader());
        this.name = in.readString();
        this.description = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.order = (Integer) in.readValue(Integer.class.getClassLoader());
        this.location = in.readParcelable(JobLocation.class.getClassLoader());
        this.clientName = in.readString();
        this.orderNumber = in.readString();
        this.ventanaHoraria = in.readString();
        this.ventanaHoraria2 = in.readString();
        this.value = in.readFloat();
        this.volumen = in.readFloat();
        this.quantity = in.readInt();
        this.weight = in.readFloat();
        this.viewed = in.readByte() != 0;
        this.address = in.readString();
        this.DiferenceDistance = in.readFloat();
        this.clienttype = in.readString();
        this.direccionreal = in.readString();
        this.idticketrechazo = in.readString();
        this.stateDateTime = in.readString();
        this.routeId = in.readString();
        // readArrayList needs the element class's loader to rebuild each Parcelable element. It
        // returns a new ArrayList, or null when a null list was written.
        this.estadosLogisticos = in.readArrayList(LogisticState.class.getClassLoader());
        this.remitos = in.readArrayList(Shipments.class.getClassLoader());
        this.selected = in.readByte() != 0;
        this.isSelectionable = in.readByte() != 0;
        this.distancetouser = in.readFloat();
        this.nearzone = in.readByte() != 0;
        this.responsable = in.readParcelable(Responsible.class.getClassLoader());
        this.rechazoticket = in.readParcelable(RejectionTicket.class.getClassLoader());
        this.localidad = in.readString();
        this.observacion = in.readString();
        this.comentario = in.readString();
        this.diasDeEntrega = in.readString();
        this.telefono = in.readString();
        this.comentario1 = in.readString();
        this.comentario2 = in.readString();
        this.comentario3 = in.readString();
    }

    // Android finds this static CREATOR by name to rebuild Job objects and arrays from a Parcel;
    // createFromParcel goes through the protected Parcel constructor.
    public static final Creator<Job> CREATOR = new Creator<Job>() {
        @Override
        public Job createFromParcel(Parcel in) {
            return new Job(in);
        }

        @Override
        public Job[] newArray(int size) {
            return new Job[size];
        }
    };

    // endregion

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public JobLocation getLocation() {
        return location;
    }

    public void setLocation(JobLocation location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String value) {
        this.clientName = value;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String value) {
        this.orderNumber = value;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getVolumen() {
        return volumen;
    }

    public void setVolumen(float value) {
        this.volumen = value;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int value) {
        this.quantity = value;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float value) {
        this.weight = value;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    // These lower-case accessors and the camel-case ones further down (getRemitos, getClienttype,
    // getLocalidad and others) read and write the same fields, so either name sees the other's
    // changes.
    public List<Shipments> getremitos() {
        return remitos;
    }

    public void setremitos(List<Shipments> value) {
        this.remitos = value;
    }

    public List<LogisticState> getEstadosLogisticos() {
        return estadosLogisticos;
    }

    public void setEstadosLogisticos(List<LogisticState> value) {
        this.estadosLogisticos = value;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean value) {
        this.viewed = value;
    }

    public void setAddress(String value) {
        this.address = value;
    }

    public String getAddress() {
        return this.address;
    }

    public String getclienttype() {
        return clienttype;
    }

    public void setclienttype(String value) {
        this.clienttype = value;
    }

    public String getdireccionreal() {
        return direccionreal;
    }

    public void setdireccionreal(String value) {
        this.direccionreal = value;
    }

    public String getlocalidad() {
        return localidad;
    }

    public void setlocalidad(String version) {
        this.localidad = version;
    }

    // Integer.parseInt throws NumberFormatException when description is null or not a plain
    // decimal integer. For example, "42" gives 42, while "42 " or "abc" throws.
    public Integer getDescriptionInt() {
        return Integer.parseInt(this.description);
    }

    public String getobservacion() {
        return observacion;
    }

    public void setobservacion(String value) {
        this.observacion = value;
    }

    public String getidticketrechazo() {
        return idticketrechazo;
    }

    public void setidticketrechazo(String ticket) {
        this.idticketrechazo = ticket;
    }

    public String getStateDateTime() {
        return stateDateTime;
    }

    public void setStateDateTime(String stateDateTime) {
        this.stateDateTime = stateDateTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public float getdistancetouser() {
        return distancetouser;
    }

    public void setdistancetouser(float value) {
        this.distancetouser = value;
    }

    public boolean getnearzone() {
        return nearzone;
    }

    public void setnearzone(boolean value) {
        this.nearzone = value;
    }

    public Responsible getresponsable() {
        return this.responsable;
    }

    public void setresponsable(Responsible resp) {
        this.responsable = resp;
    }

    public RejectionTicket getrechazoticket() {
        return this.rechazoticket;
    }

    public boolean isCurrentJob() {
        return isCurrentJob;
    }

    public void setCurrentJob(boolean currentJob) {
        isCurrentJob = currentJob;
    }

    public void setrechazoticket(RejectionTicket rechazo) {
        this.rechazoticket = rechazo;
    }

    public float getDiferenceDistance() {
        return DiferenceDistance;
    }

    public void setDiferenceDistance(float value) {
        this.DiferenceDistance = value;
    }

    public String getClienttype() {
        return clienttype;
    }

    public void setClienttype(String value) {
        this.clienttype = value;
    }

    public String getDireccionreal() {
        return direccionreal;
    }

    public void setDireccionreal(String value) {
        this.direccionreal = value;
    }

    public String getIdticketrechazo() {
        return idticketrechazo;
    }

    public void setIdticketrechazo(String value) {
        this.idticketrechazo = value;
    }

    public List<Shipments> getRemitos() {
        return remitos;
    }

    public void setRemitos(List<Shipments> value) {
        this.remitos = value;
    }

    public float getDistancetouser() {
        return distancetouser;
    }

    public void setDistancetouser(float value) {
        this.distancetouser = value;
    }

    public boolean isNearzone() {
        return nearzone;
    }

    public void setNearzone(boolean value) {
        this.nearzone = value;
    }

    public Responsible getResponsable() {
        return responsable;
    }

    public void setResponsable(Responsible value) {
        this.responsable = value;
    }

    public RejectionTicket getRechazoticket() {
        return rechazoticket;
    }

    public void setRechazoticket(RejectionTicket value) {
        this.rechazoticket = value;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String value) {
        this.localidad = value;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String value) {
        this.observacion = value;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String value) {
        this.comentario = value;
    }

    public String getDiasDeEntrega() {
        return diasDeEntrega;
    }

    public void setDiasDeEntrega(String value) {
        this.diasDeEntrega = value;
    }

    public String getVentanaHoraria() {
        return ventanaHoraria;
    }

    public void setVentanaHoraria(String value) {
        this.ventanaHoraria = value;
    }

    public String getVentanaHoraria2() {
        return ventanaHoraria2;
    }

    public void setVentanaHoraria2(String value) {
        this.ventanaHoraria2 = value;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String value) {
        this.telefono = value;
    }

    public boolean isSelectionable() {
        return isSelectionable;
    }

    public void setSelectionable(boolean value) {
        this.isSelectionable = value;
    }

    public String getComentario1() {
        return comentario1;
    }

    public void setComentario1(String value) {
        this.comentario1 = value;
    }

    public String getComentario2() {
        return comentario2;
    }

    public void setComentario2(String value) {
        this.comentario2 = value;
    }

    public String getComentario3() {
        return comentario3;
    }

    public void setComentario3(String value) {
        this.comentario3 = value;
    }

    // Builds a throwaway Location tagged "job-location" from the job's coordinates and returns the
    // distance in meters to origin; getLocation() must be non-null. The result is not stored on
    // the job.
    public float distanceTo(Location origin) {
        Location pointLoc = new Location("job-location");
        pointLoc.setLatitude(this.getLocation().getLatitude());
        pointLoc.setLongitude(this.getLocation().getLongitude());
        return pointLoc.distanceTo(origin);
    }

    // Takes the same measurement as distanceTo, from origin to the job point, but also writes the
    // result to DiferenceDistance. Calling it therefore changes the job's state and what gets
    // parceled.
    public float distanceToMax(Location origin) {
        Location pointLoc = new Location("job-location");
        pointLoc.setLatitude(this.getLocation().getLatitude());
        pointLoc.setLongitude(this.getLocation().getLongitude());
        this.DiferenceDistance = origin.distanceTo(pointLoc);

        return this.DiferenceDistance;
    }

    // Returns "entrega" for a null job or when StringHelper.isEmpty reports the client type empty.
    // Otherwise clienttype "1" gives "carga", and any other value, such as "2", gives "entrega".
    public static String getDeliveryType(Job job) {
        if (job == null || StringHelper.isEmpty(job.getClienttype())) {//ENTREGA
            return "entrega";
        } else {
            switch (job.clienttype) {
                case "1":
                    return "carga";
                default:
                    return "entrega";
            }
        }
    }

    // Derives one state for the whole job from its remitos' estados; job and its remitos list must
    // be non-null. Estados other than 0, 7, 8 and 9 are counted nowhere, which can push a job into
    // the final fallback. For example, estados 9 and 10 give completed 1 and no full-count match,
    // so the result is STATE_PENDING.
    public static int selectProperState(Job job) {
        int pendings = 0, canceleds = 0, canceled_partials = 0, completed = 0;

        // Each shipment lands in at most one counter, matched by exact equality with the state
        // codes above.
        for (int counter = 0; counter < job.getremitos().size(); counter++) {
            if (job.getremitos().get(counter).getEstado() == STATE_PENDING) {
                pendings++;
            } else if (job.getremitos().get(counter).getEstado() == STATE_CANCELED) {
                canceleds++;
            } else if (job.getremitos().get(counter).getEstado() == STATE_CANCELEDPARTIAL) {
                canceled_partials++;
            } else if (job.getremitos().get(counter).getEstado() == STATE_COMPLETED) {
                completed++;
            }
        }

        // A single canceled-partial shipment makes the whole job canceled-partial, so the other
        // checks run only when there is none.
        if (canceled_partials < 1) {
            // Checks run in order and the first match wins. An empty remitos list makes canceleds
            // (0) equal to size (0), so it returns STATE_CANCELED.
            if (canceleds == job.getremitos().size()) {
                return STATE_CANCELED;
            } else if (completed == job.getremitos().size()) {
                return STATE_COMPLETED;
            } else if (pendings > 0 && canceleds > 0) {
                return STATE_CANCELEDPARTIAL;
            } else if (pendings == job.getremitos().size()) {
                return STATE_PENDING;
            } else if (pendings + completed == job.getremitos().size()) {
                return STATE_COMPLETEDPARTIAL;
            } else if (canceleds + completed == job.getremitos().size()) {
                return STATE_CANCELEDPARTIAL;
            } else {
                return STATE_PENDING;
            }
        } else {
            return STATE_CANCELEDPARTIAL;
        }
    }

}
