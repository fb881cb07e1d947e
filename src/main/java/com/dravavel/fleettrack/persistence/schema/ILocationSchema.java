/*
 * Keeps the location table's name, column names, CREATE statement and column array, so every
 * FT_LOCATION name comes from one place.
 */
package com.dravavel.fleettrack.persistence.schema;

public interface ILocationSchema {

    public String LOCATION_TABLE = "FT_LOCATION";

    public String COLUMN_ID = "id";
    public String COLUMN_LATITUD= "lat";
    /**
     * The column names here are lat and long, unlike latitud and longitud in other tables.
     */
    public String COLUMN_LONGITUD = "long";
    public String COLUMN_VEHICLE_ID = "vehicle_id";
    public String COLUMN_BEARING= "bearing";
    public String COLUMN_FECHA_HORA= "fecha_hora";
    public String COLUMN_SPEED = "speed";
    public String COLUMN_FECHA_HORA_PROCESO= "fecha_hora_proceso";

    /**
     * Only lat and long are NOT NULL. speed is INTEGER, so fractional speeds are stored truncated
     * or rounded by the caller, and bearing is TEXT.
     */
    public String LOCATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + LOCATION_TABLE +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "lat TEXT NOT NULL," +
            "long TEXT NOT NULL," +
            "speed INTEGER," +
            "vehicle_id TEXT," +
            "bearing TEXT," +
            "fecha_hora TEXT," +
            "fecha_hora_proceso TEXT" +
            ")";

    /**
     * The array puts speed after fecha_hora, unlike the CREATE order, and a SELECT given this
     * array returns columns in that order.
     */
    public String[] LOCATION_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_LATITUD,
            COLUMN_LONGITUD,
            COLUMN_VEHICLE_ID,
            COLUMN_BEARING,
            COLUMN_FECHA_HORA,
            COLUMN_SPEED,
            COLUMN_FECHA_HORA_PROCESO };

}
