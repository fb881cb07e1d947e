/*
 * Wraps every route-related server call. Each method builds a request with an LTRestServices
 * factory, wraps the caller's LTResponse and hands it to newJsonCall with a numeric argument, 2
 * everywhere except onScanAddJob, which passes 0. Two calls also persist data before notifying the
 * caller: onGetRoutes stores routes in the route DAO stamped with the current employee and
 * company, and onGetJobs stores the route's jobs after setting pending jobs' delivered quantities
 * to the ordered ones. Most other wrappers turn a null body into onFailure with an empty
 * IOException and code 500, so their callers' onSuccess always gets a non-null value; onGetRoutes
 * and onGetJobs forward null as is.
 */
package com.dravavel.fleettrack.model.controller;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.CreateRouteRequestParam;
import com.dravavel.fleettrack.api.request.FinalizeRouteRequestParam;
import com.dravavel.fleettrack.api.request.GetWaypointsRequestParam;
import com.dravavel.fleettrack.api.request.RouteDetailRequest;
import com.dravavel.fleettrack.api.request.RoutePatenteRequest;
import com.dravavel.fleettrack.api.request.RouteRequestParam;
import com.dravavel.fleettrack.api.request.ScanAddJobRequestParam;
import com.dravavel.fleettrack.api.request.ScanNewRouteRequestParam;
import com.dravavel.fleettrack.api.response.DeliveriesResponse;
import com.dravavel.fleettrack.api.response.EmployeeResponse;
import com.dravavel.fleettrack.api.response.GetWaypointsResponse;
import com.dravavel.fleettrack.api.response.RoadMapsResponse;
import com.dravavel.fleettrack.api.response.RouteDetailResponse;
import com.dravavel.fleettrack.api.response.RouteResponse;
import com.dravavel.fleettrack.api.response.ScanPedidoAddJobResponse;
import com.dravavel.fleettrack.api.response.SortRouteResponse;
import com.dravavel.fleettrack.api.response.StopRouteResponse;
import com.dravavel.fleettrack.model.LTRestServices;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.Route;
import com.dravavel.fleettrack.model.entity.ShipmentDetail;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase controller para manejar todo lo relacionado a las rutas
 */
public class RouteController {
    private static RouteController instance = null;
    /**
     * Holds the last non-empty route list handed to saveRoutes.
     */
    private List<Route> mRoutes;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized RouteController getInstance() {
        if (instance == null) {
            instance = new RouteController();
        }
        return instance;
    }

