/*
 * Stores shipment state rows in FT_SHIPMENT_STATE, each linked to a job-state id, and deletes them
 * by shipment id. It reads them back per job state by resolving each row's first column through
 * the shipment DAO reached via Database. All SQL goes through the DbContentProvider base, bound to
 * the database given to the constructor.
 */
package com.dravavel.fleettrack.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.persistence.DbContentProvider;
import com.dravavel.fleettrack.persistence.dao.interfaces.IShipmentStateDAO;
import com.dravavel.fleettrack.persistence.schema.IShipmentStateSchema;

import java.util.ArrayList;
import java.util.List;

public class ShipmentStateDAO extends DbContentProvider implements IShipmentStateSchema, IShipmentStateDAO {

	public static String SERVER_STATUS_UP_TO_DATE = "UP_TO_DATE";
	private ContentValues mInitialValues;

	public ShipmentStateDAO(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public long insertShipmentsStateUpdate(long jobStateId, Shipments shipment) {
		long did = -1;
		// Column names are literal strings that must match the FT_SHIPMENT_STATE table. The
		// shipment's getId and get_id go to different columns, id and shipmentId.
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", shipment.getId());
		initialValues.put("shipmentCode", shipment.getcodigoremito());
		initialValues.put("shipmentState", shipment.getEstado());
		initialValues.put("shipmentId", shipment.get_id());
		initialValues.put("jobStateId", jobStateId);
		// No try block here, so any exception from the insert reaches the caller; otherwise the
		// base class result is returned unchanged.
		did = super.insert("FT_SHIPMENT_STATE", initialValues);
		Log.d("DBinsert ShipmentJob","correct " + shipment.get_id());
		return did;
	}

	@Override
	protected Shipments cursorToEntity(Cursor cursor) {
		return null;
	}

	@Override
	public int deleteShipmentStatesByShipmentId(long shipmentId) {
		int response = -1;
		try {
			// The id is put into the where clause as a quoted text literal. Any exception is
			// turned into the -1 return.
			response = super.delete("FT_SHIPMENT_STATE", "shipmentId = '"
					+ shipmentId + "'", null);
		} catch (Exception e) {
			response = -1;
		}
		return response;
	}

	@Override
	public List<Shipments> getShipmentIdForJobState(long jobStateId) {
		Cursor cursor = null;
		List<Shipments> shipments = null;
		try {
			// SELECT * makes the column order of the table decide what cursor.getLong(0) reads
			// below.
			cursor = super.rawQuery("SELECT * FROM FT_SHIPMENT_STATE WHERE jobStateId = '" + jobStateId + "'" , null);
				shipments = new ArrayList<Shipments>();

			// When no row matches, the loop is skipped and an empty list is returned, not null.
			if ( cursor.moveToFirst() ) {
				do {
					// Each row costs one extra lookup through Database.getShipmentDAO(), using the
					// row's first column as the shipment id.
					Shipments shipment = Database.getShipmentDAO().getShipmentById(cursor.getLong(0));
					shipments.add( shipment );
				} while ( cursor.moveToNext() );
			}
				cursor.close();

		} catch ( Exception e ) {
			Log.d("ShipmentIdForJobState", e.getMessage());
			// Callers must tell null (a query failure) from an empty list (no rows).
			return null;
		}
		return  shipments ;
	}

	private void setContentValue(Job job) {
		// The job argument is not read; this only replaces mInitialValues with a new empty
		// ContentValues.
		mInitialValues = new ContentValues();
	}

	private ContentValues getContentValue() {
		return mInitialValues;
	}

}
