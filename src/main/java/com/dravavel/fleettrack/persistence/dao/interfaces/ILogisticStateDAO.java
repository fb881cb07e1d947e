package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.model.entity.LogisticState;

import java.util.List;

/**
 * Logistic state storage. update targets the row given by idBd and also takes error_id.
 */
public interface ILogisticStateDAO {

	long addLogisticState(LogisticState log);

	List<LogisticState> getLogisticStatesByJob(long jobsId);

	int update(long idBd, LogisticState log, int error_id);
	
}
