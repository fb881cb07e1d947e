package com.dravavel.fleettrack.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base para los DAO: recibe la base de datos en el constructor y expone
 * operaciones simples sobre ella.
 */
public abstract class DbContentProvider {

    /**
     * Shared connection handed in by Database.open(); this class never closes it.
     */
    public SQLiteDatabase mDb;

    public DbContentProvider(SQLiteDatabase sqliteDatabase) {
        this.mDb = sqliteDatabase;
    }

    /**
     * Subclasses map the cursor's current row; T is inferred at each call site, so the cast is
     * unchecked.
     */
    protected abstract <T> T cursorToEntity(Cursor cursor);

    /**
     * Insert
     *
     * @param table
     * @param values
     * @return row id of the inserted row
     */
    public long insert(String table, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure instead of throwing.
        return mDb.insert(table, null, values);
    }

    /**
     * Query
     *
     * @param table
     * @param columnText
     * @param selection
     * @param selectionArgs
     * @param orderBy
     * @return
     */
    public Cursor query(String table, String[] columnText, String selection, String[] selectionArgs, String orderBy) {
        // Runs with no GROUP BY or HAVING and no row limit.
        return mDb.query(table, columnText, selection, selectionArgs, null, null, orderBy);
    }
    /**
     * Query
     *
     * @param table
     * @param columnText
     * @param selection
     * @param selectionArgs
     * @param orderBy
     * @param limit
     * @return
     */
    public Cursor query(String table, String[] columnText, String selection, String[] selectionArgs, String orderBy, String limit) {
        // Delegates to the full overload with null groupBy and having; limit is passed as text,
        // for example "10".
        return query(table, columnText, selection, selectionArgs, null, null, orderBy, limit);
    }
    /**
     * Query
     *
     * @param table
     * @param columnText
     * @param selection
     * @param selectionArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @param limit
     * @return
     */
    public Cursor query(String table, String[] columnText, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return mDb.query(table, columnText, selection, selectionArgs, groupBy,
                having, orderBy, limit);
    }

    /**
     * Update
     *
     * @param table
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return number of rows affected
     */
    public int update(String table, ContentValues values, String whereClause,
                      String[] whereArgs) {
        // A null whereClause updates every row in the table.
        return mDb.update(table, values, whereClause, whereArgs);
    }

    /**
     * Elimina filas de una tabla
     *
     * @param table
     * @param compareByColumn
     * @param dato
     * @return cantidad de filas eliminadas
     */
    public int delete(String table, String compareByColumn, String[] dato) {
        // compareByColumn is a full WHERE clause whose ? placeholders are bound from dato in
        // order; passing null deletes every row.
        return mDb.delete(table, compareByColumn, dato);
    }

    /**
     * Runs a raw SQL query.
     */
    public Cursor rawQuery(String sql, String[] selectedValues) {
        // The caller must close the returned cursor.
        return mDb.rawQuery(sql, selectedValues);
    }

}
