/*
 * Keeps the alert table's name, column names, CREATE statement and column array together, so code
 * that creates or reads FT_ALERT takes every name from one place. Like all interface fields these
 * are implicitly public, static and final, and the CREATE text is a constant joined from
 * ALERT_TABLE.
 */
package com.dravavel.fleettrack.persistence.schema;

public interface IAlertSchema {

    public String ALERT_TABLE = "FT_ALERT";

    public String COLUMN_ID = "id";
    public String COLUMN_TIPO_ID = "tipo_id";
    public String COLUMN_FECHA_HORA = "fecha_hora";
    public String COLUMN_UUID = "uuid";
    public String COLUMN_LATITUD= "latitud";
    public String COLUMN_LONGITUD = "longitud";
    public String COLUMN_FECHA_HORA_PROCESO= "fecha_hora_proceso";
    public String COLUMN_API_ID ="api_id";
    public String COLUMN_APP_ID="app_id";
    public String COLUMN_DEMORA = "demora";
    public String COLUMN_ENTREGA_ID = "entrega_id";
    public String COLUMN_RETRIES = "retries";
    public String COLUMN_LAST_RETRY = "last_datetime_retry";

    /**
     * The column names are typed out here instead of taken from the COLUMN_ constants, so renaming
     * a constant means editing this text too. An insert that leaves out retries stores 0.
     */
    public String ALERT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + ALERT_TABLE +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "tipo_id INTEGER," +
            "fecha_hora TEXT NOT NULL," +
            "uuid TEXT," +
            "latitud TEXT NOT NULL," +
            "longitud TEXT NOT NULL," +
            "retries INTEGER DEFAULT 0," +
            "last_datetime_retry TEXT," +
            "fecha_hora_proceso TEXT," +
            "api_id TEXT," +
            "app_id INTEGER," +
            "demora INTEGER," +
            "entrega_id INTEGER" +
            ")";

    /**
     * A SELECT given this array returns columns in this order, not the CREATE order: retries and
     * last_datetime_retry come last here.
     */
    public String[] ALERT_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_TIPO_ID,
            COLUMN_FECHA_HORA,
            COLUMN_UUID,
            COLUMN_LATITUD,
            COLUMN_LONGITUD,
            COLUMN_FECHA_HORA_PROCESO,
            COLUMN_API_ID,
            COLUMN_APP_ID,
            COLUMN_DEMORA,
            COLUMN_ENTREGA_ID,
            COLUMN_RETRIES,
            COLUMN_LAST_RETRY};

}
