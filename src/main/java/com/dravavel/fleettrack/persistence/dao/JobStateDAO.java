/*
 * Persists job state records in the FT_JOB_STATE table and reads them back together with their
 * shipments. Inserting a state writes its row first, then passes the new row id to the
 * shipment-state DAO from Database for each shipment, so those shipment rows depend on that id.
 * The read methods rebuild JobState objects by fixed column position, resolve the related job
 * through the job DAO and attach shipments. The serverState column decides which rows count as
 * pending, and setSaved rewrites it from the entity's saveState flag. The read and delete paths
 * turn any exception into a null or -1 result.
 */
package com.dravavel.fleettrack.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.JobState;
import com.dravavel.fleettrack.model.entity.PendingJob;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.persistence.DbContentProvider;
import com.dravavel.fleettrack.persistence.dao.interfaces.IJobStateDAO;
import com.dravavel.fleettrack.persistence.schema.IJobStateSchema;

import java.util.ArrayList;
import java.util.List;

public class JobStateDAO extends DbContentProvider implements
		IJobStateSchema, IJobStateDAO {

	// Value of all inserted values.
	private ContentValues mInitialValues;

	public JobStateDAO(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public long insertJobState(JobState state) {
		ContentValues newJobStateValues =
				new ContentValues();

		newJobStateValues.put("jobId", state.getJob_id());
		newJobStateValues.put("jobState", state.getJobStatus());
		newJobStateValues.put("observation", state.getobservacion());

		newJobStateValues.put("messageId", state.getMessageId());
		newJobStateValues.put("dateTime", state.getdateTime());
		newJobStateValues.put("timeStampUpdate", state.getdateTimeTimeStapupdate());
		newJobStateValues.put("longitude", state.getLongitude());
		newJobStateValues.put("latitude", state.getLatitude());
		newJobStateValues.put("serverState", state.getsaveState());

		// The row id returned here is the link for every shipment written below, so the job state
		// row must be inserted before its shipments.
		long id = super.insert("FT_JOB_STATE", newJobStateValues);
		for (Shipments shipment : state.getremitos()) {
			Database.getShipmentStateDAO().insertShipmentsStateUpdate(id, shipment);
		}

		Log.d("DBinsert JobState","correct " + state.getJobStateId());
		return id;
	}

	@Override
	public int deleteJobStatesByJobId(long job_id) {
		// Returns the number of deleted rows, or -1 if the delete throws for any reason.
		try {
			String where = "jobId = " + job_id;
			return super.delete("FT_JOB_STATE", where, null);
		} catch (Exception e) {
			return -1;
		}
	}

	//get all Pending
	@Override
	public PendingJob getAllPendingJobs()
	{

		Cursor c = null;
		try {
			// Only rows whose serverState is 0 are selected, which are the states not yet marked
			// saved. An empty result still yields a PendingJob with an empty list rather than
			// null.
			String selectQuery = "SELECT * FROM FT_JOB_STATE WHERE serverState = '0'";
			c = super.rawQuery(selectQuery, null);
			List<JobState> jobdStates = new ArrayList<JobState>();
			PendingJob pendingJob = new PendingJob();

			if (c.moveToFirst()) {
				do {
					JobState jobState = new JobState();
					// Columns are read by position, so this mapping depends on the table's column
					// order. Positions 1 and 2 are never read.
					jobState.setJobStateId(c.getLong(0));
					jobState.setJob_id(c.getLong(3));
					// If the job lookup yields null, the resulting exception is caught below, and
					// the whole call returns null instead of a partial list.
					jobState.setJobId(Database.getJobDao().getJobBy_Id(jobState.getJob_id()).getId());
					jobState.setJobStatus(c.getInt(4));
					jobState.setobservacion(c.getString(5));
					jobState.setMessageId(c.getInt(6));
					jobState.setdateTime(c.getString(7));
					jobState.setdateTimeTimeStapupdate(c.getString(8));
					jobState.setLatitude(c.getDouble(9));
					jobState.setLongitude(c.getDouble(10));

					// Pending states take the shipments of their job here, whereas
					// getJobStateByJob loads the shipments linked to the state row through the
					// shipment-state DAO.
					jobState.setremitos(Database.getShipmentDAO().getShipmentsForJob(jobState.getJob_id(), jobState.getJobId()));

					jobState.setsaveState(c.getInt(11) == 1);

					// adding to job state list
					jobdStates.add(jobState);
				} while (c.moveToNext());
			}

			pendingJob.setJobStates(jobdStates);

			c.close();
			return pendingJob;
		} catch (Exception e) {
			// On any failure the cursor is closed if it was opened, and the caller receives null.
			if (c != null)
				c.close();
			return null;
		}
	}


	//get the last job state by job Id
	@Override
	public JobState getJobStateByJob(long job_id)
	{
		Cursor c = null;
		try {
			String selectQuery = "SELECT * FROM FT_JOB_STATE WHERE jobId = '" + job_id + "'";
			c = super.rawQuery(selectQuery, null);
            JobState  jobState= null;

			// Every matching row is mapped, but each one replaces the previous object, so the
			// result is the last row the cursor returns. With no rows it stays null.
			if (c.moveToFirst()) {
				do {
                    jobState =new JobState();
					jobState.setJobStateId(c.getLong(0));
					jobState.setJob_id(c.getLong(3));
					jobState.setJobId(Database.getJobDao().getJobBy_Id(jobState.getJob_id()).getId());
					jobState.setJobStatus(c.getInt(4));
					jobState.setobservacion(c.getString(5));
					jobState.setMessageId(c.getInt(6));
					jobState.setdateTime(c.getString(7));
					jobState.setdateTimeTimeStapupdate(c.getString(8));
					jobState.setLatitude(c.getDouble(9));
					jobState.setLongitude(c.getDouble(10));
					jobState.setsaveState(c.getInt(11) == 1);

					//Cargo todos los remitos para este estado del Servicio
					jobState.setremitos(Database.getShipmentStateDAO().getShipmentIdForJobState(jobState.getJobStateId()));

				} while (c.moveToNext());
			}
			c.close();
			return jobState;
		} catch (Exception e) {
			if (c != null)
				c.close();
			return null;
		}
	}

	// Metodo para actualizar el estado de envio al servidor del estado del servicio
	@Override
	public long setSaved(JobState jobState) {

		// The saveState flag is written to serverState for the row whose _id matches, and the
		// count of updated rows is returned.
		ContentValues jobSavedValues =new ContentValues();
		jobSavedValues.put("serverState", jobState.getsaveState());
		String where = "_id = '" + jobState.getJobStateId()+ "'";

		return super.update("FT_JOB_STATE", jobSavedValues, where, null);
	}

	private void setContentValue(Job job) {
		mInitialValues = new ContentValues();
	}

	private ContentValues getContentValue() {
		return this.mInitialValues;
	}

	@Override
	protected Job cursorToEntity(Cursor cursor) {
		return null;
	}

}
