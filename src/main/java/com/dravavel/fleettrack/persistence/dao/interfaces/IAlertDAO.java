/*
 * Declares alert storage: add, update, delete by id or all, and fetch unprocessed alerts, their
 * count, or alerts of a job.
 */
package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.model.entity.Alerta;

import java.util.List;

public interface IAlertDAO {

	long addAlert(Alerta candidate);
	
	int updateAlert(Alerta alertToUpdate);

	void deleteAlertById(long id);
	
	List<Alerta> fetchNotProcessedAlerts();

	List<Alerta> fetchAlertsByJob(String id);
	
	int fetchNotProcessedAlertsCount();

	void deleteAllAlerts();
	
}
