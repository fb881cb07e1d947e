/*
 * Declares queued position storage: add and update position request parameters, and fetch
 * unprocessed ones or their count.
 */
package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.api.request.PostPositionRequestParam;

import java.util.List;

public interface ILocationDAO {

    long addLocation(PostPositionRequestParam locationToAdd);

    int updateLocation(PostPositionRequestParam PostLocation);

    List<PostPositionRequestParam> fetchNotProcessedLocations();

    int fetchNotProcessedLocationsCount();
}
