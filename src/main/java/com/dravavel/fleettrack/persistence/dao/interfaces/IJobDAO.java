/*
 * Declares job storage keyed by route: insert under a route, list or delete per route, find by id,
 * _id or first pending.
 */
package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.model.entity.Job;

import java.util.List;

public interface IJobDAO {

	void insertJob(Job job, long routeId);

	List<Job> getJobsByRouteId(long routeId);

	Job getFirstPendingJobByRouteId(long routeId);

	Job getJobById(long id);

	Job getJobBy_Id(long _id);

	int deleteJobsByRouteId(long routeId);
	
	int updateJobState(Job job);

}
