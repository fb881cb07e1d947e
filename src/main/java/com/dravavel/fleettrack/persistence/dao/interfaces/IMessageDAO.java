/*
 * Declares message storage: add, update, fetch all messages, and find one by a job id.
 */
package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.model.entity.Message;

import java.util.List;

public interface IMessageDAO {

		long addMessage(Message message);
		
		List<Message> fetchAllMessages();
		
		int updateMessage(Message message);

		Message getMessageByJobId(long id);
}
