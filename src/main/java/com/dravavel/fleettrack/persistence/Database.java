/*
 * Opens one SQLite database through a private SQLiteOpenHelper subclass, which creates the tables
 * on first use and drops and recreates all of them when the schema version changes. It then
 * publishes one DAO per table area in public static fields. Callers build an instance with a
 * Context and must call open() before using any DAO field or getter; until then they are all null.
 * Each open() builds a new helper and new DAOs over its writable database and overwrites what
 * earlier calls stored, so every instance shares the same static state. close() acts on the helper
 * from the latest open().
 */
package com.dravavel.fleettrack.persistence;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravavel.fleettrack.persistence.dao.AlertDAO;
import com.dravavel.fleettrack.persistence.dao.GeofenceDAO;
import com.dravavel.fleettrack.persistence.dao.JobDAO;
import com.dravavel.fleettrack.persistence.dao.JobShipmentDAO;
import com.dravavel.fleettrack.persistence.dao.JobStateDAO;
import com.dravavel.fleettrack.persistence.dao.LocationDAO;
import com.dravavel.fleettrack.persistence.dao.LogisticStateDAO;
import com.dravavel.fleettrack.persistence.dao.MessageDAO;
import com.dravavel.fleettrack.persistence.dao.NotificationDAO;
import com.dravavel.fleettrack.persistence.dao.PendingRouteDAO;
import com.dravavel.fleettrack.persistence.dao.RouteDAO;
import com.dravavel.fleettrack.persistence.dao.ShipmentDAO;
import com.dravavel.fleettrack.persistence.dao.ShipmentDetailDAO;
import com.dravavel.fleettrack.persistence.dao.ShipmentStateDAO;
import com.dravavel.fleettrack.persistence.dao.interfaces.ShipmentImageDAO;

public class Database {

	/**
	 * Schema version handed to the helper. Raising it makes onUpgrade drop and recreate every
	 * table, so all stored rows are lost. Lowering it fails when the database opens, because
	 * onDowngrade is not overridden and SQLiteOpenHelper's default throws.
	 */
	private static final int DATABASE_VERSION = 13;
	
	/**
	 * Name of the database file. Changing it opens a separate, empty database; nothing is carried
	 * over from the old file.
	 */
	public static final String DATABASE_NAME = "FleetTrack.db";
	
	/**
	 * Static and replaced on every open(), so close() always closes whichever helper was stored
	 * last, whatever instance calls it.
	 */
	private static DatabaseHelper mDbHelper;
	
	/**
	 * This and the DAO fields below are null until open() runs. They are public and also writable
	 * through the setters, so a replacement is seen by every caller until the next open()
	 * overwrites it.
	 */
	public static LocationDAO locationDAO;

	public static AlertDAO alertDAO;
	
	public static LogisticStateDAO logisticStateDao;
	
	public static RouteDAO routeDao;
	
	public static JobDAO jobDao;
	
	public static ShipmentDAO shipmentDAO;
	
	public static ShipmentDetailDAO shipmentDetailDAO;

	public static ShipmentStateDAO shipmentStateDAO;
	
	public static JobStateDAO jobStateDAO;
	
	public static JobShipmentDAO jobShipmentDAO;
	
	public static NotificationDAO notificationDAO;
	
	public static MessageDAO messageDAO;
		
	public static PendingRouteDAO pendingRouteDAO;
	
	public static GeofenceDAO mGeofenceDao;

	public static ShipmentImageDAO mShipmentImageDAO;


