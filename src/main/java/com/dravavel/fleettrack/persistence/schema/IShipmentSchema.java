/*
 * Keeps the shipment table's name, column names, CREATE statement and column array. Shipments
 * belong to a job through jobId, and detail rows point back at this table's _id.
 */
package com.dravavel.fleettrack.persistence.schema;

public interface IShipmentSchema extends ISchema {

    public static final String SHIPMENT_TABLE = "FT_SHIPMENT";

    public static final String COLUMN__ID = "_id";
    public static final String COLUMN_JOB_ID = "jobId";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_COMMENT = "comment";

    /**
     * _id is the INTEGER primary key that detail rows reference, while id is a separate TEXT
     * value. jobId references FT_JOB(_id).
     */
    public static final String SHIPMENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + SHIPMENT_TABLE +
            " (_id INTEGER PRIMARY KEY," +
            " id TEXT," +
            " jobId INTEGER," +
            " code TEXT," +
            " state INTEGER," +
            " comment TEXT," +
            " FOREIGN KEY (jobId) REFERENCES " + IJobSchema.JOB_TABLE + "(_id)" +
            ")";

    public static final String[] SHIPMENT_COLUMNS = new String[] {
            COLUMN__ID,
            COLUMN_ID,
            COLUMN_JOB_ID,
            COLUMN_CODE,
            COLUMN_STATE,
            COLUMN_COMMENT};
}
