/*
 * Keeps notifications in FT_NOTIFICATION, each with a date string, a text and an estado value.
 * addNotification inserts one and reports constraint failures as -1. fetchAllNotifications returns
 * those dated on or after a given day, highest id first. updateNotification changes only the
 * estado of one row, matched by id.
 */
package com.dravavel.fleettrack.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleettrack.model.entity.Notification;
import com.dravavel.fleettrack.persistence.DbContentProvider;
import com.dravavel.fleettrack.persistence.dao.interfaces.INotificationDAO;
import com.dravavel.fleettrack.persistence.schema.INotificationSchema;

import java.util.ArrayList;
import java.util.List;

public class NotificationDAO extends DbContentProvider implements
		INotificationSchema, INotificationDAO {

	// Value of all inserted values.
	private ContentValues mInitialValues;

	// Cursor
	private Cursor mCursor;

	public NotificationDAO(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public long addNotification(final Notification notification) {
		setContentValue(notification);
		try {
			return super.insert("FT_NOTIFICATION", getContentValue());
		} catch (final SQLiteConstraintException e) {
			return -1;
		}
	}

	@Override
	public List<Notification> fetchAllNotifications(String ultimaFecha ) {

		List<Notification> notifications = new ArrayList<Notification>();
		// fecha_hora is stored as dd?mm?yyyy; rebuilt as yyyymmdd to compare
		mCursor = super.query("FT_NOTIFICATION", NOTIFICATION_COLUMNS,
                "substr(fecha_hora,7,4)||substr(fecha_hora,4,2)||substr(fecha_hora,1,2) >= '" + ultimaFecha + "' ORDER BY id DESC;" ,
                null,
				"id DESC");

		// When no notification matches, the loop never runs and an empty list is returned.
		if (mCursor != null) {
			mCursor.moveToFirst();

			while (!mCursor.isAfterLast()) {
				final Notification notification = cursorToEntity(mCursor);
				notifications.add(notification);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		return notifications;
	}

	/**
	 * return an notification from cursor
	 *
	 * @param cursor
	 * @return @Notification object
	 */
	@Override
	protected Notification cursorToEntity(final Cursor cursor) {
		final Notification notification = new Notification();

		if (cursor != null) {
			// The id is read as an int here, and each field is filled only when its column is
			// present in the cursor.
			if (cursor.getColumnIndex("id") != -1) {
				final int columnIndex = cursor.getColumnIndexOrThrow("id");
				notification.setId(cursor.getInt(columnIndex));
			}
			if (cursor.getColumnIndex("fecha_hora") != -1) {
				final int columnIndex = cursor.getColumnIndexOrThrow("fecha_hora");
				notification.setFechaHora(cursor.getString(columnIndex));
			}
			if (cursor.getColumnIndex("mensaje") != -1) {
				final int columnIndex = cursor.getColumnIndexOrThrow("mensaje");
				notification.setMensaje(cursor.getString(columnIndex));
			}
			if (cursor.getColumnIndex("estado") != -1) {
				final int columnIndex = cursor
						.getColumnIndexOrThrow("estado");
				notification.setEstado(cursor.getInt(columnIndex));
			}
		}
		return notification;
	}

	@Override
	public int updateNotification(final Notification notification) {
		int result = 0;
		// A null argument returns 0 without touching the table. Otherwise only estado is written,
		// and the matched row count is returned.
		if (notification != null) {
			final ContentValues args = new ContentValues();
			args.put("estado", notification.getEstado());
			final String where = "id=" + notification.getId();
			result = super.update("FT_NOTIFICATION", args, where, null);
		}
		return result;
	}

	private void setContentValue(final Notification notification) {
		// Only the date, text and estado are written.
		mInitialValues = new ContentValues();
		mInitialValues.put("fecha_hora", notification.getFechaHora());
		mInitialValues.put("mensaje", notification.getMensaje());
		mInitialValues.put("estado", notification.getEstado());
	}

	private ContentValues getContentValue() {
		return mInitialValues;
	}

}
