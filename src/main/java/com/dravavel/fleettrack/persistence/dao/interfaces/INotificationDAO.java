package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.model.entity.Notification;

import java.util.List;

/**
 * Notification storage. fetchAllNotifications filters by the ultimaFecha date it is given.
 */
public interface INotificationDAO {

		long addNotification(Notification notification);
		
		List<Notification> fetchAllNotifications(String ultimaFecha);
		
		int updateNotification(Notification notification);
	
}
