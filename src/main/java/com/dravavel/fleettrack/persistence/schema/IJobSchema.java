/*
 * Keeps the job table's name, column names, CREATE statement and column array together. Each job
 * row links to a route through routeId, and the shipment and job-state tables point back at this
 * table's _id. The CREATE text takes FT_ROUTE from IRouteSchema, so both stay in step.
 */
package com.dravavel.fleettrack.persistence.schema;

/**
 * Extending ISchema brings in its type suffixes, though the CREATE text below spells out its
 * types.
 */
public interface IJobSchema extends ISchema {

    public static final String JOB_TABLE = "FT_JOB";

    public static final String COLUMN_STATUS = "status";
    /**
     * _id is the INTEGER primary key that other tables reference, while id is a separate TEXT
     * value, so the two are not interchangeable in joins.
     */
    public static final String COLUMN__ID = "_id";
    public static final String COLUMN_QUANTITY = "quantity";
    public static final String COLUMN_VOLUME = "volumen";
    public static final String COLUMN_WEIGHT = "weight";
    public static final String COLUMN_CLIENT_TYPE = "clienttype";
    public static final String COLUMN_REAL_ADDRESS = "direccionreal";
    /**
     * This is the column named in the foreign key to FT_ROUTE(id) below.
     */
    public static final String COLUMN_ROUTE_ID = "routeId";
    public static final String COLUMN_CLIENT_NAME = "clientName";
    /**
     * IRouteSchema also has a COLUMN_ID; a class that implements both interfaces has to qualify
     * the name, since an unqualified reference is ambiguous and won't compile.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_END_DATE = "endDate";
    public static final String COLUMN_ORDER = "orderValue";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_START_DATE = "startDate";
    public static final String COLUMN_LOCATION = "localidad";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_STATE_DATE_TIME = "stateDateTime";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_SERVER_STATUS = "serverStatus";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_DELIVERY_DAYS = "deliveryDays";
    public static final String COLUMN_TIME_WINDOW = "timeWindow";
    public static final String COLUMN_TIME_WINDOW2 = "timeWindow2";
    public static final String COLUMN_TELEPHONE = "telephone";
    public static final String COLUMN_ORDER_NUMBER = "orderNumber";
    public static final String COLUMN_COMMENT1 = "comment1";
    public static final String COLUMN_COMMENT2 = "comment2";
    public static final String COLUMN_COMMENT3 = "comment3";


    /**
     * The literal names must match the COLUMN_ constants above. Dates use the DATETIME type name
     * while coordinates are TEXT, so comparisons on latitude and longitude are textual, not
     * numeric. value and volumen are REAL and weight is INTEGER.
     */
    public static final String JOB_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + JOB_TABLE +
            " (_id INTEGER PRIMARY KEY," +
            " id TEXT," +
            " code TEXT," +
            " status INTEGER," +
            " name TEXT," +
            " description TEXT," +
            " startDate DATETIME," +
            " endDate DATETIME," +
            " orderValue INTEGER," +
            " clientName TEXT," +
            " clienttype INTEGER," +
            " orderNumber TEXT," +
            " value REAL," +
            " volumen REAL," +
            " quantity INTEGER," +
            " weight INTEGER," +
            " localidad TEXT," +
            " latitude TEXT," +
            " longitude TEXT," +
            " direccionreal TEXT," +
            " stateDateTime DATETIME," +
            " serverStatus TEXT," +
            " routeId INTEGER," +
            " comment TEXT," +
            " deliveryDays TEXT," +
            " timeWindow TEXT," +
            " timeWindow2 TEXT," +
            " telephone TEXT," +
            " comment1 TEXT," +
            " comment2 TEXT," +
            " comment3 TEXT," +
            " FOREIGN KEY (routeId) REFERENCES " + IRouteSchema.ROUTE_TABLE + "(id)" +
            ")";

    /**
     * This order differs from the CREATE order (routeId comes third here), and a SELECT given this
     * array returns columns in the array's order.
     */
    public static final String[] JOB_COLUMNS = new String[]{
            COLUMN__ID,
            COLUMN_ID,
            COLUMN_ROUTE_ID,
            COLUMN_STATUS,
            COLUMN_QUANTITY,
            COLUMN_VALUE,
            COLUMN_VOLUME,
            COLUMN_WEIGHT,
            COLUMN_CLIENT_TYPE,
            COLUMN_REAL_ADDRESS,
            COLUMN_CLIENT_NAME,
            COLUMN_CODE,
            COLUMN_DESCRIPTION,
            COLUMN_END_DATE,
            COLUMN_NAME,
            COLUMN_ORDER,
            COLUMN_ORDER_NUMBER,
            COLUMN_START_DATE,
            COLUMN_STATE_DATE_TIME,
            COLUMN_LOCATION,
            COLUMN_LATITUDE,
            COLUMN_LONGITUDE,
            COLUMN_SERVER_STATUS,
            COLUMN_COMMENT,
            COLUMN_DELIVERY_DAYS,
            COLUMN_TIME_WINDOW,
            COLUMN_TIME_WINDOW2,
            COLUMN_TELEPHONE,
            COLUMN_COMMENT1,
            COLUMN_COMMENT2,
            COLUMN_COMMENT3};

}
