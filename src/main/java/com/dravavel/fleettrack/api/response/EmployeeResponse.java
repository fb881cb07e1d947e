package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.model.entity.VehicleEmployee;

import java.util.List;

/**
 * Esta clase representa la estructura de datos que devuelve la API con el detalle de los choferes
 */
public class EmployeeResponse {
    private List<VehicleEmployee> choferesList;
    /**
     * The accessors keep the genericReponse spelling, so callers use getGenericReponse rather than
     * the getGenericResponse found on sibling responses.
     */
    private GenericResponse genericReponse;

    public List<VehicleEmployee> getChoferesList() {
        return choferesList;
    }

    public void setChoferesList(List<VehicleEmployee> choferesList) {
        this.choferesList = choferesList;
    }

    public GenericResponse getGenericReponse() {
        return genericReponse;
    }

    public void setGenericReponse(GenericResponse genericReponse) {
        this.genericReponse = genericReponse;
    }
}
