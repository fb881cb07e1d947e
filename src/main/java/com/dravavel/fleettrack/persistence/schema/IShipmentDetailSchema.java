/*
 * Keeps the shipment-detail table's name, column names, CREATE statement and column array. Each
 * detail row points at a shipment through shipmentId, which references FT_SHIPMENT(_id).
 */
package com.dravavel.fleettrack.persistence.schema;

public interface IShipmentDetailSchema extends ISchema {

    public static final String SHIPMENT_DETAIL_TABLE = "FT_SHIPMENT_DETAIL";

    public static final String COLUMN__ID = "_id";
    public static final String COLUMN_SHIPMENT_ID = "shipmentId";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CANTIDAD = "cantidad";
    /**
     * cantidadEntregada is kept apart from cantidad, so a detail row holds both the amount asked
     * for and the amount handed over.
     */
    public static final String COLUMN_CANTIDAD_ENTREGADA= "cantidadEntregada";
    /**
     * valor is stored as TEXT, not as a number, so sums or comparisons on it need a cast.
     */
    public static final String COLUMN_VALOR = "valor";
    public static final String COLUMN_DESCRIPCION = "descripcion";
    public static final String COLUMN_CODIGO_PRODUCTO = "codigoProducto";
    public static final String COLUMN_COMMENT = "comment";

    /**
     * _id is the INTEGER primary key and id is a separate INTEGER. The foreign key targets the
     * shipment table's _id, not its id column.
     */
    public static final String SHIPMENT_DETAIL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + SHIPMENT_DETAIL_TABLE +
            " (_id INTEGER PRIMARY KEY," +
            " id INTEGER," +
            " shipmentId INTEGER," +
            " cantidad INTEGER," +
            " cantidadEntregada INTEGER," +
            " descripcion TEXT," +
            " codigoProducto TEXT," +
            " valor TEXT," +
            " comment TEXT," +
            " FOREIGN KEY (shipmentId) REFERENCES " + IShipmentSchema.SHIPMENT_TABLE + "(_id)" +
            ")";

    public static final String[] SHIPMENT_DETAIL_COLUMNS = new String[] {
            COLUMN__ID,
            COLUMN_ID,
            COLUMN_SHIPMENT_ID,
            COLUMN_CANTIDAD,
            COLUMN_CANTIDAD_ENTREGADA,
            COLUMN_DESCRIPCION,
            COLUMN_CODIGO_PRODUCTO,
            COLUMN_VALOR,
            COLUMN_COMMENT};
}
