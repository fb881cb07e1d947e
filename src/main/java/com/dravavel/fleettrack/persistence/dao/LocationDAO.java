/*
 * Stores GPS position samples in FT_LOCATION and tracks whether each has been processed through
 * the fecha_hora_proceso column. addLocation fills the mInitialValues field with the sample and
 * inserts it. fetchNotProcessedLocations and fetchNotProcessedLocationsCount select rows whose
 * process time is still NULL. updateLocation stamps that time on one row, which removes the row
 * from both selections.
 */
package com.dravavel.fleettrack.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleettrack.api.request.PostPositionRequestParam;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.persistence.DbContentProvider;
import com.dravavel.fleettrack.persistence.dao.interfaces.ILocationDAO;
import com.dravavel.fleettrack.persistence.schema.ILocationSchema;

import java.util.ArrayList;
import java.util.List;

public class LocationDAO extends DbContentProvider implements
		ILocationSchema, ILocationDAO {

	// Value of all inserted values.
	private ContentValues mInitialValues;

	// Cursor
	private Cursor mCursor;

	public LocationDAO(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public long addLocation(final PostPositionRequestParam location) {
		// This call must come first, because getContentValue only returns the field that
		// setContentValue has just rebuilt.
		setContentValue(location);
		//Insertar Position
		return super.insert("FT_LOCATION", getContentValue());
	}

	@Override
	public List<PostPositionRequestParam> fetchNotProcessedLocations() {

		List<PostPositionRequestParam> locations = new ArrayList<PostPositionRequestParam>();
		// Results are ordered by id, so positions come back in insertion order of their ids.
		mCursor = super.query("FT_LOCATION", LOCATION_COLUMNS,
				"fecha_hora_proceso IS NULL", null, "id");

		if (mCursor != null) {
			// On an empty cursor, moveToFirst finds no row and isAfterLast is already true, so the
			// loop is skipped and an empty list is returned.
			mCursor.moveToFirst();

			while (!mCursor.isAfterLast()) {
				final PostPositionRequestParam location = cursorToEntity(mCursor);
				locations.add(location);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		return locations;
	}


	@Override
	public int fetchNotProcessedLocationsCount() {
		// count(*) always produces exactly one row, holding 0 on an empty table, so reading column
		// 0 after moveToFirst finds a value.
		final Cursor cursor = super.rawQuery("select count(*) from FT_LOCATION where fecha_hora_proceso IS NULL", null);
		cursor.moveToFirst();
		int notProcessedLocationsCount = cursor.getInt(0);
		cursor.close();
		return notProcessedLocationsCount;
	}


	@Override
	public int updateLocation(final PostPositionRequestParam positions) {
		int result = 0;
		if (positions != null) {
			final ContentValues args = new ContentValues();

			// Only a non-empty fechaHoraProceso is written. The row is matched by id alone; without a
			// process time, or with a null argument, nothing is updated and 0 is returned.
			if (!StringHelper.isEmpty(positions.fechaHoraProceso)) {
				args.put("fecha_hora_proceso", positions.fechaHoraProceso);

				final String where = "id=" + positions.id;
				result = super.update("FT_LOCATION", args, where, null);
			}
		}
		return result;
	}


	/**
	 * Each field is set only when its column is part of the cursor. A missing column leaves that
	 * field at the default of a new PostPositionRequestParam. The id is read as a string, although
	 * the update uses it unquoted in its where clause.
	 */
	@Override
	protected PostPositionRequestParam cursorToEntity(final Cursor cursor) {

		final PostPositionRequestParam position = new PostPositionRequestParam();

		if (cursor != null) {
			if (cursor.getColumnIndex("id") != -1) {
				final int columnIndex = cursor.getColumnIndexOrThrow("id");
				position.id = cursor.getString(columnIndex);
			}
			if (cursor.getColumnIndex("lat") != -1) {
				final int columnIndex = cursor.getColumnIndexOrThrow("lat");
				position.latitud = cursor.getDouble(columnIndex);
			}
			if (cursor.getColumnIndex("long") != -1) {
				final int columnIndex = cursor.getColumnIndexOrThrow("long");
				position.longitud = cursor.getDouble(columnIndex);
			}
			if (cursor.getColumnIndex("fecha_hora") != -1) {
				final int columnIndex = cursor.getColumnIndexOrThrow("fecha_hora");
				position.fechaHora = cursor.getString(columnIndex);
			}

			if (cursor.getColumnIndex("fecha_hora_proceso") != -1) {
				final int columnIndex = cursor
						.getColumnIndexOrThrow("fecha_hora_proceso");
				position.fechaHoraProceso = cursor.getString(columnIndex);
			}
			if (cursor.getColumnIndex("speed") != -1) {
				final int columnIndex = cursor.getColumnIndexOrThrow("speed");
				position.speed = cursor.getInt(columnIndex);
			}
			if (cursor.getColumnIndex("vehicle_id") != -1) {
				final int columnIndex = cursor.getColumnIndexOrThrow("vehicle_id");
				position.vehiculoId = cursor.getInt(columnIndex);
			}

			if (cursor.getColumnIndex("bearing") != -1) {
				final int columnIndex = cursor.getColumnIndexOrThrow("bearing");
				position.curso = cursor.getInt(columnIndex);
			}
		}
		return position;
	}

	/**
	 * No id is written here. fecha_hora_proceso is copied as given, so a sample stored with a null
	 * process time shows up among the unprocessed rows.
	 */
	private void setContentValue(final PostPositionRequestParam positions) {
		mInitialValues = new ContentValues();
		mInitialValues.put("lat", positions.getLatitud());
		mInitialValues.put("long", positions.getLongitud());
		mInitialValues.put("fecha_hora", positions.getFechaHora());
		mInitialValues.put("speed", positions.getSpeed());
		mInitialValues.put("bearing", positions.getCurso());
		mInitialValues.put("fecha_hora_proceso", positions.getFechaHoraProceso());
		mInitialValues.put("vehicle_id", positions.getVehiculoId());
	}


	private ContentValues getContentValue() {
		return this.mInitialValues;
	}
}
