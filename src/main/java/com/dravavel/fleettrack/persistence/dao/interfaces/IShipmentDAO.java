package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.model.entity.Shipments;

import java.util.List;

/**
 * Shipment storage. Shipments are read per job and deleted per route.
 */
public interface IShipmentDAO {

	void insertShipments(Shipments shipment, long jobId);

	List<Shipments> getShipmentsForJob(long _id,long idTrabajo);

	Shipments getShipmentById(long id);

	int deleteShipmentsByRouteId(long routeId);



}
