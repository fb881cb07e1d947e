/*
 * Defines a link table that pairs a job-state row with a shipment-state row, both given by their
 * _id, with the name, CREATE text and column array kept together.
 */
package com.dravavel.fleettrack.persistence.schema;

public interface IJobShipmentSchema extends ISchema {

    public static final String JOB_SHIPMENT_TABLE = "FT_JOB_SHIPMENT";

    public static final String COLUMN_JOB_STATE_ID = "jobStateId";
    public static final String COLUMN_SHIPMENT_STATE_ID = "shipmentId";

    /**
     * With no primary key or unique constraint, the same pair can be stored twice. The column
     * called shipmentId references FT_SHIPMENT_STATE, not FT_SHIPMENT.
     */
    public static final String JOB_SHIPMENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + JOB_SHIPMENT_TABLE +
            " (jobStateId INTEGER," +
            " shipmentId INTEGER," +
            " FOREIGN KEY (jobStateId) REFERENCES " + IJobStateSchema.JOB_STATE_TABLE + "(_id)," +
            " FOREIGN KEY (shipmentId) REFERENCES " + IShipmentStateSchema.SHIPMENT_STATE_TABLE + "(_id)" +
            ")";

    public static final String[] JOB_SHIPMENT_COLUMNS = new String[]{
            COLUMN_JOB_STATE_ID,
            COLUMN_SHIPMENT_STATE_ID};
}
