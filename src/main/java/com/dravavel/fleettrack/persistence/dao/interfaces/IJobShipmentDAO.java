/*
 * Declares one insert that maps a job id to a shipment id.
 */
package com.dravavel.fleettrack.persistence.dao.interfaces;

public interface IJobShipmentDAO {

	long insertJobShipmentsStateMap(long job_id, long shipment_id);
}
