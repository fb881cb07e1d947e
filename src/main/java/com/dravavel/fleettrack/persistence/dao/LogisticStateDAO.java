/*
 * Stores the logistic states of a job in FT_LOGISTIC_STATES and records their start and end times.
 * addLogisticState writes every field, including the caller-supplied id, and reports a constraint
 * violation as -1. getLogisticStatesByJob maps all rows of one job through cursorToEntity. update
 * writes only the time column chosen by its time argument, plus any process times that are
 * non-empty. cursorToEntity does not map the process time columns, so entities read back never
 * carry them.
 */
package com.dravavel.fleettrack.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.LogisticState;
import com.dravavel.fleettrack.persistence.DbContentProvider;
import com.dravavel.fleettrack.persistence.dao.interfaces.ILogisticStateDAO;
import com.dravavel.fleettrack.persistence.schema.IStateLogisticSchema;
import com.dravavel.fleettrack.utils.Constantes;

import java.util.ArrayList;
import java.util.List;

public class LogisticStateDAO extends DbContentProvider implements
        IStateLogisticSchema, ILogisticStateDAO {

    // Value of all inserted values.
    private ContentValues mInitialValues;

    // Cursor
    private Cursor mCursor;

    public LogisticStateDAO(final SQLiteDatabase database) {
        super(database);
    }

    @Override
    public long addLogisticState(final LogisticState logisticState) {
        setContentValue(logisticState);
        try {
            // Only a SQLiteConstraintException reaching this point becomes -1; any other exception
            // propagates to the caller.
            return super.insert("FT_LOGISTIC_STATES", getContentValue());
        } catch (final SQLiteConstraintException e) {
            return -1;
        }
    }

    @Override
    public List<LogisticState> getLogisticStatesByJob(final long jobGpi) {
        List<LogisticState> logisticStates = new ArrayList<>();
        // The filter compares job_id with the numeric jobGpi, and no sort order is given, so rows
        // come back in whatever order the database returns them.
        mCursor = super.query("FT_LOGISTIC_STATES", LOGISTIC_STATES_COLUMNS, "job_id"
                + "=" + jobGpi, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();

            while (!mCursor.isAfterLast()) {
                final LogisticState logisticState = cursorToEntity(mCursor);
                logisticStates.add(logisticState);
                mCursor.moveToNext();
            }
            mCursor.close();
        }

        return logisticStates;
    }

    @Override
    public int update(final long jobGpi, LogisticState logisticState, int time) {

        try {
            final ContentValues logisticStateValues =
                    new ContentValues();

            // The time argument picks at most one of the two time columns. For example, END_TIME
            // writes end_time only, and a value matching neither constant writes neither.
            if (time == Constantes.START_TIME) {
                logisticStateValues.put("start_time", logisticState.getStartTime());
            }

            if (time == Constantes.END_TIME) {
                logisticStateValues.put("end_time", logisticState.getEndTime());
            }

            // A process time is included only when non-empty, so an empty value never overwrites a
            // stored one. For example, END_TIME with only startTimeProcess set writes end_time and
            // start_time_process.
            if (!StringHelper.isEmpty(logisticState.getStartTimeProcess())) {
                logisticStateValues.put("start_time_process", logisticState.getStartTimeProcess());
            }

            if (!StringHelper.isEmpty(logisticState.getEndTimeProcess())) {
                logisticStateValues.put("end_time_process", logisticState.getEndTimeProcess());
            }

            // Both the job and the state id must match, so a state id that repeats under another
            // job leaves that other row untouched.
            String where = "job_id = '" + jobGpi + "' AND id = '"
                    + logisticState.getId() + "'";

            return super.update("FT_LOGISTIC_STATES", logisticStateValues, where, null);
        } catch (final Exception err) {
            // Any exception thrown while building or running the update is reported as -1,
            // distinct from the 0 of an update that matched no row.
            return -1;
        }
    }

    @Override
    protected LogisticState cursorToEntity(final Cursor cursor) {

        final LogisticState logisticState = new LogisticState();

        // jobId is read back as a string, even though update filters job_id by a long. Columns
        // missing from the cursor leave their fields unset.
        if (cursor != null) {
            if (cursor.getColumnIndex("id") != -1) {
                final int idStatus = cursor.getColumnIndexOrThrow("id");
                logisticState.id = cursor.getInt(idStatus);
            }
            if (cursor.getColumnIndex("job_id") != -1) {
                final int idJob = cursor.getColumnIndexOrThrow("job_id");
                logisticState.jobId = cursor.getString(idJob);
            }
            if (cursor.getColumnIndex("descripcion") != -1) {
                final int idDescription = cursor.getColumnIndexOrThrow("descripcion");
                logisticState.descripcion = cursor.getString(idDescription);
            }
            if (cursor.getColumnIndex("logo_url") != -1) {
                final int idLogoUrl = cursor.
                        getColumnIndexOrThrow("logo_url");
                logisticState.logoUrl = cursor.getString(idLogoUrl);
            }
            if (cursor.getColumnIndex("start_time") != -1) {
                final int idStartTime = cursor.
                        getColumnIndexOrThrow("start_time");
                logisticState.startTime = cursor.getString(idStartTime);
            }
            if (cursor.getColumnIndex("end_time") != -1) {
                final int idEndTime =
                        cursor.getColumnIndexOrThrow("end_time");
                logisticState.endTime =
                        cursor.getString(idEndTime);
            }
        }
        return logisticState;
    }

    private void setContentValue(final LogisticState logisticState) {
        mInitialValues = new ContentValues();
        // The id is written explicitly, so the caller decides the key, and a clash is what
        // addLogisticState turns into -1.
        mInitialValues.put("id", logisticState.id);
        mInitialValues.put("job_id", logisticState.getJobId());
        mInitialValues.put("descripcion", logisticState.descripcion);
        mInitialValues.put("logo_url", logisticState.logoUrl);
        mInitialValues.put("start_time", logisticState.startTime);
        mInitialValues.put("end_time", logisticState.endTime);
    }


    private ContentValues getContentValue() {
        return mInitialValues;
    }
}
