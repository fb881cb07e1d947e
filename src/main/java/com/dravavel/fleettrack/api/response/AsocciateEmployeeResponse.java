/*
 * Holds a GenericResponse status block and a list of Empleado. Both fields only have getters, so
 * nothing in this class ever sets them, and both are null until something else fills them.
 */
package com.dravavel.fleettrack.api.response;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.model.entity.Empleado;

import java.util.List;

/**
 * Employees of the logged user, one per company.
 */
public class AsocciateEmployeeResponse {
    private GenericResponse response;
    private List<Empleado> empleados;

    public GenericResponse getResponse() {
        return response;
    }

    public List<Empleado> getEmpleados() {
        return empleados;
    }
}
