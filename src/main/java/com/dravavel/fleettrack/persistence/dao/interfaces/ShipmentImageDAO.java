/*
 * Persists shipment image records in FT_SHIPMENT_IMAGE through the DbContentProvider base.
 * getShipmentId maps to column number, getImageBase64 to image_path and getFileName to image_uri.
 * Insert and delete turn any exception into a sentinel return, -2 and -1. Both list readers build
 * entities by column position, return an empty list when nothing matches, and return null after
 * closing the cursor on any exception. cursorToEntity instead maps by column name.
 */
package com.dravavel.fleettrack.persistence.dao.interfaces;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.ShipmentImage;
import com.dravavel.fleettrack.persistence.DbContentProvider;
import com.dravavel.fleettrack.persistence.schema.IShipmentImageSchema;

import java.util.ArrayList;
import java.util.List;

public class ShipmentImageDAO extends DbContentProvider implements IShipmentImageSchema, IShipmentImageDAO {

	private ContentValues mInitialValues;
	
	public ShipmentImageDAO(SQLiteDatabase db) {
		super(db);
	}

	@Override
	protected ShipmentImage cursorToEntity(Cursor cursor) {
		// Each field is set only when its column exists in the cursor, so a narrower projection
		// leaves the other fields unset. A null cursor yields an empty ShipmentImage rather than
		// null.
		ShipmentImage shipmentImage = new ShipmentImage();

		if (cursor != null) {
			// getColumnIndex returns -1 for a missing column, so the getColumnIndexOrThrow call
			// behind each check cannot throw.
			if (cursor.getColumnIndex("id") != -1)
				shipmentImage
						.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
			if (cursor.getColumnIndex("number") != -1)
				shipmentImage.setShipmentId(cursor.getString(cursor.getColumnIndexOrThrow("number")));
			if (cursor.getColumnIndex("entrega_id") != -1)
				shipmentImage.setEntregaId(cursor.getString(cursor.getColumnIndexOrThrow("entrega_id")));
			if (cursor.getColumnIndex("fecha_hora") != -1)
				shipmentImage.setFechaHora(cursor.getString(cursor.getColumnIndexOrThrow("fecha_hora")));
			if (cursor.getColumnIndex("image_path") != -1)
				shipmentImage.setImageBase64(cursor.getString(cursor.getColumnIndexOrThrow("image_path")));
			if (cursor.getColumnIndex("image_uri") != -1)
				shipmentImage.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("image_uri")));
		}

		return shipmentImage;
	}


	@Override
	public long insertShipmentImage(ShipmentImage shipmentImage) {
		// -2 is returned only when an exception is caught; otherwise the value is whatever
		// super.insert returns.
		long did = -2;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("number", shipmentImage.getShipmentId());
			initialValues.put("entrega_id", shipmentImage.getEntregaId());
			initialValues.put("fecha_hora", shipmentImage.getFechaHora());
			initialValues.put("image_path", shipmentImage.getImageBase64());
			initialValues.put("image_uri", shipmentImage.getFileName());
			did = super.insert("FT_SHIPMENT_IMAGE", initialValues);
		} catch (Exception e) {
			did = -2;
		}

		return did;
	}
	
	@Override
	public int deleteShipmentImageById(long id) {
		int response = -1;
		try {
			// Unlike the state DAO, the id is concatenated as a bare number, not a quoted literal.
			response = super.delete("FT_SHIPMENT_IMAGE", "id = " + id, null);
		} catch (Exception e) {
			response = -1;
		}
		return response;
	}
	
	@Override
	public List<ShipmentImage> getShipmentsImage() {
		Cursor cursor = null;
		List<ShipmentImage> shipmentsImage = null;
		try {
			// The position reads below assume column order id, number, entrega_id, fecha_hora,
			// image_path, image_uri. Reordering the table would silently put values into the wrong
			// fields.
			cursor = super.rawQuery("SELECT * FROM FT_SHIPMENT_IMAGE",  null);
			shipmentsImage = new ArrayList<ShipmentImage>();
			if (cursor.moveToFirst()) {
				do {
					ShipmentImage shipmentImage = new ShipmentImage();
					shipmentImage.setId(cursor.getLong(0));
					shipmentImage.setShipmentId(cursor.getString(1));
					shipmentImage.setEntregaId(cursor.getString(2));
					shipmentImage.setFechaHora(cursor.getString(3));
					shipmentImage.setImageBase64(cursor.getString(4));
					shipmentImage.setFileName(cursor.getString(5));
					shipmentsImage.add(shipmentImage);
				} while (cursor.moveToNext());
			}
			// The cursor is closed on both the normal and the exception path.
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			return null;
		}
		return shipmentsImage;
	}

	@Override
	public List<ShipmentImage> getShipmentsImageByName(String name) {
		Cursor cursor = null;
		List<ShipmentImage> shipmentsImage = null;
		try {
			// The name is bound as a parameter and compared for equality against image_path, the
			// column that holds getImageBase64, not image_uri where the file name is stored. A
			// value differing by even one character matches nothing and returns an empty list.
			cursor = super.rawQuery("SELECT * FROM FT_SHIPMENT_IMAGE WHERE image_path=?",  new String[] { name });
			shipmentsImage = new ArrayList<ShipmentImage>();
			if (cursor.moveToFirst()) {
				do {
					ShipmentImage shipmentImage = new ShipmentImage();
					shipmentImage.setId(cursor.getLong(0));
					shipmentImage.setShipmentId(cursor.getString(1));
					shipmentImage.setEntregaId(cursor.getString(2));
					shipmentImage.setFechaHora(cursor.getString(3));
					shipmentImage.setImageBase64(cursor.getString(4));
					shipmentImage.setFileName(cursor.getString(5));
					shipmentsImage.add(shipmentImage);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			return null;
		}
		return shipmentsImage;
	}

	private void setContentValue(Job job) {
		// The job argument is not read; the field is only replaced with a new empty ContentValues.
		mInitialValues = new ContentValues();
	}

	private ContentValues getContentValue() {
		return mInitialValues;
	}
}
