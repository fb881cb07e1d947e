/*
 * Stores and reads alert rows in the FT_ALERT table. Inserts go through setContentValue, which
 * fills the shared mInitialValues field, followed by getContentValue, so the two must run in that
 * order inside addAlert. Each read query walks its cursor and turns every row into an Alerta with
 * cursorToEntity. An alert counts as not processed while fecha_hora_proceso is NULL, and
 * updateAlert is the call that writes that timestamp along with the api id and retry data.
 */
package com.dravavel.fleettrack.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.model.entity.TipoAlerta;
import com.dravavel.fleettrack.persistence.DbContentProvider;
import com.dravavel.fleettrack.persistence.dao.interfaces.IAlertDAO;
import com.dravavel.fleettrack.persistence.schema.IAlertSchema;

import java.util.ArrayList;
import java.util.List;

public class AlertDAO extends DbContentProvider implements IAlertSchema, IAlertDAO{
	/**
	 * Each fetch method reassigns this cursor and closes it once the rows are read, so it holds no
	 * open result between calls.
	 */
	private Cursor mCursor;
	/**
	 * Filled by setContentValue and read back by getContentValue; it holds the values of the
	 * latest insert only.
	 */
	private ContentValues mInitialValues;
	
	public AlertDAO (SQLiteDatabase database) {
		super(database);
	}

	@Override
	public long addAlert(Alerta alert) {
		long res = -1;

		setContentValue(alert); 
		try {
			res = super.insert("FT_ALERT", getContentValue());
		
		} catch (SQLiteConstraintException e) {
			res = -1;
		}	
		return res;
	}

	@Override
	public int fetchNotProcessedAlertsCount() {
		String sql = "select count(*) from FT_ALERT where fecha_hora_proceso IS NULL";
		
		Cursor cursor = super.rawQuery( sql, null);
		// count(*) always yields exactly one row, so moveToFirst lands on the count. With no
		// unprocessed alerts the result is 0, not an error.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		
		return count;
	}

	@Override
	public List<Alerta> fetchNotProcessedAlerts() {
		List<Alerta> alerts = new ArrayList<Alerta>();
		
		String orderBy = "id DESC";

		// Newest ids come first. On an empty result moveToFirst leaves the cursor after the last
		// row, so the loop is skipped and an empty list is returned.
		mCursor = super.query("FT_ALERT", ALERT_COLUMNS, "fecha_hora_proceso IS NULL", null, orderBy);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				Alerta alert = cursorToEntity(mCursor);
				alerts.add(alert);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		
		return alerts;
	}
	
	@Override
	public List<Alerta> fetchAlertsByJob(String codigoEntrega) {
		List<Alerta> alerts = new ArrayList<Alerta>();
		
		// A null job code matches no row
		if (codigoEntrega == null) {
			return alerts;
		}
		
		String orderBy = "id DESC";
		
		// Rows whose tipo_id is 12 through 16 are left out. The job code is bound as a selection
		// argument rather than placed in the SQL text.
		mCursor = super.query("FT_ALERT", ALERT_COLUMNS, "tipo_id not in (12,13,14,15,16) AND entrega_id=?", new String[]{codigoEntrega}, orderBy);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				Alerta alert = cursorToEntity(mCursor);
				alerts.add(alert);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		
		return alerts;
	}

	@Override
	public void deleteAllAlerts() {
		super.delete("FT_ALERT", null, null);
	}
	
	@Override
	public void deleteAlertById(long id) {
		// The numeric id is appended directly to the where clause, so id 7 deletes the row
		// matching "id=7".
		super.delete("FT_ALERT", "id=" + id, null);
	}
	
