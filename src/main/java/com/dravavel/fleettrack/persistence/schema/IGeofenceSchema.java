/*
 * Keeps the geofence table's name, column names, CREATE statement and column array, so every
 * FT_GEOFENCE name comes from one place.
 */
package com.dravavel.fleettrack.persistence.schema;

public interface IGeofenceSchema {

    public String GEOFENCE_TABLE = "FT_GEOFENCE";

    public String COLUMN_ID = "id";
    public String COLUMN_GEOFENCE_ID = "id_geofence";
    /**
     * Latitude and longitude are TEXT columns, so a plain ORDER BY or comparison on them is
     * textual: "-4.1" sorts after "-33.4".
     */
    public String COLUMN_LATITUD= "latitud";
    public String COLUMN_LONGITUD = "longitud";
    public String COLUMN_DESCRIPCION = "descripcion";
    public String COLUMN_RADIO = "radio";
    public String COLUMN_ESTADO = "estado";
    public String COLUMN_ROUTE_ID = "route_id";
    public String COLUMN_ULTIMA_ACTUALIZACION = "ultima_actualizacion";

    /**
     * The literal names here must match the COLUMN_ constants. estado holds -1 when an insert
     * leaves it out, and only id_geofence and the coordinates are NOT NULL.
     */
    public String GEOFENCE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + GEOFENCE_TABLE +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "id_geofence TEXT NOT NULL," +
            "latitud TEXT NOT NULL," +
            "longitud TEXT NOT NULL," +
            "descripcion TEXT, " +
            "radio TEXT, " +
            "estado INTEGER DEFAULT -1," +
            "route_id INTEGER, " +
            "ultima_actualizacion TEXT )";

    public String[] GEOFENCE_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_GEOFENCE_ID,
            COLUMN_LATITUD,
            COLUMN_LONGITUD,
            COLUMN_DESCRIPCION,
            COLUMN_RADIO,
            COLUMN_ESTADO,
            COLUMN_ROUTE_ID,
            COLUMN_ULTIMA_ACTUALIZACION};
}
