/*
 * Stores geofence rows in FT_GEOFENCE and reads them back as Geocerca objects. addGeofence builds
 * the insert values in mInitialValues through setContentValue, then reads them with
 * getContentValue and inserts them. Reads either return every row, the rows for one route_id, or a
 * single row with a non-null last update. Later changes go through updateGeofence, which sets
 * state and update time by the string id, and through associateRoute, which sets route_id by the
 * numeric id.
 */
package com.dravavel.fleettrack.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleettrack.model.entity.Geocerca;
import com.dravavel.fleettrack.persistence.DbContentProvider;
import com.dravavel.fleettrack.persistence.dao.interfaces.IGeofenceDAO;
import com.dravavel.fleettrack.persistence.schema.IGeofenceSchema;

import java.util.ArrayList;
import java.util.List;

public class GeofenceDAO extends DbContentProvider implements IGeofenceSchema, IGeofenceDAO{
	
	/**
	 * Reassigned by each query method and closed once its rows are read.
	 */
	private Cursor mCursor;
	/**
	 * Holds the values of the latest insert, written by setContentValue and returned by
	 * getContentValue.
	 */
	private ContentValues mInitialValues;

	public GeofenceDAO(SQLiteDatabase database) {
		super(database);
	}
	
	@Override
	public long addGeofence(Geocerca geocerca){
		long res = -1;
		
		setContentValue(geocerca);

		try {
			// A constraint violation, for example a clashing key, yields -1 instead of an
			// exception.
			res = super.insert("FT_GEOFENCE", getContentValue());	
			
		} catch (SQLiteConstraintException e) {
			res = -1;
		}

		return res;
	}

	@Override
	public Geocerca getLastGeofenceEvent() {
		Geocerca geocerca = null;
		// Obtengo el ultimo evento con la ultima actualizacion no nula.
		mCursor = super.query("FT_GEOFENCE", GEOFENCE_COLUMNS, "ultima_actualizacion IS NOT NULL ", null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				geocerca = cursorToEntity(mCursor);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		
		return geocerca;
	}

	@Override
	public List<Geocerca> fetchAllGeofences() {
		List<Geocerca> geofences = new ArrayList<Geocerca>();		

		mCursor = super.query("FT_GEOFENCE", GEOFENCE_COLUMNS, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				Geocerca geocerca = cursorToEntity(mCursor);
				geofences.add(geocerca);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		
		return geofences;	
	}


	@Override
	public List<Geocerca> fetchGeofencesByRouteId(long routeId) {
		List<Geocerca> geofences = new ArrayList<Geocerca>();		
	
		// The numeric route id is appended to the selection, so route 3 selects rows matching
		// "route_id = 3". An unmatched route gives an empty list.
		mCursor = super.query("FT_GEOFENCE", GEOFENCE_COLUMNS, "route_id = " + routeId, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
			while (!mCursor.isAfterLast()) {
				Geocerca geocerca = cursorToEntity(mCursor);
				geofences.add(geocerca);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		
		return geofences;	
	}

	@Override
	public void deleteAllGeofences() {
		super.delete("FT_GEOFENCE", null, null);
	}
	

	@Override
	public int updateGeofence(Geocerca geocerca) {
		int rows = 0;
		
		// A null id matches no row
		if (geocerca != null && geocerca.getId() != null) {
			ContentValues fields = new ContentValues();
			fields.put("estado", geocerca.getEstado());
			fields.put("ultima_actualizacion", geocerca.getUltimaActualizacion());
			// The string id is bound as a selection argument. Only estado and ultima_actualizacion
			// change, and the number of rows changed is returned.
			rows = super.update("FT_GEOFENCE", fields, "id_geofence=?", new String[]{geocerca.getId()});
		}
		
		return rows;
	}
	
	@Override
	public int associateRoute(long geofenceId, long routeId){
		int rows = 0;
		
		// A geofenceId of 0 or below skips the update and returns 0. A positive id is compared
		// numerically in the where clause.
		if(geofenceId > 0){
			ContentValues fields = new ContentValues();
			fields.put("route_id", routeId);
			rows = super.update("FT_GEOFENCE", fields, "id_geofence=" + geofenceId, null);
		}
		return rows;
	}
	
	@Override
	protected Geocerca cursorToEntity(Cursor cursor) {

		Geocerca geocerca = new Geocerca();

		if (cursor != null) {
			if (cursor.getColumnIndex("id_geofence") != -1) {
				geocerca.setId(cursor.getString(cursor.getColumnIndexOrThrow("id_geofence")));
			}
			if (cursor.getColumnIndex("latitud") != -1) {
				geocerca.setLatitud(cursor.getString(cursor.getColumnIndexOrThrow("latitud")));
			}
			if (cursor.getColumnIndex("longitud") != -1) {
				geocerca.setLongitud(cursor.getString(cursor.getColumnIndexOrThrow("longitud")));
			}
			if (cursor.getColumnIndex("descripcion") != -1) {
				geocerca.setDescripcion(cursor.getString(cursor.getColumnIndexOrThrow("descripcion")));
			}
			if (cursor.getColumnIndex("radio") != -1) {
				geocerca.setRadio(cursor.getInt(cursor.getColumnIndexOrThrow("radio")));
			}
			if (cursor.getColumnIndex("estado") != -1) {
				geocerca.setEstado(cursor.getInt(cursor.getColumnIndexOrThrow("estado")));
			}
			if (cursor.getColumnIndex("ultima_actualizacion") != -1) {
				geocerca.setUltimaActualizacion(cursor.getString(cursor.getColumnIndexOrThrow("ultima_actualizacion")));
			}
		}
		return geocerca;
	}
	
	/**
	 * route_id is not included here, so a new geofence gets its route only through a later
	 * associateRoute call.
	 */
	private void setContentValue(final Geocerca geocerca) {
		mInitialValues = new ContentValues();
		mInitialValues.put("id_geofence", geocerca.getId());
		mInitialValues.put("latitud", geocerca.getLatitud());
		mInitialValues.put("longitud", geocerca.getLongitud());
		mInitialValues.put("descripcion", geocerca.getDescripcion());
		mInitialValues.put("radio", geocerca.getRadio());
		mInitialValues.put("estado", geocerca.getEstado());
		mInitialValues.put("ultima_actualizacion", geocerca.getUltimaActualizacion());
	}


	private ContentValues getContentValue() {
		return mInitialValues;
	}
}