	/**
	 * Kept only so open() can build the helper; the constructor does no database work.
	 */
	private final Context mContext;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
        /**
         * SQLite leaves foreign keys off on each new connection, so they are switched on every
         * time a connection opens. Without this, the FOREIGN KEY clauses in onCreate would be
         * stored but not enforced. Read-only connections are skipped.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            if (!db.isReadOnly()) {
                // Enable foreign key constraints
                db.execSQL("PRAGMA foreign_keys='ON';");
            }
        }

		/**
		 * Every statement uses IF NOT EXISTS, so running it again over tables that already exist
		 * changes nothing; onUpgrade relies on this after its drops.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// No primary key here, so several rows may carry the same id.
			db.execSQL("CREATE TABLE IF NOT EXISTS FT_LOGISTIC_STATES (id INTEGER," +
                    "descripcion TEXT,job_id INTEGER,logo_url TEXT, start_time TEXT, end_time TEXT," +
                    " start_time_process TEXT, end_time_process TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS FT_ROUTE (id INTEGER PRIMARY KEY, code TEXT, employee_id TEXT, company_id TEXT, patent TEXT, intern TEXT, deliveriesNumber INTEGER, startDateTime TEXT, places TEXT, status INTEGER, endDateTime TEXT, endDateTimeProcess TEXT, unloadingDateTime TEXT)");
			// Jobs have an integer _id key and a separate text id. With foreign keys on, routeId
			// must be null or match an existing FT_ROUTE.id.
			db.execSQL("CREATE TABLE IF NOT EXISTS FT_JOB (_id INTEGER PRIMARY KEY, id TEXT, code TEXT, status INTEGER, name TEXT, description TEXT, startDate DATETIME, endDate DATETIME, orderValue INTEGER, clientName TEXT, clienttype INTEGER, orderNumber TEXT, value REAL, volumen REAL, quantity INTEGER, weight INTEGER, localidad TEXT, latitude TEXT, longitude TEXT, direccionreal TEXT, stateDateTime DATETIME, serverStatus TEXT, routeId INTEGER, comment TEXT, deliveryDays TEXT, timeWindow TEXT, timeWindow2 TEXT, telephone TEXT, comment1 TEXT, comment2 TEXT, comment3 TEXT, FOREIGN KEY (routeId) REFERENCES FT_ROUTE(id))");
			// jobId points at FT_JOB._id, the integer key, not the text id column.
			db.execSQL("CREATE TABLE IF NOT EXISTS FT_SHIPMENT (_id INTEGER PRIMARY KEY, id TEXT, jobId INTEGER, code TEXT, state INTEGER, comment TEXT, FOREIGN KEY (jobId) REFERENCES FT_JOB(_id))");
			// References FT_JOB_STATE, which is created further down. SQLite accepts a reference
			// to a missing parent table at CREATE time and checks it only when rows are written,
			// so this order works.
			db.execSQL("CREATE TABLE IF NOT EXISTS FT_SHIPMENT_STATE (_id INTEGER PRIMARY KEY, id INTEGER" +
                        ", jobStateId INTEGER" +
                        ", shipmentId INTEGER" +
                        ", shipmentCode TEXT" +
                        ", shipmentState INTEGER" +
                        ", FOREIGN KEY (jobStateId) REFERENCES FT_JOB_STATE(_id)" +
                    ")");
			// Each detail row points at FT_SHIPMENT._id through shipmentId.
			db.execSQL("CREATE TABLE IF NOT EXISTS FT_SHIPMENT_DETAIL (_id INTEGER PRIMARY KEY, id INTEGER, shipmentId INTEGER, cantidad INTEGER, cantidadEntregada INTEGER, descripcion TEXT, codigoProducto TEXT, valor TEXT, comment TEXT, FOREIGN KEY (shipmentId) REFERENCES FT_SHIPMENT(_id))");
            // Coordinates are stored as TEXT and both are NOT NULL, so an insert without them
            // fails.
            db.execSQL("CREATE TABLE IF NOT EXISTS FT_LOCATION (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "lat TEXT NOT NULL," +
                    "long TEXT NOT NULL," +
                    "speed INTEGER," +
                    "vehicle_id TEXT," +
                    "bearing TEXT," +
                    "fecha_hora TEXT," +
                    "fecha_hora_proceso TEXT" +
                    ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS FT_JOB_STATE (_id INTEGER PRIMARY KEY" +
                    ", id INTEGER" +
                    ", routeId INTEGER" +
                    ", jobId INTEGER" +
                    ", jobState INTEGER" +
                    ", observation TEXT" +
                    ", messageId INTEGER" +
                    ", dateTime TEXT" +
                    ", timeStampUpdate TEXT" +
                    ", latitude REAL" +
                    ", longitude REAL" +
                    ", serverState INTEGER" +
                    ", FOREIGN KEY (jobId) REFERENCES FT_JOB(_id)" +
                    ")");
            // Join table with no key of its own, so duplicate pairs are allowed. shipmentId
            // references FT_SHIPMENT_STATE._id, not FT_SHIPMENT.
            db.execSQL("CREATE TABLE IF NOT EXISTS FT_JOB_SHIPMENT" +
                    " (jobStateId INTEGER" +
                    ", shipmentId INTEGER" +
                    ", FOREIGN KEY (jobStateId) REFERENCES FT_JOB_STATE(_id)" +
					", FOREIGN KEY (shipmentId) REFERENCES FT_SHIPMENT_STATE(_id)" +
                    ")");
			// retries starts at 0 when an insert leaves it out. fecha_hora, latitud and longitud
			// are required.
			db.execSQL("CREATE TABLE IF NOT EXISTS FT_ALERT (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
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
					")");
            // estado defaults to 0 when an insert omits it.
            db.execSQL("CREATE TABLE IF NOT EXISTS FT_NOTIFICATION " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "fecha_hora TEXT NOT NULL," +
                    "mensaje TEXT NOT NULL," +
                    "estado INTEGER DEFAULT 0" +
                   ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS FT_MESSAGE " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "datetime TEXT NOT NULL," +
                    "message TEXT NOT NULL," +
                    "status INTEGER DEFAULT 0," +
                    "type INTEGER NOT NULL," +
                    "jobId INTEGER" +
                    ")");
            db.execSQL("CREATE TABLE IF NOT EXISTS FT_PENDING_ROUTE " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "route_id TEXT NOT NULL," +
                    "vehicle_id TEXT NOT NULL," +
                    "empleado_id TEXT NOT NULL," +
                    "latitude TEXT NOT NULL," +
                    "longitude TEXT NOT NULL" +
                    ")");
            // estado defaults to -1 when not given, unlike the 0 default used by the notification
            // and message tables.
            db.execSQL("CREATE TABLE IF NOT EXISTS FT_GEOFENCE " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    "id_geofence TEXT NOT NULL," +
                    "latitud TEXT NOT NULL," +
                    "longitud TEXT NOT NULL," +
                    "descripcion TEXT, " +
                    "radio TEXT, " +
                    "estado INTEGER DEFAULT -1," +
                    "route_id INTEGER, " +
                    "ultima_actualizacion TEXT " +
                    ")");
			db.execSQL("CREATE TABLE IF NOT EXISTS FT_SHIPMENT_IMAGE " +
					"(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
					"number TEXT," +
					"entrega_id TEXT," +
					"fecha_hora TEXT," +
					"image_path TEXT," +
					"image_uri TEXT" +
					")");


		}


		/**
		 * Ignores oldVersion and newVersion: any version change wipes every table and rebuilds the
		 * schema. onOpen runs only after this method, so foreign keys are not yet enforced here
		 * and the drop order cannot fail on references.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS FT_LOGISTIC_STATES");
			db.execSQL("DROP TABLE IF EXISTS FT_ROUTE");
			db.execSQL("DROP TABLE IF EXISTS FT_JOB");
			db.execSQL("DROP TABLE IF EXISTS FT_SHIPMENT");
			db.execSQL("DROP TABLE IF EXISTS FT_SHIPMENT_STATE");
			db.execSQL("DROP TABLE IF EXISTS FT_SHIPMENT_DETAIL");
			db.execSQL("DROP TABLE IF EXISTS FT_LOCATION");
			db.execSQL("DROP TABLE IF EXISTS FT_JOB_STATE");
            db.execSQL("DROP TABLE IF EXISTS FT_JOB_SHIPMENT");
            db.execSQL("DROP TABLE IF EXISTS FT_ALERT");
			db.execSQL("DROP TABLE IF EXISTS FT_NOTIFICATION");
            db.execSQL("DROP TABLE IF EXISTS FT_MESSAGE");
            db.execSQL("DROP TABLE IF EXISTS FT_PENDING_ROUTE");
			db.execSQL("DROP TABLE IF EXISTS FT_GEOFENCE");
			db.execSQL("DROP TABLE IF EXISTS FT_SHIPMENT_IMAGE");

			// Recreates the empty schema from the same statements used for a fresh install.
			onCreate(db);
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public Database(Context ctx) {
		this.mContext = ctx;
	}

	/**
	 * Open the fleetTrack database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public Database open() throws SQLException {
		// Builds a new helper on every call and replaces the static one.
		mDbHelper = new DatabaseHelper(mContext);
		// This call is what runs onCreate or onUpgrade, when needed, and then onOpen. If the file
		// cannot be opened for writing, it throws android.database.sqlite.SQLiteException, a
		// subclass of the declared SQLException.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Every DAO receives this same SQLiteDatabase object, so they all work on one connection
        // and see each other's uncommitted writes within a transaction.
        logisticStateDao = new LogisticStateDAO(db);
        routeDao = new RouteDAO(db);
        jobDao = new JobDAO(db);
        locationDAO = new LocationDAO(db);
        alertDAO = new AlertDAO(db);
        jobStateDAO = new JobStateDAO(db);
        jobShipmentDAO = new JobShipmentDAO(db);
		shipmentDAO = new ShipmentDAO(db);
        shipmentStateDAO = new ShipmentStateDAO(db);
        shipmentDetailDAO = new ShipmentDetailDAO(db);
        notificationDAO = new NotificationDAO(db);
        messageDAO = new MessageDAO(db);
        pendingRouteDAO = new PendingRouteDAO(db);
		mGeofenceDao = new GeofenceDAO(db);
		mShipmentImageDAO = new ShipmentImageDAO(db);
		// Returning this allows chaining, as in new Database(ctx).open().
		return this;
	}

	/**
	 * Closes the database helper.
	 */
	public void close() {
		// Requires an earlier open(); before that mDbHelper is null. Closing the helper closes the
		// connection shared by every DAO, so they must not be used again until open() is called.
		mDbHelper.close();
	}

