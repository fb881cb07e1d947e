/*
 * Declares shipment image storage: insert, delete by id, and list all images or those matching a
 * name.
 */
package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.model.entity.ShipmentImage;

import java.util.List;

public interface IShipmentImageDAO {
	
	long insertShipmentImage(ShipmentImage shipmentImage);

	int deleteShipmentImageById(long id);

	List<ShipmentImage> getShipmentsImage();

	List<ShipmentImage> getShipmentsImageByName(String name);
	
}
