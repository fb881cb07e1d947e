/*
 * Value object for a message entry with an int type, a string code, a description and a free-text
 * observation. It is Parcelable so it can cross Android component boundaries, and Comparable so
 * lists of entries sort by description. The TYPE_ constants name values for the type field, and
 * the nested MotivoRechazo holds string codes. Parceling writes and reads the four fields in one
 * fixed order.
 */
package com.dravavel.fleettrack.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageType implements Comparable<MessageType>, Parcelable {



    public static final int TYPE_CANCEL = 0;
    public static final int TYPE_COMPLETE = 1;
    public static final int TYPE_PREDEFINED = 2;
    public static final int TYPE_RECEIVED = 3;
    public static final int TYPE_TOSEND = 4;
    public static final int TYPE_MANAGED_REJECT = 5;

    private int type;
    private String code;
    private String description;
    /**
     * Public and starting as an empty string, unlike the other fields; it is set directly rather
     * than through a constructor and is parceled with the rest.
     */
    public String observacion = "";

    /**
     * Inner class used only as a holder of String compile-time constants, so reading them needs no
     * MessageType instance.
     */
    public class MotivoRechazo {
        public static final String MalFacturado = "6051";
        public static final String MalPedido = "6052";
        public static final String NoEncontroDomicilio = "6053";
        public static final String NoPedido = "6054";
        public static final String Cerrado = "6055";
        public static final String CaminoIntransitable = "6056";
        public static final String FaltaSinCargo = "6057";
        public static final String FueraDeHorario = "6058";
        public static final String FueraDeZona = "6059";
        public static final String ProductoNoApto = "6060";
        public static final String SinDinero = "6061";
    }

    /**
     * Leaves type at 0, which equals TYPE_CANCEL, and leaves code and description null.
     */
    public MessageType(){}

    public MessageType(int type, String code, String description){
        this.type = type;
        this.code = code;
        this.description = description;
    }

    protected MessageType(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<MessageType> CREATOR = new Creator<MessageType>() {
        @Override
        public MessageType createFromParcel(Parcel in) {
            return new MessageType(in);
        }

        @Override
        public MessageType[] newArray(int size) {
            return new MessageType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(code);
        dest.writeString(description);
        dest.writeString(observacion);
    }

    /**
     * A null string written by writeToParcel reads back as null, so observacion comes back null if
     * it was set to null.
     */
    private void readFromParcel(Parcel parcel){
        type = parcel.readInt();
        code = parcel.readString();
        description = parcel.readString();
        observacion = parcel.readString();
    }

    public int getType(){
        return this.type;
    }

    public void setType(int type){
        this.type = type;
    }

    public String getCode(){
        return this.code;
    }

    public void setCode(String code){
        this.code = code;
    }

    public String getDescription(){
        return this.description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    @Override
    public int compareTo(MessageType msgType) {
        return getDescription().compareTo(msgType.getDescription());
    }
}
