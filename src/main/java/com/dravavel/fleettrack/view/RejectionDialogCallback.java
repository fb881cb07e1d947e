/*
 * Declares two overloads that receive a rejection result for a job: a value and message type,
 * optionally with a list of shipments.
 */
package com.dravavel.fleettrack.view;

import com.dravavel.fleettrack.model.MessageType;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.Shipments;

import java.util.List;

public interface RejectionDialogCallback {
    void getResults(Job mSelectedJob, String value, MessageType msgType);

    void getResults(Job mSelectedJob, List<Shipments> orders, String value, MessageType msgType);
}