	/**
	 * Static getters return the fields as they stand: null before open(), and whatever a setter or
	 * the last open() stored after it.
	 */
	public static LogisticStateDAO getLogisticStateDao() {
		return logisticStateDao;
	}

	/**
	 * Replaces the shared DAO for all callers; the next open() overwrites it again.
	 */
	public static void setLogisticStateDao(LogisticStateDAO logisticStateDao) {
		Database.logisticStateDao = logisticStateDao;
	}

	public static RouteDAO getRouteDao() {
		return routeDao;
	}

	public static JobDAO getJobDao() {
		return jobDao;
	}

	public static void setJobDao(JobDAO jobDao) {
		Database.jobDao = jobDao;
	}

	public static void setRouteDao(RouteDAO routeDao) {
		Database.routeDao = routeDao;
	}

	public static LocationDAO getLocationDAO() {
		return locationDAO;
	}

	public static void setLocationDAO(LocationDAO locationDAO) {
		Database.locationDAO = locationDAO;
	}

	public static AlertDAO getAlertDAO() {
		return alertDAO;
	}

	public static void setAlertDAO(AlertDAO alertDAO) {
		Database.alertDAO = alertDAO;
	}

	/**
	 * Exposes the helper stored by the latest open(), or null before any open().
	 */
	public static DatabaseHelper getmDbHelper() {
		return mDbHelper;
	}