    /**
     * Obtiene las rutas con los servidores y guarda en local
     * @param empleado
     * @param response
     */
    public void onGetRoutes(Empleado empleado, final LTResponse<RouteResponse> response) {
        // The request is keyed by employee id and vehicle id, so the employee and its vehiculo
        // must be non-null.
        LTRestServices.newJsonCall(LTRestServices.createGetRoutesRequest(new RoutePatenteRequest(empleado.getId(), empleado.getVehiculo().getId()), new LTResponse<RouteResponse>() {

            @Override
            public void onSuccess(RouteResponse r, int code) {
                // Only a non-empty route list is persisted; otherwise the database is left as it
                // was, yet the caller is still notified.
                if(r != null
                    && r.getRouteItems() != null
                    && r.getRouteItems().size() > 0) {
                    saveRoutes(r.getRouteItems());
                }

                // Called after saveRoutes, so the routes are already in the database when the
                // caller's onSuccess runs.
                response.onSuccess(r, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Obtiene la lista de deliveries de una ruta
     * @param idRoute
     * @param idEmpleado
     * @param response
     */
    public void onGetJobs(final String idRoute, String idEmpleado, final LTResponse<RouteDetailResponse> response) {
        LTRestServices.newJsonCall(LTRestServices.createGetJobsRequest(idRoute,idEmpleado,new LTResponse<RouteDetailResponse>() {

            @Override
            public void onSuccess(RouteDetailResponse r, int code) {
                // Jobs are saved only when the server reports codigo 200 and the route has at
                // least one job.
                if(r != null && r.getGenericResponse() != null
                    && r.getGenericResponse().getCodigo() == 200
                    && r.getRoute() != null && r.getRoute().getJobs() != null
                    && r.getRoute().getJobs().size() > 0) {
                    // idRoute is parsed with Long.valueOf, e.g. "42" becomes 42L; a non-numeric id
                    // would throw NumberFormatException inside this callback.
                    saveJobs(r.getRoute().getJobs(), Long.valueOf(idRoute));
                }
                // Forwarded whether or not jobs were saved, null body included.
                response.onSuccess(r, code);

            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Emite un evento para comienzo de ruta en el servidor
     * @param requestParam
     * @param response
     */
    public void onStartRoute(RouteRequestParam requestParam, final LTResponse<GenericResponse> response) {
        // A null body is turned into a failure, so the caller's onSuccess always receives a
        // response object.
        LTRestServices.newJsonCall(LTRestServices.createStartRouteRequest(requestParam, new LTResponse<GenericResponse>() {

            @Override
            public void onSuccess(GenericResponse r, int code) {
                if( r != null) {
                    response.onSuccess(r, code);
                }else {
                    // The 500 is set here, not by the server, and the IOException carries no
                    // message.
                    response.onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Finaliza la ruta con el servidor
     * @param requestParam
     * @param response
     */
    public void onFinalizeRoute(FinalizeRouteRequestParam requestParam, final LTResponse<GenericResponse> response) {
        // Same null-to-failure rule as onStartRoute.
        LTRestServices.newJsonCall(LTRestServices.createFinalizeRouteRequest(requestParam, new LTResponse<GenericResponse>() {

            @Override
            public void onSuccess(GenericResponse r, int code) {
                if( r != null) {
                    response.onSuccess(r, code);
                }else {
                    response.onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Obtiene la lista de hojas de rutas con el servidor
     * @param empleado
     * @param response
     */
    public void onGetRoadMaps(Empleado empleado, final LTResponse<RoadMapsResponse> response) {
        // Null roadmap bodies become failures with code 500.
        LTRestServices.newJsonCall(LTRestServices.createGetRoadMapsRequest(empleado, new LTResponse<RoadMapsResponse>() {

            @Override
            public void onSuccess(RoadMapsResponse r, int code) {
                if( r != null) {
                    response.onSuccess(r, code);
                }else {
                    response.onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Obtiene la lista de deliveries con el servidor
     * @param empleado
     * @param response
     */
    public void onGetDeliveries(Empleado empleado, final LTResponse<DeliveriesResponse> response) {
        // Null delivery bodies become failures with code 500; nothing is stored locally.
        LTRestServices.newJsonCall(LTRestServices.createGetDeliveriesRequest(empleado, new LTResponse<DeliveriesResponse>() {

            @Override
            public void onSuccess(DeliveriesResponse r, int code) {
                if( r != null) {
                    response.onSuccess(r, code);
                }else {
                    response.onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Crear una ruta con el servidor
     * @param requestParam
     * @param response
     */
    public void onCreateRoute(CreateRouteRequestParam requestParam, final LTResponse<GenericResponse> response) {
        // Null bodies become failures with code 500.
        LTRestServices.newJsonCall(LTRestServices.createCreateRouteRequest(requestParam, new LTResponse<GenericResponse>() {

            @Override
            public void onSuccess(GenericResponse r, int code) {
                if( r != null) {
                    response.onSuccess(r, code);
                }else {
                    response.onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Consulta con el servidor la lista de choferes disponible
     * @param empleado
     * @param response
     */
    public void onGetChoferes(Empleado empleado, LTResponse<EmployeeResponse> response) {
        // Null bodies become failures with code 500, so the caller gets either a response or an
        // error.
        LTRestServices.newJsonCall(LTRestServices.createChoferesRequest(empleado, new LTResponse<EmployeeResponse>() {

            @Override
            public void onSuccess(EmployeeResponse r, int code) {
                if( r != null) {
                    response.onSuccess(r, code);
                }else {
                    response.onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Consulta con el servidor la lista de waypoints para la ruta
     * @param requestParam
     * @param response
     */
    public void onGetWaypoints(GetWaypointsRequestParam requestParam, final LTResponse<GetWaypointsResponse> response) {
        // Null bodies become failures with code 500.
        LTRestServices.newJsonCall(LTRestServices.createGetWaypointsRequest(requestParam, new LTResponse<GetWaypointsResponse>() {

            @Override
            public void onSuccess(GetWaypointsResponse r, int code) {
                if( r != null) {
                    response.onSuccess(r, code);
                }else {
                    response.onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Verifica que la ruta haya cambiado en el servidor
     * @param id
     * @param response
     */
    public void onCheckUpdateRoute(String id, LTResponse<Integer> response) {
        // The server result is a bare Integer; a null value is reported as a failure with code
        // 500.
        LTRestServices.newJsonCall(LTRestServices.createCheckUpdateRouteRequest(id, new LTResponse<Integer>() {

            @Override
            public void onSuccess(Integer r, int code) {
                if( r != null) {
                    response.onSuccess(r, code);
                }else {
                    response.onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Consulta las proximas paradas
     * @param requestParam
     * @param response
     */
    public void onGetNextStops(RouteDetailRequest requestParam, final LTResponse<StopRouteResponse> response) {
        // Uses the same RouteDetailRequest type as onAddStepsToTrip and onUpdateETA, each with its
        // own factory.
        LTRestServices.newJsonCall(LTRestServices.createStopsRouteRequest(requestParam, new LTResponse<StopRouteResponse>() {

            @Override
            public void onSuccess(StopRouteResponse r, int code) {
                if( r != null) {
                    response.onSuccess(r, code);
                }else {
                    response.onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Agregar pasos al viaje
     * @param requestParam
     * @param response
     */
    public void onAddStepsToTrip(RouteDetailRequest requestParam, final LTResponse<GenericResponse> response) {
        // Null bodies become failures with code 500.
        LTRestServices.newJsonCall(LTRestServices.createAddStepsToTripRequest(requestParam, new LTResponse<GenericResponse>() {

            @Override
            public void onSuccess(GenericResponse r, int code) {
                if( r != null) {
                    response.onSuccess(r, code);
                }else {
                    response.onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Actualiza la ETA en el servidor
     * @param requestParam
     * @param response
     */
    public void onUpdateETA(RouteDetailRequest requestParam, final LTResponse<GenericResponse> response) {
        // Null bodies become failures with code 500.
        LTRestServices.newJsonCall(LTRestServices.createUpdateETARequest(requestParam, new LTResponse<GenericResponse>() {

            @Override
            public void onSuccess(GenericResponse r, int code) {
                if( r != null) {
                    response.onSuccess(r, code);
                }else {
                    response.onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Reordena los deliveries de la ruta en el servidor
     * @param requestParam
     * @param response
     */
    public void onSortRoute(Route requestParam, final LTResponse<SortRouteResponse> response) {
        // The Route object itself is the request body.
        LTRestServices.newJsonCall(LTRestServices.createSortRouteRequest(requestParam, new LTResponse<SortRouteResponse>() {

            @Override
            public void onSuccess(SortRouteResponse r, int code) {
                if( r != null) {
                    response.onSuccess(r, code);
                }else {
                    response.onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Escanear una nueva ruta
     * @param requestParam
     * @param response
     */
    public void onScanNewRoute(ScanNewRouteRequestParam requestParam, final LTResponse<GenericResponse> response) {
        // Null bodies become failures with code 500.
        LTRestServices.newJsonCall(LTRestServices.createScanNewRouteRequest(requestParam, new LTResponse<GenericResponse>() {

            @Override
            public void onSuccess(GenericResponse r, int code) {
                if( r != null) {
                    response.onSuccess(r, code);
                }else {
                    response.onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Agregar un trabajo a una ruta con el servidor
     * @param requestParam
     * @param response
     */
    public void onScanAddJob(ScanAddJobRequestParam requestParam, final LTResponse<ScanPedidoAddJobResponse> response) {
        // Same wrapper as the other calls, except that newJsonCall gets 0 instead of 2.
        LTRestServices.newJsonCall(LTRestServices.createScanAddJobRequest(requestParam, new LTResponse<ScanPedidoAddJobResponse>() {

            @Override
            public void onSuccess(ScanPedidoAddJobResponse r, int code) {
                if( r != null) {
                    response.onSuccess(r, code);
                }else {
                    response.onFailure(new IOException(), 500);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 0);
    }

    /**
     * Guarda los deliveries
     * @param jobs
     */
    private void saveJobs(List<Job>jobs, Long idRoute) {
        // Every job is inserted whatever its state; only pending jobs get their shipments
        // rewritten first.
        for (Job job: jobs){
            // A null state is skipped. compareTo(Job.STATE_PENDING) == 0 means the job is pending.
            if(job.getState() != null
                && job.getState().compareTo(Job.STATE_PENDING) == 0) {
                // New lists replace the job's shipments and details, holding the same objects
                // after the quantity update.
                List<Shipments> listaRemitos = new ArrayList<>();
                List<ShipmentDetail> listaDetalle;

                // For a pending job getremitos and each getdetalleremito must be non-null, or the
                // loop throws.
                for (Shipments shipment: job.getremitos()) {
                    listaDetalle = new ArrayList<>();

                    for (ShipmentDetail detail : shipment.getdetalleremito()) {
                        // Delivered quantity starts equal to the ordered quantity, e.g. cantidad 5
                        // gives cantidadentregada 5, so a pending job is stored as fully delivered
                        // until changed.
                        detail.setcantidadentregada(detail.getcantidad());
                        listaDetalle.add(detail);
                    }
                    shipment.setdetalleremito(listaDetalle);
                    listaRemitos.add(shipment);
                }
                job.setremitos(listaRemitos);
            }
            // idRoute links each stored job to its route.
            Database.jobDao.insertJob(job, idRoute);
        }
    }

    /**
     * Guarda las rutas
     * @param routes
     */
    private void saveRoutes(List<Route> routes) {
        // Keeps a reference to the list given, not a copy.
        mRoutes = routes;
        for (Route r: mRoutes) {
            // Employee and company ids come from UserController on each pass, so an employee must
            // be set before routes are saved.
            r.setEmployeeId(String.valueOf(UserController.getInstance().getEmployee().getId()));
            r.setCompanyId(String.valueOf(UserController.getInstance().getEmployee().getEmpresa().getId()));

            // Insert-or-update by route id, so fetching the same route again refreshes the stored
            // row instead of adding a second one.
            if(Database.getRouteDao().getRouteById(r.getId()) == null) {
                Database.getRouteDao().insertRoute(r);
            }else {
                Database.getRouteDao().updateAllRoute(r);
            }
        }
    }
}
