/*
 * Reads and writes job messages in FT_MESSAGE. addMessage inserts the date, text, status, type and
 * job id, and reports constraint failures as -1. getMessageByJobId maps the rows of one job by
 * column position. fetchAllMessages lists every row, highest id first, through cursorToEntity.
 * updateMessage rewrites only the status of one row, matched by id.
 */
package com.dravavel.fleettrack.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleettrack.model.entity.Message;
import com.dravavel.fleettrack.persistence.DbContentProvider;
import com.dravavel.fleettrack.persistence.dao.interfaces.IMessageDAO;
import com.dravavel.fleettrack.persistence.schema.IMessageSchema;

import java.util.ArrayList;
import java.util.List;

public class MessageDAO extends DbContentProvider implements IMessageSchema,
		IMessageDAO {

	// Value of all inserted values.
	private ContentValues mInitialValues;

	// Cursor
	private Cursor mCursor;

	public MessageDAO(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public long addMessage(final Message message) {
		setContentValue(message);
		try {
			return super.insert("FT_MESSAGE", getContentValue());
		} catch (final SQLiteConstraintException e) {
			return -1;
		}
	}

	//get the last Message by job Id
	@Override
	public Message getMessageByJobId(long job_id)
	{
		// The same Message object is refilled for each matching row, so the last row wins. With no
		// rows an empty Message is returned, not null, and only an exception yields null.
		try {
			String selectQuery = "SELECT * FROM FT_MESSAGE WHERE jobId = '" + job_id + "'";
			Cursor c = super.rawQuery(selectQuery, null);
			Message message = new Message();

			if (c.moveToFirst()) {
				do {

					// Positions 0 to 5 are assumed to be id, datetime, message, status, type and
					// jobId, in the table's column order.
					message.setId(c.getLong(0));
					message.setDatetime(c.getString(1));
					message.setMessage(c.getString(2));
					message.setStatus(c.getInt(3));
					message.setType(c.getInt(4));
					message.setJobId(c.getLong(5));

				} while (c.moveToNext());
			}

			c.close();
			return message;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public List<Message> fetchAllMessages() {

		List<Message> notifications = new ArrayList<Message>();
		// Passing no selection returns all rows, and the descending id order puts the most
		// recently numbered message first.
		mCursor = super.query("FT_MESSAGE", MESSAGE_COLUMNS,
				null, // all rows
				null, "id DESC");

		if (mCursor != null) {
			mCursor.moveToFirst();

			while (!mCursor.isAfterLast()) {
				final Message notification = cursorToEntity(mCursor);
				notifications.add(notification);
				mCursor.moveToNext();
			}
			mCursor.close();
		}
		return notifications;
	}

	/**
	 * return a message from cursor
	 * 
	 * @param cursor
	 * @return @Message object
	 */
	@Override
	protected Message cursorToEntity(final Cursor cursor) {
		final Message message = new Message();

		if (cursor != null) {
			if (cursor.getColumnIndex("id") != -1) {
				final int id = cursor.getColumnIndexOrThrow("id");
				message.setId(cursor.getLong(id));
			}
			if (cursor.getColumnIndex("datetime") != -1) {
				final int dateTime = cursor.getColumnIndexOrThrow("datetime");
				message.setDatetime(cursor.getString(dateTime));
			}
			if (cursor.getColumnIndex("message") != -1) {
				final int msg = cursor.getColumnIndexOrThrow("message");
				message.setMessage(cursor.getString(msg));
			}
			if (cursor.getColumnIndex("status") != -1) {
				final int status = cursor.getColumnIndexOrThrow("status");
				message.setStatus(cursor.getInt(status));
			}

			if (cursor.getColumnIndex("type") != -1) {
				final int type = cursor.getColumnIndexOrThrow("type");
				message.setType(cursor.getInt(type));
			}

			if (cursor.getColumnIndex("jobId") != -1) {
				final int jobid = cursor.getColumnIndexOrThrow("jobId");
				message.setJobId(cursor.getLong(jobid));
			}
		}
		return message;
	}

	@Override
	public int updateMessage(final Message message) {
		int result = 0;
		// A null message updates nothing and returns 0. Otherwise only status changes, and the
		// result is the count of rows whose id matched.
		if (message != null) {
			final ContentValues args = new ContentValues();
			args.put("status", message.getStatus());
			final String where = "id=" + message.getId();
			result = super.update("FT_MESSAGE", args, where, null);
		}
		return result;
	}

	private void setContentValue(final Message message) {
		// No id is written, and status is stored from the entity as given, so updateMessage is the
		// only method here that changes it afterwards.
		mInitialValues = new ContentValues();
		mInitialValues.put("datetime", message.getDatetime());
		mInitialValues.put("message", message.getMessage());
		mInitialValues.put("status", message.getStatus());
		mInitialValues.put("type", message.getType());
		mInitialValues.put("jobId", message.getJobId());
	}

	private ContentValues getContentValue() {
		return mInitialValues;
	}

}
