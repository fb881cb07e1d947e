/*
 * Carries one API reply that pairs the GenericResponse status block with a list of RoadMap entries
 * held in hdrs. The setters store the given references as is, and both fields start null.
 */
package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.model.entity.RoadMap;

import java.util.List;

public class RoadMapsResponse {
    private GenericResponse genericResponse;
    private List<RoadMap> hdrs;

    public GenericResponse getGenericResponse() {
        return genericResponse;
    }

    public void setGenericResponse(GenericResponse genericReponse) {
        this.genericResponse = genericReponse;
    }

    public List<RoadMap> getHdrs() {
        return hdrs;
    }

    public void setHdrs(List<RoadMap> hdrs) {
        this.hdrs = hdrs;
    }
}
