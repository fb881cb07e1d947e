/*
 * Holds shared SQL type suffixes, each starting with a space so that a column name plus a suffix
 * reads as a column definition, for example "id" + INTEGER_TYPE gives "id INTEGER".
 */
package com.dravavel.fleettrack.persistence.schema;

public interface ISchema {

    public static final String TEXT_TYPE = " TEXT";
    public static final String INTEGER_TYPE = " INTEGER";
    public static final String REAL_TYPE = " REAL";
    public static final String BYTE_TYPE = " BLOB";
    public static final String DATETIME_TYPE = " DATETIME";
}
