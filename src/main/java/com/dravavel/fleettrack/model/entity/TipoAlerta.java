/*
 * Parcelable holder for a single int id, set through a constructor or the public field.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TipoAlerta implements Parcelable {

    public int id;

    /**
     * Leaves id at 0.
     */
    public TipoAlerta(){}


    public TipoAlerta(int id) {
        this.id = id;
    }

    /**
     * CREATOR calls this.
     */
    public TipoAlerta(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<TipoAlerta> CREATOR = new Creator<TipoAlerta>() {
        @Override
        public TipoAlerta createFromParcel(Parcel in) {
            return new TipoAlerta(in);
        }

        @Override
        public TipoAlerta[] newArray(int size) {
            return new TipoAlerta[size];
        }
    };

    /**
     * Reads back the one int that writeToParcel writes; the two must stay in step if fields are
     * added.
     */
    private void readFromParcel(Parcel in) {
        id = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }
}
