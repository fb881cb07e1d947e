/*
 * Records links between a job state and a shipment as single rows in the FT_JOB_SHIPMENT table,
 * using the insert helper inherited from DbContentProvider. It maps nothing back from cursors.
 */
package com.dravavel.fleettrack.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.persistence.DbContentProvider;
import com.dravavel.fleettrack.persistence.dao.interfaces.IJobShipmentDAO;
import com.dravavel.fleettrack.persistence.schema.IJobShipmentSchema;

public class JobShipmentDAO extends DbContentProvider implements IJobShipmentSchema, IJobShipmentDAO {
	private ContentValues mInitialValues;

	public static String SERVER_STATUS_OUT_OF_DATE = "OUT_OF_DATE";
	public static String SERVER_STATUS_UP_TO_DATE = "UP_TO_DATE";

	public JobShipmentDAO(SQLiteDatabase db) {
		super(db);
	}



		/**
		 * Stores one (jobStateId, shipmentId) pair and returns the value from insert. The debug
		 * log is written after every call, whatever that value is.
		 */
		@Override
		public long insertJobShipmentsStateMap(long jobStateId, long shipmentId) {
			ContentValues values = new ContentValues();

			values.put("jobStateId", jobStateId);
			values.put("shipmentId", shipmentId);

			long returnval = insert("FT_JOB_SHIPMENT", values);
			Log.d("DBinsert JobShipmentMap", "correct " + jobStateId);
			return returnval;

		}


	private void setContentValue(Job job) {
		mInitialValues = new ContentValues();
	}

	private ContentValues getContentValue() {
		return mInitialValues;
	}

	/**
	 * Always returns null, since no columns are mapped into a Job.
	 */
	@Override
	protected Job cursorToEntity(Cursor cursor) {
		return null;
	}

}
