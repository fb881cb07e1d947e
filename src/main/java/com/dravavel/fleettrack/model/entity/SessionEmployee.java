package com.dravavel.fleettrack.model.entity;

import java.util.List;

/**
 * Employees of the current session, handed to RefreshParamsTask; the first one is used.
 */
public class SessionEmployee {

    private List<Empleado> empleadoList;

    public List<Empleado> getEmpleadoList() {
        return empleadoList;
    }

    public void setEmpleadoList(List<Empleado> empleadoList) {
        this.empleadoList = empleadoList;
    }
}
