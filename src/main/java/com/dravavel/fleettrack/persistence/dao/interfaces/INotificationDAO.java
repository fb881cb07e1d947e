package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.model.entity.Notification;

import java.util.List;

/**
 * Notification storage. fetchAllNotifications filters by the numberType string it is given.
 */
public interface INotificationDAO {

		long addNotification(Notification key);
		
		List<Notification> fetchAllNotifications(String numberType);
		
		int updateNotification(Notification key);
	
}
