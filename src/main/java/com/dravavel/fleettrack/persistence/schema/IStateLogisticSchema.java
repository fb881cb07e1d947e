/*
 * Keeps the logistic-states table's name, column names, CREATE statement and column array, and
 * ties each state row to a job through job_id, with start and end times plus their processing
 * times.
 */
package com.dravavel.fleettrack.persistence.schema;

public interface IStateLogisticSchema {
    public String LOGISTIC_STATES_TABLE = "FT_LOGISTIC_STATES";

    public String COLUMN_ID = "id";
    public String COLUMN_DESCRIP = "descripcion";
    public String COLUMN_JOB_ID = "job_id";
    public String COLUMN_LOGO_URL = "logo_url";
    public String COLUMN_START_TIME = "start_time";
    public String COLUMN_END_TIME = "end_time";
    public String COLUMN_START_TIME_PROCESS = "start_time_process";
    public String COLUMN_END_TIME_PROCESS = "end_time_process";

    /**
     * id is a plain INTEGER with no primary key or unique constraint, so the same id can be stored
     * twice, and job_id has no foreign key.
     */
    public static final String LOGISTIC_STATES_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + LOGISTIC_STATES_TABLE +
            " (id INTEGER,"
            + "descripcion TEXT,"
            + "job_id INTEGER,"
            + "logo_url TEXT,"
            + " start_time TEXT,"
            + " end_time TEXT,"
            + " start_time_process TEXT,"
            + " end_time_process TEXT"
            + ")";

    public static final String[] LOGISTIC_STATES_COLUMNS = new String[] {
            COLUMN_ID,
            COLUMN_DESCRIP,
            COLUMN_JOB_ID,
            COLUMN_LOGO_URL,
            COLUMN_START_TIME,
            COLUMN_END_TIME,
            COLUMN_START_TIME_PROCESS,
            COLUMN_END_TIME_PROCESS};
}
