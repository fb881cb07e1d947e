/*
 * Keeps the notification table's name, column names, CREATE statement and column array in one
 * place.
 */
package com.dravavel.fleettrack.persistence.schema;

/**
 * Interface para definir el esquema de la tabla de las notificaciones.
 */

public interface INotificationSchema {

    public String NOTIFICATION_TABLE = "FT_NOTIFICATION";

    public String COLUMN_ID = "id";
    public String COLUMN_FECHA_HORA = "fecha_hora";
    public String COLUMN_MENSAJE = "mensaje";
    public String COLUMN_ESTADO = "estado";


    /**
     * fecha_hora and mensaje are NOT NULL, and estado becomes 0 when an insert leaves it out. The
     * names must match the COLUMN_ constants.
     */
    public String NOTIFICATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + NOTIFICATION_TABLE +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "fecha_hora TEXT NOT NULL," +
            "mensaje TEXT NOT NULL," +
            "estado INTEGER DEFAULT 0" +
            ")";

    public String[] NOTIFICATION_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_FECHA_HORA,
            COLUMN_MENSAJE,
            COLUMN_ESTADO};
}
