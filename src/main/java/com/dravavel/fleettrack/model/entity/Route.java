/*
 * Parcelable route record: identity and company fields, counts, timestamps, vehicle data, a status
 * code and the list of jobs on the route. The status is an Integer compared against four
 * constants; getStatusString turns it into localized text from the application's string resources,
 * and isActive tests for the active case. Nullable boxed fields are parcelled behind a one-byte
 * presence flag so that null survives the round trip, and the parcel constructor reads exactly
 * what writeToParcel writes, in the same order.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.application.Application;

import java.util.ArrayList;
import java.util.List;

public class Route implements Parcelable {

    public Long id;
    public String code;
    public String employeeId;
    public String companyId;
    /**
     * Boxed, like id and status, so null means unset; each is written to the parcel with a
     * presence flag.
     */
    public Integer deliveriesNumber;
    public String places;
    public Integer status;
    public String startDateTime;
    public String endDateTime;
    public String endDateTimeProcess;
    public String interno;
    public String fechahoradescarga;
    public String patente;
    /**
     * May be null; the parcel keeps null apart from an empty list through its own flag byte.
     */
    public List<Job> jobsList;

    /**
     * The status codes a route can hold; any other value, such as 5, is shown as NA by
     * getStatusString.
     */
    public static final int STATUS_PENDINGFINALIZE = -9;
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_FINALIZE = 9;

    public Route() {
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

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public Integer getDeliveriesNumber() {
        return deliveriesNumber;
    }

    public void setDeliveriesNumber(Integer deliveriesNumber) {
        this.deliveriesNumber = deliveriesNumber;
    }

    public String getPlaces() {
        return places;
    }

    public void setPlaces(String places) {
        this.places = places;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getEndDateTimeProcess() {
        return endDateTimeProcess;
    }

    public void setEndDateTimeProcess(String endDateTimeProcess) {
        this.endDateTimeProcess = endDateTimeProcess;
    }

    public void setInterno(String interno) {
        this.interno = interno;
    }

    public String getInterno() {
        return this.interno;
    }

    public void setPatente(String patente) {
        this.patente = patente;
    }

    public String getPatente() {
        return this.patente;
    }

    public void setfechahoradescarga(String fechahoradescarga) {
        this.fechahoradescarga = fechahoradescarga;
    }

    public String getfechahoradescarga() {
        return this.fechahoradescarga;
    }

    public List<Job> getJobs() {
        return jobsList;
    }

    public void setJobs(List<Job> jobsList) {
        this.jobsList = jobsList;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    /**
     * Checks for null before unboxing, because assigning a null Integer to an int would throw
     * NullPointerException. For example, status -9 maps to the pendingfinalize string, 1 maps to
     * active, and null or 3 gives NA. The Application singleton must exist, since the labels come
     * from its resources.
     */
    public String getStatusString() {
        String texto = "";
        if (getStatus() == null) {
            return "NA";
        }
        int status = getStatus();

        switch (status) {
            case STATUS_ACTIVE:
                texto = Application.getInstance().getString(R.string.active);
                break;
            case STATUS_FINALIZE:
                texto = Application.getInstance().getString(R.string.finalize);
                break;
            case STATUS_PENDING:
                texto = Application.getInstance().getString(R.string.pending);
                break;
            case STATUS_PENDINGFINALIZE:
                texto = Application.getInstance().getString(R.string.pendingfinalize);
                break;
            default:
                texto = "NA";
                break;
        }

        return texto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild routes from a parcel; it hands the work to the protected
     * parcel constructor.
     */
    public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    /**
     * Each nullable number is preceded by a flag byte: 0 means null and no value follows, and any
     * other value means the number comes next. For example, a route with id 42 and no status reads
     * 1 then 42 for the id, and later just 0 for the status.
     */
    protected Route(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        code = in.readString();
        if (in.readByte() == 0) {
            deliveriesNumber = null;
        } else {
            deliveriesNumber = in.readInt();
        }
        places = in.readString();
        if (in.readByte() == 0) {
            status = null;
        } else {
            status = in.readInt();
        }
        startDateTime = in.readString();
        interno = in.readString();
        fechahoradescarga = in.readString();
        patente = in.readString();
        employeeId = in.readString();
        companyId = in.readString();
        endDateTime = in.readString();
        endDateTimeProcess = in.readString();
        // Only 0x01 means a list follows; readList needs Job's class loader to rebuild each job.
        if (in.readByte() == 0x01) {
            jobsList = new ArrayList<Job>();
            in.readList(jobsList, Job.class.getClassLoader());
        } else {
            jobsList = null;
        }
    }

    /**
     * For each boxed number this writes 0 alone for null, or 1 followed by the value, which is the
     * layout the parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(code);

        if (deliveriesNumber == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(deliveriesNumber);
        }
        dest.writeString(places);

        if (status == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(status);
        }
        // These strings must stay in the same order as the reads in the parcel constructor, or
        // each one lands in the wrong field.
        dest.writeString(startDateTime);
        dest.writeString(interno);
        dest.writeString(fechahoradescarga);
        dest.writeString(patente);
        dest.writeString(employeeId);
        dest.writeString(companyId);
        dest.writeString(endDateTime);
        dest.writeString(endDateTimeProcess);
        if (jobsList == null) {
            dest.writeByte((byte) 0x00);
        } else {
            dest.writeByte((byte) 0x01);
            dest.writeList(jobsList);
        }
    }

    /**
     * Returns false for a null status instead of unboxing it; for status 1, compareTo gives 0 and
     * the result is true, and any other code gives false.
     */
    public boolean isActive() {
        return (this.status != null) ? (this.status.compareTo(STATUS_ACTIVE) == 0) : false;
    }

}
