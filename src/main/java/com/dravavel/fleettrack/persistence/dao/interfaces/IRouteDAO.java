/*
 * Declares route storage: insert, update, delete or find by id, and list by employee and company
 * or active by company.
 */
package com.dravavel.fleettrack.persistence.dao.interfaces;

import com.dravavel.fleettrack.model.entity.Route;

import java.util.List;

public interface IRouteDAO {

	void insertRoute(Route route);
	
	List<Route> getRoutesByEmployeeAndCompany(long employeeId,
			long companyId);

	Route getRouteById(long id);

	int deleteRoute(long id);
	
	int updateRoute(Route route);
	
	List<Route> getAllActiveRoutesByCompany(int companyId);

}
