package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.model.entity.ShipmentDetail;

/**
 * Shipment detail storage. Details are inserted per shipment and deleted by route id.
 */
public interface IShipmentDetailDAO {


	void insertShipmentDetails(ShipmentDetail shipmentDetail, long shipmentId);

	long updateShipmentDatails(ShipmentDetail shipmentDetail);
	
	int deleteShipmentDetailByRouteId(long routeId);
}
