/*
 * Stores delivery jobs as rows of the FT_JOB table, keyed by route, and keeps each job's shipments
 * in step by calling the shipment DAO that Database hands out. insertJob writes the row and then
 * inserts the job's shipments under the new local row id. The readers rebuild Job objects from
 * cursor columns and load each job's shipments by its local _id and its id. updateJob writes the
 * shipments first and then the job row. Most readers and updaters catch any exception and return
 * null or -1 instead of throwing.
 */
package com.dravavel.fleettrack.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.JobLocation;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.persistence.DbContentProvider;
import com.dravavel.fleettrack.persistence.dao.interfaces.IJobDAO;
import com.dravavel.fleettrack.persistence.schema.IJobSchema;

import java.util.ArrayList;
import java.util.List;

public class JobDAO extends DbContentProvider implements IJobSchema, IJobDAO {
	private ContentValues mInitialValues;

	/**
	 * insertJob stores UP_TO_DATE in serverStatus and updateJob stores OUT_OF_DATE; updateJobState
	 * leaves that column as it is.
	 */
	public static String SERVER_STATUS_OUT_OF_DATE = "OUT_OF_DATE";
	public static String SERVER_STATUS_UP_TO_DATE = "UP_TO_DATE";

	public JobDAO(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * Builds the row from the job's getters and leaves _id unset, so the insert assigns it and
	 * returns it as rowId. The shipments are written only after a positive rowId, using that new
	 * id as their parent key. Exceptions from the insert or from the shipment DAO are not caught
	 * here.
	 */
	@Override
	public void insertJob(Job job, long routeId) {
		ContentValues values = new ContentValues();
		
		
		values.put("id", job.getId());
		values.put("code", job.getCode());
		values.put("status", job.getState());
		values.put("name", job.getName());
		values.put("description", job.getDescription());
		values.put("startDate", job.getStartDate());
		values.put("endDate", job.getEndDate());
		values.put("orderValue", job.getOrder());
		values.put("clientName", job.getClientName());
		values.put("clienttype", job.getClienttype());
		values.put("orderNumber", job.getOrderNumber());
		values.put("value", job.getValue());
		values.put("volumen", job.getVolumen());
		values.put("quantity", job.getQuantity());
		values.put("weight", job.getWeight());
		values.put("comment", job.getComentario());
		values.put("comment1", job.getComentario1());
		values.put("comment2", job.getComentario2());
		values.put("comment3", job.getComentario3());
		values.put("deliveryDays", job.getDiasDeEntrega());
		values.put("timeWindow", job.getVentanaHoraria());
		values.put("timeWindow2", job.getVentanaHoraria2());
		values.put("telephone", job.getTelefono());
		// Falls back to the plain address when no real address is set, so direccionreal is never
		// left out of the insert.
		if(job.getdireccionreal()!=null)
			values.put("direccionreal",job.getdireccionreal());
		else
			values.put("direccionreal", job.getAddress());
			// The else covers only the line above, so localidad is put on both branches.
			values.put("localidad", job.getlocalidad());
		
			// With no location, latitude and longitude are left out of this insert.
			if(job.getLocation()!= null){
			values.put("latitude", job.getLocation().getLatitude());
			values.put("longitude", job.getLocation().getLongitude());
		}

		values.put("routeId", routeId);
		// The state timestamp starts out equal to the job's start date; updateJob and
		// updateJobState overwrite it later.
		values.put("stateDateTime", job.getStartDate());
		values.put("serverStatus", JobDAO.SERVER_STATUS_UP_TO_DATE);
		long rowId = this.insert("FT_JOB", values);

		// Shipments are skipped when the insert reports no positive row id. If set_id did not run
		// first, they would be linked to a stale key.
		if (rowId > 0) {
			// Guardamos la primary key de Database
			job.set_id(rowId);

			// Insertamos los Shipments asociados con la Parada
			if (job.getremitos() != null && job.getremitos().size() > 0) {
				for (Shipments shipment : job.getremitos())
					Database.getShipmentDAO().insertShipments(shipment, job.get_id());
			}
		}
	}

	/**
	 * Reads every status 0 row of the route in orderValue order, attaches shipments to each one
	 * and returns the first. It returns null when none match or when anything throws. Status 0 is
	 * what fetchNotPendingJobs leaves out, so these are the pending jobs.
	 */
	@Override
	public Job getFirstPendingJobByRouteId(long routeId) {
		try {

			Cursor cursor = this.rawQuery("SELECT * FROM FT_JOB WHERE routeId = '" + routeId + "' AND "
					+ "status=0 ORDER BY orderValue", null);
			List<Job> jobs = new ArrayList<Job>();
			if (cursor.moveToFirst()) {
				// loop till end and fill the list returned
				do {
					Job job = new Job();
					// Columns are read by position, so this depends on FT_JOB's column order. 0 is
					// _id, 1 is id, 3 is status, 8 is orderValue, 16 is localidad, 17 and 18 are
					// the coordinates, 19 is direccionreal, 20 is stateDateTime, and 24 to 30 run
					// from delivery days to comment3. Positions 21 to 23 are not read here.
					job.set_id(cursor.getLong(0));
					job.setId(cursor.getLong(1));
					job.setCode(cursor.getString(2));
					job.setState(cursor.getInt(3));
					job.setName(cursor.getString(4));
					job.setDescription(cursor.getString(5));
					job.setStartDate(cursor.getString(6));
					job.setEndDate(cursor.getString(7));
					job.setOrder(cursor.getInt(8));
					job.setClientName(cursor.getString(9));
					job.setclienttype(cursor.getString(10));
					job.setOrderNumber(cursor.getString(11));
					job.setValue(cursor.getFloat(12));
					job.setVolumen(cursor.getFloat(13));
					job.setQuantity(cursor.getInt(14));
					job.setWeight(cursor.getFloat(15));
					job.setlocalidad(cursor.getString(16));
					// The coordinates are read as text and parsed only when both are non-empty. A
					// non-numeric value makes Double.valueOf throw, and the outer catch then
					// returns null for the whole call.
					if(!StringHelper.isEmpty(cursor.getString(17)) && !StringHelper.isEmpty(cursor.getString(18))){
						JobLocation jobLocation = new JobLocation();
						jobLocation.setLatitude(Double.valueOf(cursor.getString(17)));
						jobLocation.setLongitude(Double.valueOf(cursor.getString(18)));
	
						job.setLocation(jobLocation);
					}
					job.setdireccionreal(cursor.getString(19));
					job.setStateDateTime(cursor.getString(20));
					job.setDiasDeEntrega(cursor.getString(24));
					job.setVentanaHoraria(cursor.getString(25));
					job.setVentanaHoraria2(cursor.getString(26));
					job.setTelefono(cursor.getString(27));
					job.setComentario1(cursor.getString(28));
					job.setComentario2(cursor.getString(29));
					job.setComentario3(cursor.getString(30));
					
					// Shipments are looked up with both the local _id and the id, for every
					// matching row.
					List<Shipments> _remitos = Database.getShipmentDAO().getShipmentsForJob(job.get_id(), job.getId());

					job.setremitos(_remitos);

					jobs.add(job);
				} while (cursor.moveToNext());
			}
			cursor.close();
			// An empty result gives null rather than an empty Job.
			if (jobs.size() == 0) {
				return null;
			} else {
				return jobs.get(0);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns all jobs of the route with their shipments, or an empty list when none match, in the
	 * order SQLite returns them since there is no ORDER BY. Any exception gives null. Unlike the
	 * other positional readers, it also reads column 23 into the main comment.
	 */
	@Override
	public List<Job> getJobsByRouteId(long routeId) {
		try {
			Cursor cursor = this.rawQuery("SELECT * FROM FT_JOB WHERE routeId = '" + routeId
					+ "'", null);

			List<Job> jobs = new ArrayList<Job>();
			if (cursor.moveToFirst()) {
				// loop till end and fill the list returned
				do {
					Job job = new Job();
					
					job.set_id(cursor.getLong(0));
					job.setId(cursor.getLong(1));
					job.setCode(cursor.getString(2));
					job.setState(cursor.getInt(3));
					job.setName(cursor.getString(4));
					job.setDescription(cursor.getString(5));
					job.setStartDate(cursor.getString(6));
					job.setEndDate(cursor.getString(7));
					job.setOrder(cursor.getInt(8));
					job.setClientName(cursor.getString(9));
					job.setclienttype(cursor.getString(10));
					job.setOrderNumber(cursor.getString(11));
					job.setValue(cursor.getFloat(12));
					job.setVolumen(cursor.getFloat(13));
					job.setQuantity(cursor.getInt(14));
					job.setWeight(cursor.getFloat(15));
					job.setlocalidad(cursor.getString(16));
					if(!StringHelper.isEmpty(cursor.getString(17)) && !StringHelper.isEmpty(cursor.getString(18))){
						JobLocation jobLocation = new JobLocation();
						jobLocation.setLatitude(Double.valueOf(cursor.getString(17)));
						jobLocation.setLongitude(Double.valueOf(cursor.getString(18)));
	
						job.setLocation(jobLocation);
						}
					job.setdireccionreal(cursor.getString(19));
					job.setStateDateTime(cursor.getString(20));

					List<Shipments> _remitos = Database.getShipmentDAO().getShipmentsForJob(job.get_id(), job.getId());

					job.setremitos(_remitos);
					
					job.setComentario(cursor.getString(23));
					job.setDiasDeEntrega(cursor.getString(24));
					job.setVentanaHoraria(cursor.getString(25));
					job.setVentanaHoraria2(cursor.getString(26));
					job.setTelefono(cursor.getString(27));
					job.setComentario1(cursor.getString(28));
					job.setComentario2(cursor.getString(29));
					job.setComentario3(cursor.getString(30));
					
					jobs.add(job);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return jobs;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Counts the route's jobs whose status is not 0 by turning each row into a Job through
	 * cursorToEntity and returning the list size. A null cursor counts as 0. Exceptions are not
	 * caught here.
	 */
	public int fetchNotPendingJobs(long routeId){	
		List<Job> job = new ArrayList<Job>();
		String where = "routeId=" + routeId + " AND status <> 0";
		// JOB_COLUMNS comes from IJobSchema and limits the projection, which is why cursorToEntity
		// looks columns up by name.
		Cursor cursor = this.query("FT_JOB", JOB_COLUMNS, where, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				job.add(cursorToEntity(cursor));
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		return job.size();
	}

	/**
	 * Removes every job row of the route and returns the count given by delete, or -1 on an
	 * exception. The shipment rows are not touched here.
	 */
	@Override
	public int deleteJobsByRouteId(long routeId) {	
		try{
				return delete("FT_JOB", "routeId = '" + routeId + "'", null);
		} catch(Exception e){
			return -1;
		}
	}

	/**
	 * Matches on the id column, not the local _id. With no match it returns a new empty Job, not
	 * null. With several matches, each row overwrites the same object, so the last row's values
	 * win. Any exception gives null.
	 */
	@Override
	public Job getJobById(long id){
		try {
			Cursor cursor = this.rawQuery("SELECT * FROM FT_JOB WHERE id = '" + id + "'", null);
			Job job = new Job();
			if (cursor.moveToFirst()) {
				do {
					job.set_id(cursor.getLong(0));
					job.setId(cursor.getLong(1));
					job.setCode(cursor.getString(2));
					job.setState(cursor.getInt(3));
					job.setName(cursor.getString(4));
					job.setDescription(cursor.getString(5));
					job.setStartDate(cursor.getString(6));
					job.setEndDate(cursor.getString(7));
					job.setOrder(cursor.getInt(8));
					job.setClientName(cursor.getString(9));
					job.setclienttype(cursor.getString(10));
					job.setOrderNumber(cursor.getString(11));
					job.setValue(cursor.getFloat(12));
					job.setVolumen(cursor.getFloat(13));
					job.setQuantity(cursor.getInt(14));
					job.setWeight(cursor.getFloat(15));
					job.setlocalidad(cursor.getString(16));
					if(!StringHelper.isEmpty(cursor.getString(17)) && !StringHelper.isEmpty(cursor.getString(18))){
						JobLocation jobLocation = new JobLocation();
						jobLocation.setLatitude(Double.valueOf(cursor.getString(17)));
						jobLocation.setLongitude(Double.valueOf(cursor.getString(18)));
	
						job.setLocation(jobLocation);
						}
					job.setdireccionreal(cursor.getString(19));
					job.setStateDateTime(cursor.getString(20));
					job.setDiasDeEntrega(cursor.getString(24));
					job.setVentanaHoraria(cursor.getString(25));
					job.setVentanaHoraria2(cursor.getString(26));
					job.setTelefono(cursor.getString(27));
					job.setComentario1(cursor.getString(28));
					job.setComentario2(cursor.getString(29));
					job.setComentario3(cursor.getString(30));
					
					List<Shipments> _remitos = Database.getShipmentDAO().getShipmentsForJob(job.get_id(), job.getId());
	
					job.setremitos(_remitos);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return job;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Same as getJobById but matches the local primary key _id. A miss still returns an empty Job.
	 */
	@Override
	public Job getJobBy_Id(long  _id){
		
		try {
			Cursor cursor = this.rawQuery("SELECT * FROM FT_JOB WHERE _id = '" + _id + "'", null);
			Job job = new Job();
			if (cursor.moveToFirst()) {
				do {
					job.set_id(cursor.getLong(0));
					job.setId(cursor.getLong(1));
					job.setCode(cursor.getString(2));
					job.setState(cursor.getInt(3));
					job.setName(cursor.getString(4));
					job.setDescription(cursor.getString(5));
					job.setStartDate(cursor.getString(6));
					job.setEndDate(cursor.getString(7));
					job.setOrder(cursor.getInt(8));
					job.setClientName(cursor.getString(9));
					job.setclienttype(cursor.getString(10));
					job.setOrderNumber(cursor.getString(11));
					job.setValue(cursor.getFloat(12));
					job.setVolumen(cursor.getFloat(13));
					job.setQuantity(cursor.getInt(14));
					job.setWeight(cursor.getFloat(15));
					job.setlocalidad(cursor.getString(16));
					if(!StringHelper.isEmpty(cursor.getString(17)) && !StringHelper.isEmpty(cursor.getString(18))){
						JobLocation jobLocation = new JobLocation();
						jobLocation.setLatitude(Double.valueOf(cursor.getString(17)));
						jobLocation.setLongitude(Double.valueOf(cursor.getString(18)));
	
						job.setLocation(jobLocation);
						}
					job.setdireccionreal(cursor.getString(19));
					job.setStateDateTime(cursor.getString(20));
					job.setDiasDeEntrega(cursor.getString(24));
					job.setVentanaHoraria(cursor.getString(25));
					job.setVentanaHoraria2(cursor.getString(26));
					job.setTelefono(cursor.getString(27));
					job.setComentario1(cursor.getString(28));
					job.setComentario2(cursor.getString(29));
					job.setComentario3(cursor.getString(30));
					
					List<Shipments> _remitos = Database.getShipmentDAO().getShipmentsForJob(job.get_id(), job.getId());
	
					job.setremitos(_remitos);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return job;
		} catch (Exception e) {
			return null;
		}
		
	}

	/**
	 * Writes the shipments first, from currShipments or, when that is null, from the job's own
	 * list. It then updates the job row only if the last shipment update did not return -1 or the
	 * job has no shipments. For example, with two shipments returning 1 and then -1, the job row
	 * stays unchanged and -1 is returned. With an empty currShipments and a job holding shipments,
	 * no update runs and the result is -1.
	 */
	public int updateJob(Job job, List<Shipments> currShipments) {
		try {
			// This holds only the result of the most recent update, so earlier shipment results
			// are overwritten.
			long updatedRows = -1;

			ContentValues values = new ContentValues();
			values.put("status", job.getState());
			values.put("serverStatus", JobDAO.SERVER_STATUS_OUT_OF_DATE);
			values.put("stateDateTime", String.valueOf(job.getStateDateTime()));

			// Actualizamos los estados de los Shipments asociados
			if (currShipments == null) {
				// If the job's shipment list is null, this throws, and the catch turns it into -1.
				for (Shipments shipment : job.getremitos())
					updatedRows = Database.getShipmentDAO().updateShipments(shipment, job.get_id());
			} else {
				for (Shipments shipment : currShipments)
					updatedRows = Database.getShipmentDAO().updateShipments(shipment, job.get_id());
			}
			if (updatedRows != -1 || job.getremitos().size() == 0) {
				// The returned count is the job row update's, so it replaces the shipment result.
				updatedRows = update("FT_JOB", values, "_id = '" + job.get_id() + "'", null);
			}

			return (int) updatedRows;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Changes only status and stateDateTime of the row with the job's _id and returns the affected
	 * row count, or -1 on an exception. serverStatus and the shipments are left as they are.
	 */
	@Override
	public int updateJobState(Job job) {
		try {
			ContentValues values = new ContentValues();
			values.put("status", job.getState());
			values.put("stateDateTime", job.getStateDateTime());
			return update("FT_JOB", values, "_id = '" + job.get_id() + "'", null);
		} catch (Exception e) {

			return -1;
		}
	}


	/**
	 * Maps columns by name and skips any column the cursor lacks, so it works with partial
	 * projections. It sets fields directly and never sets _id, localidad, location, stateDateTime,
	 * the main comment or the shipments. A null cursor gives an empty Job.
	 */
	@Override
	protected Job cursorToEntity(Cursor cursor) {
		Job job = new Job();
		
		if(cursor != null){
		if(cursor.getColumnIndex("id")!= -1)
			job.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
		if(cursor.getColumnIndex("routeId")!= -1)
			job.routeId = cursor.getString(cursor.getColumnIndexOrThrow("routeId"));
		if(cursor.getColumnIndex("status")!= -1)
			job.state = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		if(cursor.getColumnIndex("code")!= -1)
			job.code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
		if(cursor.getColumnIndex("quantity")!= -1)
			job.quantity = cursor.getInt(cursor.getColumnIndexOrThrow("quantity"));
		if(cursor.getColumnIndex("value") != -1)
			job.value = cursor.getFloat(cursor.getColumnIndexOrThrow("value"));
		if(cursor.getColumnIndex("volumen")!= -1)
			job.volumen = cursor.getFloat(cursor.getColumnIndexOrThrow("volumen"));
		if(cursor.getColumnIndex("weight")!= -1)
			job.weight = cursor.getFloat(cursor.getColumnIndexOrThrow("weight"));
		if(cursor.getColumnIndex("clienttype")!= -1)
			job.clienttype = cursor.getString(cursor.getColumnIndexOrThrow("clienttype"));
		if(cursor.getColumnIndex("direccionreal")!= -1)
			job.direccionreal = cursor.getString(cursor.getColumnIndexOrThrow("direccionreal"));
		if(cursor.getColumnIndex("clientName")!= -1)
			job.clientName = cursor.getString(cursor.getColumnIndexOrThrow("clientName"));
		if(cursor.getColumnIndex("description")!= -1)
			job.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		if(cursor.getColumnIndex("endDate")!= -1)
			job.endDate = cursor.getString(cursor.getColumnIndexOrThrow("endDate"));
		if(cursor.getColumnIndex("name")!= -1)
			job.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		if(cursor.getColumnIndex("orderValue")!= -1)
			job.order = cursor.getInt(cursor.getColumnIndexOrThrow("orderValue"));
		if(cursor.getColumnIndex("orderNumber")!= -1)
			job.orderNumber = cursor.getString(cursor.getColumnIndexOrThrow("orderNumber"));
		if(cursor.getColumnIndex("startDate")!= -1)
			job.startDate = cursor.getString(cursor.getColumnIndexOrThrow("startDate"));
		if(cursor.getColumnIndex("deliveryDays")!= -1)
			job.diasDeEntrega = cursor.getString(cursor.getColumnIndexOrThrow("deliveryDays"));
		if(cursor.getColumnIndex("timeWindow")!= -1)
			job.ventanaHoraria = cursor.getString(cursor.getColumnIndexOrThrow("timeWindow"));
		if(cursor.getColumnIndex("timeWindow2")!= -1)
			job.ventanaHoraria2 = cursor.getString(cursor.getColumnIndexOrThrow("timeWindow2"));
		if(cursor.getColumnIndex("telephone")!= -1)
			job.telefono = cursor.getString(cursor.getColumnIndexOrThrow("telephone"));
		if(cursor.getColumnIndex("comment1")!= -1)
			job.comentario1 = cursor.getString(cursor.getColumnIndexOrThrow("comment1"));
		if(cursor.getColumnIndex("comment2")!= -1)
			job.comentario2 = cursor.getString(cursor.getColumnIndexOrThrow("comment2"));
		if(cursor.getColumnIndex("comment3")!= -1)
			job.comentario3 = cursor.getString(cursor.getColumnIndexOrThrow("comment3"));
		}
		return job;
	}

	/**
	 * Replaces mInitialValues with an empty ContentValues; the job argument is not read.
	 */
	private void setContentValue(Job job) {
		mInitialValues = new ContentValues();
	}

	private ContentValues getContentValue() {
		return mInitialValues;
	}


}
