package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.model.entity.LogisticState;

import java.util.List;

/**
 * Logistic state storage. update targets a job's state row; time picks the time column written.
 */
public interface ILogisticStateDAO {

	long addLogisticState(LogisticState log);

	List<LogisticState> getLogisticStatesByJob(long jobsId);

	int update(long jobId, LogisticState log, int time);
	
}
