/*
 * Keeps the job-state table's name, column names, CREATE statement and column array. Each row
 * points at a job through jobId, which references FT_JOB(_id), and shipment-state rows and link
 * rows point back at this table's _id.
 */
package com.dravavel.fleettrack.persistence.schema;

public interface IJobStateSchema extends ISchema {

    public static final String JOB_STATE_TABLE = "FT_JOB_STATE";

    public static final String COLUMN__ID = "_id";
    public static final String COLUMN_ROUTE_ID = "routeId";
    public static final String COLUMN_UPDATE_TIMESTAMP = "timeStampUpdate";
    /**
     * Unlike the job table, this table stores coordinates as REAL, so values read from the two
     * tables have different types.
     */
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_JOB_ID = "jobId";
    /**
     * The constant's name differs from the column it names, which is serverState.
     */
    public static final String COLUMN_SAVE_STATUS = "serverState";
    public static final String COLUMN_DATE_TIME = "dateTime";
    public static final String COLUMN_MESSAGE_ID = "messageId";
    public static final String COLUMN_OBSERVATION = "observation";
    public static final String COLUMN_JOB_STATE = "jobState";

    /**
     * The literal names must match the COLUMN_ constants. routeId is a plain column here and
     * carries no foreign key.
     */
    public static final String JOB_STATE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + JOB_STATE_TABLE +
            " (_id INTEGER PRIMARY KEY," +
            " id INTEGER," +
            " routeId INTEGER," +
            " jobId INTEGER," +
            " jobState INTEGER," +
            " observation TEXT," +
            " messageId INTEGER," +
            " dateTime TEXT," +
            " timeStampUpdate TEXT," +
            " latitude REAL," +
            " longitude REAL," +
            " serverState INTEGER," +
            " FOREIGN KEY (jobId) REFERENCES " + IJobSchema.JOB_TABLE + "(_id)" +
            ")";

    public static final String[] JOB_STATE_COLUMNS = new String[]{
            COLUMN__ID,
            COLUMN_ID,
            COLUMN_ROUTE_ID,
            COLUMN_JOB_ID,
            COLUMN_JOB_STATE,
            COLUMN_OBSERVATION,
            COLUMN_MESSAGE_ID,
            COLUMN_DATE_TIME,
            COLUMN_UPDATE_TIMESTAMP,
            COLUMN_LATITUDE,
            COLUMN_LONGITUDE,
            COLUMN_SAVE_STATUS};
}
