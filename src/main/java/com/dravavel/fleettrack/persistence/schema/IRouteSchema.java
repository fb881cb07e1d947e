/*
 * Keeps the route table's name, column names, CREATE statement and column array. FT_ROUTE's id is
 * what the job table's routeId references, and the job schema reads ROUTE_TABLE from here.
 */
package com.dravavel.fleettrack.persistence.schema;

/**
 * Extending ISchema brings in its type suffixes. COLUMN_ID here can clash with the one in
 * IJobSchema for a class that implements both.
 */
public interface IRouteSchema extends ISchema{
    /**
     * Changing this name also changes the foreign key target in the job table's CREATE text, since
     * that text is built from it.
     */
    public static final String ROUTE_TABLE = "FT_ROUTE";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_EMPLOYEE_ID = "employee_id";
    public static final String COLUMN_COMPANY_ID = "company_id";
    public static final String COLUMN_PATENT = "patent";
    public static final String COLUMN_INTERN = "intern";
    public static final String COLUMN_DELIVERIES_COUNT = "deliveriesNumber";
    public static final String COLUMN_START_DATE = "startDateTime";
    public static final String COLUMN_PLACES = "places";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_END_DATE = "endDateTime";
    public static final String COLUMN_END_DATE_PROCESS = "endDateTimeProcess";
    public static final String COLUMN_DATE_TIME_UNLOAD = "unloadingDateTime";

    /**
     * id is the INTEGER primary key without AUTOINCREMENT. Dates are TEXT, and deliveriesNumber
     * and status are the only other INTEGER columns. The literal names must match the COLUMN_
     * constants.
     */
    public static final String ROUTE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + ROUTE_TABLE +
            " (id INTEGER PRIMARY KEY," +
            " code TEXT," +
            " employee_id TEXT," +
            " company_id TEXT," +
            " patent TEXT," +
            " intern TEXT," +
            " deliveriesNumber INTEGER," +
            " startDateTime TEXT," +
            " places TEXT," +
            " status INTEGER," +
            " endDateTime TEXT," +
            " endDateTimeProcess TEXT," +
            " unloadingDateTime TEXT" +
            ")";

    /**
     * The array follows the CREATE order, so column positions in a SELECT given this array match
     * the table layout.
     */
    public static final String[] ROUTE_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_CODE,
            COLUMN_EMPLOYEE_ID,
            COLUMN_COMPANY_ID,
            COLUMN_PATENT,
            COLUMN_INTERN,
            COLUMN_DELIVERIES_COUNT,
            COLUMN_START_DATE,
            COLUMN_PLACES,
            COLUMN_STATUS,
            COLUMN_END_DATE,
            COLUMN_END_DATE_PROCESS,
            COLUMN_DATE_TIME_UNLOAD};
}
