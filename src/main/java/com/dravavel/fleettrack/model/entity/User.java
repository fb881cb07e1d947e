/*
 * Parcelable user account record with an id, contact details, user name, password, temporary key,
 * sign-up date and a social network id. Its constructors cover the empty case, the email-only
 * case, and the email, phone, name and password case.
 */
package com.dravavel.fleettrack.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable{

    /**
     * Not written to the parcel, so a user rebuilt from one gets this default value rather than
     * the sender's avatarUrl.
     */
    public String avatarUrl = "http://avatars.example:8081/img/avatar.jpg";
    public String id;
    public String email;
    public String telefono;
    public String userName;
    public String passwd;
    public String claveProvisoria;
    public String fechaAlta;
    /**
     * Primitive int, so it is 0 unless set.
     */
    public int idRedSocial;

    public User() {}

    public User(Parcel in){
        readFromParcel(in);
    }

    /**
     * Leaves id, the temporary key and the sign-up date null, and idRedSocial at 0.
     */
    public User(String email, String telefono, String userName, String passwd){
        super();
        this.email = email;
        this.telefono = telefono;
        this.userName = userName;
        this.passwd = passwd;
    }

    public User(String email) {
        this.email = email;
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    private void readFromParcel(Parcel in){
        id = in.readString();
        email = in.readString();
        telefono = in.readString();
        userName = in.readString();
        passwd = in.readString();
        claveProvisoria = in.readString();
        fechaAlta = in.readString();
        idRedSocial = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven strings and then the int; readFromParcel reads them in the same order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(email);
        out.writeString(telefono);
        out.writeString(userName);
        out.writeString(passwd);
        out.writeString(claveProvisoria);
        out.writeString(fechaAlta);
        out.writeInt(idRedSocial);
    }
}
