/*
 * Reads and writes route rows in FT_ROUTE. insertRoute and updateAllRoute write the same eleven
 * columns from a Route, updateRoute writes only the status and the end timestamps, and deleteRoute
 * removes a row by id. The two list queries filter by company (one also by employee and an unset
 * endDateTimeProcess) and turn each row into a Route through cursorToEntity, which reads columns
 * by name. getRouteById instead reads columns by position. Update and delete report any exception
 * as -1, and getRouteById reports one as null.
 */
package com.dravavel.fleettrack.persistence.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Route;
import com.dravavel.fleettrack.persistence.DbContentProvider;
import com.dravavel.fleettrack.persistence.dao.interfaces.IRouteDAO;
import com.dravavel.fleettrack.persistence.schema.IRouteSchema;

import java.util.ArrayList;
import java.util.List;

public class RouteDAO extends DbContentProvider implements IRouteSchema, IRouteDAO {

    private ContentValues mInitialValues;

    /**
     * Cursor of the latest list query. Each list method replaces it and closes it after reading
     * all rows.
     */
    private Cursor mCursor;

    public RouteDAO(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public void insertRoute(Route entity) {
        final ContentValues initialValues = new ContentValues();
        // The entity's own id is written, so the local row keeps the id that getRouteById,
        // deleteRoute and the update methods later match on.
        initialValues.put("id", entity.getId());
        initialValues.put("code", entity.getCode());
        initialValues.put("employee_id", entity.getEmployeeId());
        initialValues.put("company_id", entity.getCompanyId());
        initialValues.put("patent", entity.getPatente());
        initialValues.put("intern", entity.getInterno());
        initialValues.put("deliveriesNumber", entity.getDeliveriesNumber());
        initialValues.put("status", entity.getStatus());
        initialValues.put("startDateTime", entity.getStartDateTime());
        // The entity's fechahoradescarga value goes into the unloadingDateTime column, and
        // cursorToEntity maps it back the same way.
        initialValues.put("unloadingDateTime", entity.getfechahoradescarga());
        initialValues.put("places", entity.getPlaces());
        // The insert result is not passed on, because the method returns nothing.
        super.insert("FT_ROUTE", initialValues);
    }

    @Override
    public List<Route> getAllActiveRoutesByCompany(int CompanyId) {
        List<Route> routeList = new ArrayList<Route>();

        // Returns this company's routes whose status is anything but 9, whatever their end dates.
        // In SQL a NULL status also fails the <> 9 test, so those rows are left out. No match
        // gives an empty list.
        mCursor = super.query("FT_ROUTE", ROUTE_COLUMNS, "status <> 9" +
                " AND company_id = " + CompanyId, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                routeList.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            // Make sure to close the cursor
            mCursor.close();
        }
        return routeList;
    }

    @Override
    public List<Route> getRoutesByEmployeeAndCompany(long employeeId, long companyId) {


        List<Route> routeList = new ArrayList<Route>();

        // Keeps only this employee's and company's routes whose endDateTimeProcess is still NULL.
        // Once updateRoute fills that column, the route drops out of this list.
        mCursor = super.query("FT_ROUTE", ROUTE_COLUMNS, "employee_id = " + employeeId
                        + " AND company_id = " + companyId +
                        " AND endDateTimeProcess IS NULL ",
                null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                routeList.add(cursorToEntity(mCursor));
                mCursor.moveToNext();
            }
            // Make sure to close the cursor
            mCursor.close();
        }
        return routeList;
    }

    @Override
    public Route getRouteById(long routeId) {
        // Stays null when no row has this id.
        Route route = null;
        try {
            // Columns are read by position, so this depends on FT_ROUTE's physical column
            // order. Adding or reordering columns shifts every value after that point.
            Cursor q = super.rawQuery(
                    "SELECT * FROM FT_ROUTE WHERE id = " + routeId, null);

            if (q.moveToFirst()) {
                do {
                    // Each pass builds a new Route, so if more than one row matched, only the last
                    // one is returned.
                    route = new Route();
                    route.setId(q.getLong(0));
                    route.setCode(q.getString(1));
                    // Positions 3, 10 and 11 are not read, so any fields stored there stay at
                    // their defaults in the returned Route.
                    route.setEmployeeId(q.getString(2));
                    route.setPatente(q.getString(4));
                    route.setInterno(q.getString(5));
                    route.setDeliveriesNumber(q.getInt(6));
                    route.setStatus(q.getInt(9));
                    route.setStartDateTime(q.getString(7));
                    route.setfechahoradescarga(q.getString(12));
                    route.setPlaces(q.getString(8));
                } while (q.moveToNext());
            }
            q.close();
        } catch (Exception e) {
            // Any exception returns null, which the caller cannot tell apart from a missing row.
            return null;
        }
        return route;
    }

    @Override
    public int deleteRoute(long routeId) {

        int result;
        try {
            // Returns the count from super.delete, or -1 if the call throws.
            result = super.delete("FT_ROUTE", "id = '" + routeId + "'", null);
        } catch (Exception e) {
            return -1;
        }

        return result;
    }

