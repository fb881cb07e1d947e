/*
 * Keeps the shipment-image table's name, column names, CREATE statement and column array. Each row
 * records an image path and URI against a shipment number and delivery id.
 */
package com.dravavel.fleettrack.persistence.schema;

public interface IShipmentImageSchema{

    public String SHIPMENT_IMAGE_TABLE = "FT_SHIPMENT_IMAGE";

    public String COLUMN_ID = "id";
    public String COLUMN_NUMBER= "number";
    public String COLUMN_ENTREGA_ID= "entrega_id";
    public String COLUMN_FECHA_HORA="fecha_hora";
    public String COLUMN_IMAGE_PATH = "image_path";
    public String COLUMN_IMAGE_URI= "image_uri";

    /**
     * Every column but id may be null, and entrega_id is TEXT with no foreign key, so no delivery
     * row has to exist for an image.
     */
    public String SHIPMENT_IMAGE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + SHIPMENT_IMAGE_TABLE +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            "number TEXT," +
            "entrega_id TEXT," +
            "fecha_hora TEXT," +
            "image_path TEXT," +
            "image_uri TEXT" +
            ")";

    public String[] SHIPMENT_IMAGE_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_NUMBER,
            COLUMN_ENTREGA_ID,
            COLUMN_IMAGE_PATH,
            COLUMN_IMAGE_URI };

}
