/*
 * Plain holder for an app entry's id, name, package, launcher URL and enabled flag, filled through
 * a full-field constructor or setters. It is not Parcelable and does no validation.
 */
package com.dravavel.fleettrack.model.entity;

@SuppressWarnings("unused")
public class App {
    private int id;
    private String nombre;
    private String appPackage;
    private String launcherUrl;
    /**
     * The enabled flag is kept as an int and passed through unchanged; this class gives no meaning
     * to particular values.
     */
    private int habilitado;



    public App() {
    }

    /**
     * Assigns all five fields exactly as given; null strings are accepted.
     */
    public App(final int id, final String nombre, final String appPackage, final String launcherUrl, final int habilitado) {
        this.id = id;
        this.nombre = nombre;
        this.appPackage = appPackage;
        this.launcherUrl = launcherUrl;
        this.habilitado = habilitado;
    }

    // region Getters & Setters
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getNombre() {
        return nombre;
    }
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
    public String getAppPackage() {
        return appPackage;
    }
    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }
    public String getLauncherUrl() {
        return launcherUrl;
    }
    public void setLauncherUrl(String launcherUrl) {
        this.launcherUrl = launcherUrl;
    }
    public int getHabilitado() {
        return habilitado;
    }
    public void setHabilitado(int habilitado) {
        this.habilitado = habilitado;
    }
    // endregion
}