    /**
     * Rewrites the same eleven columns that insertRoute writes, matched on the entity's id, so
     * every one of those fields must be filled in the Route. endDateTime and endDateTimeProcess
     * are left as stored. The id column is written back with the same value it is matched on.
     */
    public int updateAllRoute(Route entity) {

        int result;
        try {
            final ContentValues initialValues = new ContentValues();
            initialValues.put("id", entity.getId());
            initialValues.put("code", entity.getCode());
            initialValues.put("employee_id", entity.getEmployeeId());
            initialValues.put("company_id", entity.getCompanyId());
            initialValues.put("patent", entity.getPatente());
            initialValues.put("intern", entity.getInterno());
            initialValues.put("deliveriesNumber", entity.getDeliveriesNumber());
            initialValues.put("status", entity.getStatus());
            initialValues.put("startDateTime", entity.getStartDateTime());
            initialValues.put("unloadingDateTime", entity.getfechahoradescarga());
            initialValues.put("places", entity.getPlaces());

            // A result of 0 means no row had this id; nothing is inserted in that case.
            result = super.update("FT_ROUTE", initialValues, "id = '" + entity.getId() + "'", null);
        } catch (Exception e) {
            return -1;
        }

        return result;
    }

    @Override
    public int updateRoute(Route entity) {

        int result;
        try {
            final ContentValues initialValues = new ContentValues();
            // Status is always written. Each end timestamp is written only when
            // StringHelper.isEmpty says it is not empty, so an empty value keeps the stored one
            // instead of clearing it. Example: status 3, endDateTime empty and endDateTimeProcess
            // set writes two columns, and the route then drops out of
            // getRoutesByEmployeeAndCompany.
            initialValues.put("status", entity.getStatus());
            if (!StringHelper.isEmpty(entity.getEndDateTime()))
                initialValues.put("endDateTime", entity.getEndDateTime());

            if (!StringHelper.isEmpty(entity.getEndDateTimeProcess()))
                initialValues.put("endDateTimeProcess", entity.getEndDateTimeProcess());
            result = super.update("FT_ROUTE", initialValues, "id = '" + entity.getId() + "'", null);
        } catch (Exception e) {
            return -1;
        }

        return result;
    }

    @Override
    protected Route cursorToEntity(Cursor cursor) {
        // Reads by column name and checks each column with getColumnIndex first, so it works with
        // any projection, and absent columns leave their fields at defaults. Unlike getRouteById,
        // it also fills companyId, endDateTime and endDateTimeProcess.
        Route entity = new Route();
        if (cursor != null) {
            if (cursor.getColumnIndex("id") != -1)
                entity.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            if (cursor.getColumnIndex("code") != -1)
                entity.code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
            if (cursor.getColumnIndex("employee_id") != -1)
                entity.employeeId = cursor.getString(cursor.getColumnIndexOrThrow("employee_id"));
            if (cursor.getColumnIndex("company_id") != -1)
                entity.companyId = cursor.getString(cursor.getColumnIndexOrThrow("company_id"));
            if (cursor.getColumnIndex("patent") != -1)
                entity.patente = cursor.getString(cursor.getColumnIndexOrThrow("patent"));
            if (cursor.getColumnIndex("intern") != -1)
                entity.interno = cursor.getString(cursor.getColumnIndexOrThrow("intern"));
            if (cursor.getColumnIndex("deliveriesNumber") != -1)
                entity.deliveriesNumber = cursor.getInt(cursor.getColumnIndexOrThrow("deliveriesNumber"));
            if (cursor.getColumnIndex("startDateTime") != -1)
                entity.startDateTime = cursor.getString(cursor.getColumnIndexOrThrow("startDateTime"));
            if (cursor.getColumnIndex("status") != -1)
                entity.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            if (cursor.getColumnIndex("places") != -1)
                entity.places = cursor.getString(cursor.getColumnIndexOrThrow("places"));
            if (cursor.getColumnIndex("endDateTime") != -1)
                entity.endDateTime = cursor.getString(cursor.getColumnIndexOrThrow("endDateTime"));
            if (cursor.getColumnIndex("endDateTimeProcess") != -1)
                entity.endDateTimeProcess = cursor.getString(cursor.getColumnIndexOrThrow("endDateTimeProcess"));
            if (cursor.getColumnIndex("unloadingDateTime") != -1)
                entity.fechahoradescarga = cursor.getString(cursor.getColumnIndexOrThrow("unloadingDateTime"));
        }
        return entity;
    }

    /**
     * Set ContentValues for table insert
     */
    private void setContentValue(Route route) {
        // Builds the same eleven columns as insertRoute, reading the fields directly instead of
        // through getters, and replaces any earlier values.
        mInitialValues = new ContentValues();
        mInitialValues.put("id", route.id);
        mInitialValues.put("code", route.code);
        mInitialValues.put("employee_id", route.employeeId);
        mInitialValues.put("company_id", route.companyId);
        mInitialValues.put("patent", route.patente);
        mInitialValues.put("intern", route.interno);
        mInitialValues.put("deliveriesNumber", route.deliveriesNumber);
        mInitialValues.put("startDateTime", route.startDateTime);
        mInitialValues.put("status", route.status);
        mInitialValues.put("places", route.places);
        mInitialValues.put("unloadingDateTime", route.fechahoradescarga);
    }

    /**
     * Return ContentValues to insert
     */
    private ContentValues getContentValue() {
        return mInitialValues;
    }
}
