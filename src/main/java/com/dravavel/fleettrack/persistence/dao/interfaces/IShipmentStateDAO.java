/*
 * Declares shipment state storage, implemented by ShipmentStateDAO: insert per job state, delete
 * per shipment, list shipments per job state.
 */
package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.model.entity.Shipments;

import java.util.List;

public interface IShipmentStateDAO {

	long insertShipmentsStateUpdate(long jobStateId, Shipments shipment);

	int deleteShipmentStatesByShipmentId(long shipmentId);

	List<Shipments> getShipmentIdForJobState(long jobStateId);
}
