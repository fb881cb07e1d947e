/*
 * Keeps the shipment-state table's name, column names, CREATE statement and column array. Each row
 * belongs to a job-state row through jobStateId, and the job-shipment link table also points at
 * this table's _id.
 */
package com.dravavel.fleettrack.persistence.schema;

public interface IShipmentStateSchema extends ISchema {

    public static final String SHIPMENT_STATE_TABLE = "FT_SHIPMENT_STATE";

    public static final String COLUMN__ID = "_id";
    public static final String COLUMN_JOB_STATE_ID = "jobStateId";
    public static final String COLUMN_ID = "id";
    /**
     * The column names here carry a shipment prefix, unlike code and state in the shipment table.
     */
    public static final String COLUMN_CODE = "shipmentCode";
    public static final String COLUMN_STATE = "shipmentState";
    public static final String COLUMN_SHIPMENT_ID = "shipmentId";

    /**
     * Only jobStateId has a foreign key; shipmentId is a plain INTEGER with no reference.
     */
    public static final String SHIPMENT_STATE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + SHIPMENT_STATE_TABLE +
            " (_id INTEGER PRIMARY KEY," +
            " id INTEGER," +
            " jobStateId INTEGER," +
            " shipmentId INTEGER," +
            " shipmentCode TEXT," +
            " shipmentState INTEGER," +
            " FOREIGN KEY (jobStateId) REFERENCES " + IJobStateSchema.JOB_STATE_TABLE + "(_id)" +
            ")";

    public static final String[] SHIPMENT_STATE_COLUMNS = new String[] {
            COLUMN__ID,
            COLUMN_ID,
            COLUMN_JOB_STATE_ID,
            COLUMN_SHIPMENT_ID,
            COLUMN_CODE,
            COLUMN_STATE};
}
