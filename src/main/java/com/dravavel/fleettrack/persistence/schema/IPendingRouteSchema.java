/*
 * Keeps the pending-route table's name, column names, CREATE statement and column array, so every
 * FT_PENDING_ROUTE name comes from one place.
 */
package com.dravavel.fleettrack.persistence.schema;

public interface IPendingRouteSchema {

    public String PENDING_ROUTE_TABLE = "FT_PENDING_ROUTE";

    public String COLUMN_ID = "id";
    public String COLUMN_RUTA_ID = "route_id";
    public String COLUMN_EMPLEADO_ID = "empleado_id";
    public String COLUMN_VEHICULO_ID= "vehicle_id";
    public String COLUMN_LATITUD= "latitude";
    public String COLUMN_LONGITUD = "longitude";

    /**
     * Every column except id is NOT NULL, so an insert without route, vehicle, employee or
     * coordinates fails. Route, vehicle and employee ids are stored as TEXT here.
     */
    public String PENDING_ROUTE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + PENDING_ROUTE_TABLE +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "route_id TEXT NOT NULL," +
            "vehicle_id TEXT NOT NULL," +
            "empleado_id TEXT NOT NULL," +
            "latitude TEXT NOT NULL," +
            "longitude TEXT NOT NULL" +
            ")";

    /**
     * The array puts vehicle_id before empleado_id, matching the CREATE order.
     */
    public String[] PENDING_ROUTE_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_RUTA_ID,
            COLUMN_VEHICULO_ID,
            COLUMN_EMPLEADO_ID,
            COLUMN_LATITUD,
            COLUMN_LONGITUD};


}