	/**
	 * A helper set here is the one the next close() closes, until open() replaces it.
	 */
	public static void setmDbHelper(DatabaseHelper mDbHelper) {
		Database.mDbHelper = mDbHelper;
	}

	public static ShipmentDAO getShipmentDAO() {
		return shipmentDAO;
	}

	public static void setShipmentDAO(ShipmentDAO shipmentDAO) {
		Database.shipmentDAO = shipmentDAO;
	}

	public static ShipmentDetailDAO getShipmentDetailDAO() {
		return shipmentDetailDAO;
	}

	public static void setShipmentDetailDAO(
			ShipmentDetailDAO shipmentDetailDAO) {
		Database.shipmentDetailDAO = shipmentDetailDAO;
	}

	public static JobStateDAO getJobStateDAO() {
		return jobStateDAO;
	}

	public static void setJobStateDAO(JobStateDAO jobStateDAO) {
		Database.jobStateDAO = jobStateDAO;
	}

	public static ShipmentStateDAO getShipmentStateDAO() {
		return shipmentStateDAO;
	}

	public static void setShipmentStateDAO(ShipmentStateDAO shipmentStateDAO) {
		Database.shipmentStateDAO = shipmentStateDAO;
	}

	public static JobShipmentDAO getJobShipmentDAO() {
		return jobShipmentDAO;
	}

	public static void setJobShipmentDAO(JobShipmentDAO jobShipmentDAO) {
		Database.jobShipmentDAO = jobShipmentDAO;
	}

    public static NotificationDAO getNotificationDAO() {
        return notificationDAO;
    }

    public static void setNotificationDAO(NotificationDAO notificationDAO) {
        Database.notificationDAO = notificationDAO;
    }

    public static MessageDAO getMessageDAO() {
        return messageDAO;
    }

    public static void setMessageDAO(MessageDAO messageDAO) {
        Database.messageDAO = messageDAO;
    }

    public static PendingRouteDAO getPendingRouteDAO() {
        return pendingRouteDAO;
    }

    public static void setPendingRouteDAO(PendingRouteDAO pendingRouteDAO) {
        Database.pendingRouteDAO = pendingRouteDAO;
    }

	/**
	 * Getter and setter use the field's m-prefixed name as it stands.
	 */
	public static GeofenceDAO getmGeofenceDao() {
		return mGeofenceDao;
	}

	public static void setmGeofenceDao(GeofenceDAO mGeofenceDao) {
		Database.mGeofenceDao = mGeofenceDao;
	}

	/**
	 * Same static field that open() fills with a new ShipmentImageDAO over the shared database.
	 */
	public static ShipmentImageDAO getmShipmentImageDAO() {
		return mShipmentImageDAO;
	}

	public static void setmShipmentImageDAO(ShipmentImageDAO mShipmentImageDAO) {
		Database.mShipmentImageDAO = mShipmentImageDAO;
	}
}
