/*
 * Stores route-finalization requests in the FT_PENDING_ROUTE table so they can be read back later
 * and removed by route id. addPendingRoute turns a request into ContentValues by calling
 * setContentValue, which fills the mInitialValues field, and then getContentValue, which returns
 * it, so the two must run in that order for each insert. fetchAllPendingRoutes reads every row and
 * converts each one through cursorToEntity. A constraint violation on insert, or any exception on
 * delete, is reported as -1 instead of being thrown.
 */
package com.dravavel.fleettrack.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleettrack.api.request.FinalizeRouteRequestParam;
import com.dravavel.fleettrack.persistence.DbContentProvider;
import com.dravavel.fleettrack.persistence.dao.interfaces.IPendingRouteDAO;
import com.dravavel.fleettrack.persistence.schema.IPendingRouteSchema;

import java.util.ArrayList;
import java.util.List;

public class PendingRouteDAO extends DbContentProvider implements IPendingRouteSchema, IPendingRouteDAO {

    /**
     * Set by setContentValue and read by getContentValue. Each setContentValue call replaces it,
     * so it only carries state between those two calls inside addPendingRoute.
     */
    private ContentValues mInitialValues;

    /**
     * Cursor of the latest fetchAllPendingRoutes query, kept as a field and closed once all its
     * rows have been read.
     */
    private Cursor mCursor;

    public PendingRouteDAO(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public long addPendingRoute(FinalizeRouteRequestParam route) {
        // Must come before getContentValue, which returns whatever this call stored.
        setContentValue(route);
        try {
            return super.insert("FT_PENDING_ROUTE", getContentValue());
        } catch (SQLiteConstraintException e) {
            // Only a constraint violation becomes -1; other exception types are not caught here
            // and reach the caller.
            return -1;
        }
    }

    @Override
    public List<FinalizeRouteRequestParam> fetchAllPendingRoutes() {
        List<FinalizeRouteRequestParam> finalizeRouteRequestParamList = new ArrayList<FinalizeRouteRequestParam>();

        // Sorts by id in descending order, so rows with higher ids come first in the returned
        // list.
        final String orderBy = "id DESC";
        mCursor = super.query("FT_PENDING_ROUTE", PENDING_ROUTE_COLUMNS, null, null, orderBy);

        if (mCursor != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // runs zero times and an empty list is returned.
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                finalizeRouteRequestParamList.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            // Make sure to close the cursor
            mCursor.close();
        }
        return finalizeRouteRequestParamList;
    }

    @Override
    public long removePendingRoute(long routeId) {
        try {
            // Removes every pending row with this route_id, so several entries for one route all
            // go together. The deleted-row count is returned, or -1 if anything throws.
            return super.delete("FT_PENDING_ROUTE", "route_id = " + routeId, null);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    protected FinalizeRouteRequestParam cursorToEntity(Cursor cursor) {
        // Each field is set only when the cursor has that column, so a projection without a column
        // leaves that field at its default. A null cursor gives an empty entity.
        FinalizeRouteRequestParam entity = new FinalizeRouteRequestParam();
        if (cursor != null) {
            if (cursor.getColumnIndex("id") != -1)
                entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));

            if (cursor.getColumnIndex("route_id") != -1)
                entity.setIdRuta(cursor.getString(cursor.getColumnIndexOrThrow("route_id")));

            if (cursor.getColumnIndex("vehicle_id") != -1)
                entity.setIdVehiculo(cursor.getString(cursor.getColumnIndexOrThrow("vehicle_id")));

            if (cursor.getColumnIndex("empleado_id") != -1)
                entity.setIdEmpleado(cursor.getString(cursor.getColumnIndexOrThrow("empleado_id")));

            if (cursor.getColumnIndex("latitude") != -1)
                entity.setLatitud(cursor.getLong(cursor.getColumnIndexOrThrow("latitude")));

            if (cursor.getColumnIndex("longitude") != -1)
                entity.setLongitud(cursor.getLong(cursor.getColumnIndexOrThrow("longitude")));

        }
        return entity;
    }

    /**
     * Set ContentValues for table insert
     */
    private void setContentValue(FinalizeRouteRequestParam route) {
        // Each call starts from a fresh ContentValues, so no value from an earlier route carries
        // over.
        mInitialValues = new ContentValues();
        mInitialValues.put("route_id", route.getIdRuta());
        mInitialValues.put("vehicle_id", route.getIdVehiculo());
        mInitialValues.put("empleado_id", route.getIdEmpleado());
        mInitialValues.put("latitude", route.getLatitud());
        mInitialValues.put("longitude", route.getLongitud());
    }

    /**
     * Return ContentValues to insert
     */
    private ContentValues getContentValue() {
        return mInitialValues;
    }
}
