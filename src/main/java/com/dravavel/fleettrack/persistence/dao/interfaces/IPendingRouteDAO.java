package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.api.request.FinalizeRouteRequestParam;

import java.util.List;

/**
 * Holds finalize-route requests waiting to be sent, each removed by its route id.
 */
public interface IPendingRouteDAO {

	long addPendingRoute(FinalizeRouteRequestParam pendingRouteToSend);

	List<FinalizeRouteRequestParam> fetchAllPendingRoutes();

	long removePendingRoute(long routeId);
	
}
