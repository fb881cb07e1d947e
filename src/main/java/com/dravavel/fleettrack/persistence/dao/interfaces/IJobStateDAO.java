/*
 * Declares job-state storage: insert, delete by job id, mark one saved, read one per job, and
 * gather pending jobs.
 */
package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.model.entity.JobState;
import com.dravavel.fleettrack.model.entity.PendingJob;

public interface IJobStateDAO {

	long insertJobState(JobState jobState);

	int deleteJobStatesByJobId(long jobId);

	long setSaved(JobState jobState);

	PendingJob getAllPendingJobs();

	JobState getJobStateByJob(long jobId);
}