	@Override
	protected Alerta cursorToEntity(Cursor cursor) {

		Alerta alert = new Alerta();

		if (cursor != null) {
			if (cursor.getColumnIndex("id") != -1) {
				alert.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
			}
			if (cursor.getColumnIndex("tipo_id") != -1) {
				int alertType = cursor.getColumnIndexOrThrow("tipo_id");
				alert.tipoAlerta = new TipoAlerta(cursor.getInt(alertType));
			}
			if (cursor.getColumnIndex("fecha_hora") != -1) {
				alert.fechaHora = cursor.getString(cursor.getColumnIndexOrThrow("fecha_hora"));
			}
			if (cursor.getColumnIndex("latitud") != -1) {
				alert.latitud = cursor.getDouble(cursor.getColumnIndexOrThrow("latitud"));
			}
			if (cursor.getColumnIndex("longitud") != -1) {
				alert.longitud = cursor.getDouble(cursor.getColumnIndexOrThrow("longitud"));
			}
			if(cursor.getColumnIndex("retries") != -1){
				alert.retries = cursor.getInt(cursor.getColumnIndexOrThrow("retries"));
			}
			if(cursor.getColumnIndex("last_datetime_retry") != -1){
				alert.lastDatetimeRetry = cursor.getString(cursor.getColumnIndexOrThrow("last_datetime_retry"));
			}
			if (cursor.getColumnIndex("fecha_hora_proceso") != -1) {
				alert.fechaHoraProceso = cursor.getString(cursor.getColumnIndexOrThrow("fecha_hora_proceso"));
			}
			if (cursor.getColumnIndex("uuid") != -1) {
				alert.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
			}
			if (cursor.getColumnIndex("api_id") != -1) {
				alert.apiId = cursor.getString(cursor.getColumnIndexOrThrow("api_id"));
			}
			if (cursor.getColumnIndex("app_id") != -1) {
				alert.appId = cursor.getInt(cursor.getColumnIndexOrThrow("app_id"));
			}
			if (cursor.getColumnIndex("demora") != -1) {
				alert.demora = cursor.getInt(cursor.getColumnIndexOrThrow("demora"));
			}
			if (cursor.getColumnIndex("entrega_id") != -1) {
				alert.codigoEntrega = cursor.getString(cursor.getColumnIndexOrThrow("entrega_id"));
			}
		}
		return alert;
	}

	@Override
	public int updateAlert(Alerta alerta) {
		int rows = 0;
		
		if (alerta != null) {
			ContentValues fields = new ContentValues();
			// fecha_hora_proceso and api_id are always written, even when null, which can put an
			// alert back into the unprocessed set.
			fields.put("fecha_hora_proceso", alerta.fechaHoraProceso);
			fields.put("api_id", alerta.apiId);
			// Retries are written only when positive, and the retry time only when it is
			// non-empty, so a 0 or an empty value keeps what the row already has.
			if (alerta.retries > 0) {
				fields.put("retries", alerta.retries);
			}
			if (!StringHelper.isEmpty(alerta.lastDatetimeRetry)) {
				fields.put("last_datetime_retry", alerta.lastDatetimeRetry );
			}

			// Returns the number of rows changed. A null alerta returns 0 without touching the
			// table.
			rows = super.update("FT_ALERT", fields, "id=" + alerta.id, null);
		}
		
		return rows;
	}
	
	/**
	 * retries and last_datetime_retry are not part of an insert. alerta.tipoAlerta must be
	 * non-null because its id is read here.
	 */
	private void setContentValue(final Alerta alerta) {
		mInitialValues = new ContentValues();
		mInitialValues.put("app_id", alerta.appId);
		mInitialValues.put("tipo_id", alerta.tipoAlerta.id);
		mInitialValues.put("latitud", alerta.latitud);
		mInitialValues.put("longitud", alerta.longitud);
		mInitialValues.put("fecha_hora", alerta.fechaHora);
		mInitialValues.put("fecha_hora_proceso", alerta.fechaHoraProceso);
 		mInitialValues.put("uuid", alerta.uuid);
 		mInitialValues.put("api_id", alerta.apiId);
 		mInitialValues.put("demora", alerta.demora);
		mInitialValues.put("entrega_id", alerta.codigoEntrega);
	}

	private ContentValues getContentValue() {
		return mInitialValues;
	}
}
