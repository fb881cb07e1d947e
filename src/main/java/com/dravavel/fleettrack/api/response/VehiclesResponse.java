/*
 * Carries one API reply that pairs a list of VehicleEmployee entries with the GenericResponse
 * status block. The status field is declared after its accessors, which Java allows, and both
 * fields start null.
 */
package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.model.entity.VehicleEmployee;

import java.util.List;

public class VehiclesResponse {
    private List<VehicleEmployee> vehicleList;

    public List<VehicleEmployee> getVehicleList() {
        return vehicleList;
    }

    public void setVehicleList(List<VehicleEmployee> vehicleList) {
        this.vehicleList = vehicleList;
    }

    public GenericResponse getGenericReponse() {
        return genericReponse;
    }

    public void setGenericReponse(GenericResponse genericReponse) {
        this.genericReponse = genericReponse;
    }

    private GenericResponse genericReponse;
}
