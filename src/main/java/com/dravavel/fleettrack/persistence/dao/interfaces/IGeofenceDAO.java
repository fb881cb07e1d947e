/*
 * Declares geofence storage: add, update, link to a route, fetch all or by route, delete all, and
 * read the last geofence event.
 */
package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.model.entity.Geocerca;

import java.util.List;

public interface IGeofenceDAO {
	
	long addGeofence(Geocerca geocerca);

	int updateGeofence(Geocerca geocerca);

	int associateRoute(long idBdGeofence, long idRoute);
	
	List<Geocerca> fetchAllGeofences();

	List<Geocerca> fetchGeofencesByRouteId(long routeId);

	void deleteAllGeofences();
	
	Geocerca getLastGeofenceEvent();
	
}
