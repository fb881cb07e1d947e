/*
 * Keeps the message table's name, column names, CREATE statement and column array in one place.
 */
package com.dravavel.fleettrack.persistence.schema;

/**
 * Interface para definir el esquema de la tabla de los mensajes.
 */
public interface IMessageSchema {

    public String MESSAGE_TABLE = "FT_MESSAGE";

    public String COLUMN_ID = "id";
    public String COLUMN_FECHA_HORA = "datetime";
    public String COLUMN_MENSAJE = "message";
    public String COLUMN_ESTADO = "status";
    public String COLUMN_TYPE = "type";
    public String COLUMN_JOB_ID = "jobId";

    /**
     * type is NOT NULL with no default, so every insert has to supply it. status becomes 0 when
     * left out, and jobId carries no foreign key, so no job row has to exist.
     */
    public String MESSAGE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + MESSAGE_TABLE +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "datetime TEXT NOT NULL," +
            "message TEXT NOT NULL," +
            "status INTEGER DEFAULT 0," +
            "type INTEGER NOT NULL," +
            "jobId INTEGER)";

    public String[] MESSAGE_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_FECHA_HORA,
            COLUMN_MENSAJE,
            COLUMN_ESTADO,
            COLUMN_TYPE,
            COLUMN_JOB_ID};
}
