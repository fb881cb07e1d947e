/*
 * Builds the app's REST calls and sends them over OkHttp. Each static factory pairs one payload (a
 * user, an employee, an entity or a parameter object) with a typed LTResponse listener and returns
 * it as a concrete LTRequest subclass. The factories only call a constructor; sending is a
 * separate step in the newCall family. Those methods take a built LTRequest, pick one of its
 * OkHttp request forms (plain, JSON body, GET JSON or external GET JSON), create a fresh client
 * and enqueue the request with the request's own callback. The retrying variants rearm a timeout
 * listener on the same LTRequest before each send, so every retry reuses that one object.
 */
package com.dravavel.fleettrack.model;

import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.CloseSessionRequestParam;
import com.dravavel.fleettrack.api.request.CreateRouteRequestParam;
import com.dravavel.fleettrack.api.request.FinalizeRouteRequestParam;
import com.dravavel.fleettrack.api.request.GetETARequestParam;
import com.dravavel.fleettrack.api.request.GetWaypointsRequestParam;
import com.dravavel.fleettrack.api.request.LoginOrderRequestParam;
import com.dravavel.fleettrack.api.request.LoginWithDniRequestParam;
import com.dravavel.fleettrack.api.request.PostPositionRequestParam;
import com.dravavel.fleettrack.api.request.RouteDetailRequest;
import com.dravavel.fleettrack.api.request.RoutePatenteRequest;
import com.dravavel.fleettrack.api.request.RouteRequestParam;
import com.dravavel.fleettrack.api.request.ScanAddJobRequestParam;
import com.dravavel.fleettrack.api.request.ScanNewRouteRequestParam;
import com.dravavel.fleettrack.api.request.SendImageRequestParam;
import com.dravavel.fleettrack.api.request.SendJobStatusRequestParam;
import com.dravavel.fleettrack.api.request.SendPushFromXmppMessageRequest;
import com.dravavel.fleettrack.api.request.StartEstadoLogisticoRequestParam;
import com.dravavel.fleettrack.api.response.AsocciateEmployeeResponse;
import com.dravavel.fleettrack.api.response.DeliveriesResponse;
import com.dravavel.fleettrack.api.response.EmployeeResponse;
import com.dravavel.fleettrack.api.response.GetETAResponse;
import com.dravavel.fleettrack.api.response.GetMotivosRechazoResponse;
import com.dravavel.fleettrack.api.response.GetParametersResponse;
import com.dravavel.fleettrack.api.response.GetWaypointsResponse;
import com.dravavel.fleettrack.api.response.LoginResponse;
import com.dravavel.fleettrack.api.response.PersistenceResponse;
import com.dravavel.fleettrack.api.response.RoadMapsResponse;
import com.dravavel.fleettrack.api.response.RouteDetailResponse;
import com.dravavel.fleettrack.api.response.RouteResponse;
import com.dravavel.fleettrack.api.response.ScanPedidoAddJobResponse;
import com.dravavel.fleettrack.api.response.SortRouteResponse;
import com.dravavel.fleettrack.api.response.StopRouteResponse;
import com.dravavel.fleettrack.api.response.VehiclesResponse;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.model.entity.Email;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.MobileApp;
import com.dravavel.fleettrack.model.entity.Route;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.fleettrack.model.entity.UserToken;
import com.dravavel.fleettrack.model.rest.core.LTRequest;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.model.rest.core.LTTimeoutListener;
import com.dravavel.fleettrack.model.rest.post.AddStepsTripRequest;
import com.dravavel.fleettrack.model.rest.post.AssociateEmployeeRequest;
import com.dravavel.fleettrack.model.rest.post.CheckUpdateRouteRequest;
import com.dravavel.fleettrack.model.rest.post.CheckVersionRequest;
import com.dravavel.fleettrack.model.rest.post.CloseSessionRequest;
import com.dravavel.fleettrack.model.rest.post.ConfirmResetPasswordRequest;
import com.dravavel.fleettrack.model.rest.post.CreateRouteRequest;
import com.dravavel.fleettrack.model.rest.post.EditProfileRequest;
import com.dravavel.fleettrack.model.rest.post.FinalizeRouteRequest;
import com.dravavel.fleettrack.model.rest.post.GetChoferesRequest;
import com.dravavel.fleettrack.model.rest.post.GetDeliveriesRequest;
import com.dravavel.fleettrack.model.rest.post.GetETARequest;
import com.dravavel.fleettrack.model.rest.post.GetJobsRequest;
import com.dravavel.fleettrack.model.rest.post.GetMotivosRechazoRequest;
import com.dravavel.fleettrack.model.rest.post.GetParametersRequest;
import com.dravavel.fleettrack.model.rest.post.GetRoadMapsRequest;
import com.dravavel.fleettrack.model.rest.post.GetRoutesRequest;
import com.dravavel.fleettrack.model.rest.post.GetVehiclesRequest;
import com.dravavel.fleettrack.model.rest.post.GetWaypointsRequest;
import com.dravavel.fleettrack.model.rest.post.LoginOrderRequest;
import com.dravavel.fleettrack.model.rest.post.LoginRequest;
import com.dravavel.fleettrack.model.rest.post.LoginWithDniRequest;
import com.dravavel.fleettrack.model.rest.post.PostAlertRequest;
import com.dravavel.fleettrack.model.rest.post.PostDiscardPositionRequest;
import com.dravavel.fleettrack.model.rest.post.PostPositionRequest;
import com.dravavel.fleettrack.model.rest.post.PostSortRouteRequest;
import com.dravavel.fleettrack.model.rest.post.ReSendActivateRequest;
import com.dravavel.fleettrack.model.rest.post.RegistrationRequest;
import com.dravavel.fleettrack.model.rest.post.ResetPasswordRequest;
import com.dravavel.fleettrack.model.rest.post.ScanAddJobRequest;
import com.dravavel.fleettrack.model.rest.post.ScanNewRouteRequest;
import com.dravavel.fleettrack.model.rest.post.SendChatNotificationRequest;
import com.dravavel.fleettrack.model.rest.post.SendImageRequest;
import com.dravavel.fleettrack.model.rest.post.SendJobStatusRequest;
import com.dravavel.fleettrack.model.rest.post.SendMailRequest;
import com.dravavel.fleettrack.model.rest.post.SendTokenRequest;
import com.dravavel.fleettrack.model.rest.post.StartLogisticStateRequest;
import com.dravavel.fleettrack.model.rest.post.StartRouteRequest;
import com.dravavel.fleettrack.model.rest.post.StopsRouteRequest;
import com.dravavel.fleettrack.model.rest.post.UpdateETARequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Has only static members and no fields, so there is nothing to instantiate; the only settings
 * calls share are the timeouts built in createCliente.
 */
public class LTRestServices {

    /**
     * The type argument of the listener fixes what the reply is parsed into, here a
     * GenericResponse; every factory below follows the same payload-plus-listener pattern.
     */
    public static LTRequest createCheckVersionRequest(MobileApp app, LTResponse<GenericResponse> response) {
        return new CheckVersionRequest(app, response);
    }

    /**
     * Login, registration, reset confirmation and profile editing all take a User and report a
     * LoginResponse, so one handler type can serve all four flows.
     */
    public static LTRequest createLoginRequest(User user, LTResponse<LoginResponse> response) {
        return new LoginRequest(user, response);
    }

    public static LTRequest createRegistrationRequest(User user, LTResponse<LoginResponse> response) {
        return new RegistrationRequest(user, response);
    }

    /**
     * Starting a reset answers only with a GenericResponse; the LoginResponse comes from
     * createConfirmResetPasswordRequest.
     */
    public static LTRequest createResetPasswordRequest(User user, LTResponse<GenericResponse> response) {
        return new ResetPasswordRequest(user, response);
    }

    public static LTRequest createConfirmResetPasswordRequest(User user, LTResponse<LoginResponse> response) {
        return new ConfirmResetPasswordRequest(user, response);
    }

    public static LTRequest createEditProfileRequest(User user, LTResponse<LoginResponse> response) {
        return new EditProfileRequest(user, response);
    }

    public static LTRequest createSendTokenRequest(UserToken userToken, LTResponse<GenericResponse> response) {
        return new SendTokenRequest(userToken, response);
    }

    public static LTRequest createSendMailRequest(Email email, LTResponse<GenericResponse> response) {
        return new SendMailRequest(email, response);
    }

    public static LTRequest createReSendActivateRequest(User user, LTResponse<GenericResponse> response) {
        return new ReSendActivateRequest(user, response);
    }

    /**
     * Shares AsocciateEmployeeResponse with createLoginWithDniRequest and createLoginOrderRequest,
     * so all three hand back the same result shape.
     */
    public static LTRequest createAssociateEmployeeRequest(User user, LTResponse<AsocciateEmployeeResponse> response) {
        return new AssociateEmployeeRequest(user, response);
    }

    /**
     * Routes are looked up with a RoutePatenteRequest, while starting one takes a different
     * parameter type, RouteRequestParam.
     */
    public static LTRequest createGetRoutesRequest(RoutePatenteRequest routes, LTResponse<RouteResponse> response) {
        return new GetRoutesRequest(routes, response);
    }

    public static LTRequest createStartRouteRequest(RouteRequestParam routes, LTResponse<GenericResponse> response) {
        return new StartRouteRequest(routes, response);
    }

    /**
     * Both identifiers are plain strings, so the argument order matters: route id first, then employee
     * id. Swapping them still compiles.
     */
    public static LTRequest createGetJobsRequest(String routeId, String employeeId, LTResponse<RouteDetailResponse> response) {
        return new GetJobsRequest(routeId, employeeId, response);
    }

    /**
     * Starting a logistic state and sending a job status each carry their own parameter object and
     * both answer with GenericResponse.
     */
    public static LTRequest createStartLogisticStateRequest(StartEstadoLogisticoRequestParam params, LTResponse<GenericResponse> response) {
        return new StartLogisticStateRequest(params, response);
    }

    public static LTRequest createSendJobStateRequest(SendJobStatusRequestParam params, LTResponse<GenericResponse> response) {
        return new SendJobStatusRequest(params, response);
    }

    /**
     * Parameters are keyed only by the employee id string.
     */
    public static LTRequest createGetParametersRequest(String employeeId, LTResponse<GetParametersResponse> response) {
        return new GetParametersRequest(employeeId, response);
    }

    /**
     * Takes the same PostPositionRequestParam as createPostDiscardPositionRequest; only the
     * request class differs, so one position object can be sent either way.
     */
    public static LTRequest createPostPositionRequest(PostPositionRequestParam position, LTResponse<GenericResponse> response) {
        return new PostPositionRequest(position, response);
    }

    public static LTRequest createFinalizeRouteRequest(FinalizeRouteRequestParam positionFinalizeRoute, LTResponse<GenericResponse> response) {
        return new FinalizeRouteRequest(positionFinalizeRoute, response);
    }

    /**
     * Vehicles, road maps, deliveries, drivers and rejection reasons are all fetched from an
     * Empleado entity, each with its own response type.
     */
    public static LTRequest createGetVehiclesRequest(Empleado emp, LTResponse<VehiclesResponse> response) {
        return new GetVehiclesRequest(emp, response);
    }

    public static LTRequest createGetEtaRequest(GetETARequestParam params, LTResponse<GetETAResponse> response) {
        return new GetETARequest(params, response);
    }

    public static LTRequest createPostAlertRequest(Alerta alerta, LTResponse<PersistenceResponse> response) {
        return new PostAlertRequest(alerta, response);
    }

    public static LTRequest createCloseSessionRequest(CloseSessionRequestParam params, LTResponse<GenericResponse> response) {
        return new CloseSessionRequest(params, response);
    }

    public static LTRequest createGetRoadMapsRequest(Empleado emp, LTResponse<RoadMapsResponse> response) {
        return new GetRoadMapsRequest(emp, response);
    }

    public static LTRequest createGetDeliveriesRequest(Empleado emp, LTResponse<DeliveriesResponse> response) {
        return new GetDeliveriesRequest(emp, response);
    }

    public static LTRequest createCreateRouteRequest(CreateRouteRequestParam routeRequestParams, LTResponse<GenericResponse> response) {
        return new CreateRouteRequest(routeRequestParams, response);
    }

    public static LTRequest createChoferesRequest(Empleado emp, LTResponse<EmployeeResponse> response) {
        return new GetChoferesRequest(emp, response);
    }

    public static LTRequest createGetMotivosRechazoRequest(Empleado emp, LTResponse<GetMotivosRechazoResponse> response) {
        return new GetMotivosRechazoRequest(emp, response);
    }

    public static LTRequest createPostDiscardPositionRequest(PostPositionRequestParam position, LTResponse<GenericResponse> response) {
        return new PostDiscardPositionRequest(position, response);
    }

    public static LTRequest createGetWaypointsRequest(GetWaypointsRequestParam trip, LTResponse<GetWaypointsResponse> response) {
        return new GetWaypointsRequest(trip, response);
    }

    public static LTRequest createLoginWithDniRequest(LoginWithDniRequestParam loginWithDniRequestParam, LTResponse<AsocciateEmployeeResponse> response) {
        return new LoginWithDniRequest(loginWithDniRequestParam, response);
    }

    public static LTRequest createLoginOrderRequest(LoginOrderRequestParam loginOrderRequestParam, LTResponse<AsocciateEmployeeResponse> response) {
        return new LoginOrderRequest(loginOrderRequestParam, response);
    }

    /**
     * Unlike the other factories, the listener here receives a bare Integer rather than a response
     * object.
     */
    public static LTRequest createCheckUpdateRouteRequest(String idRoute, LTResponse<Integer> response) {
        return new CheckUpdateRouteRequest(idRoute, response);
    }

    /**
     * Stops, added steps and ETA updates all take a RouteDetailRequest; only the stop query
     * returns something beyond a GenericResponse.
     */
    public static LTRequest createStopsRouteRequest(RouteDetailRequest details, LTResponse<StopRouteResponse> response) {
        return new StopsRouteRequest(details, response);
    }

    public static LTRequest createAddStepsToTripRequest(RouteDetailRequest details, LTResponse<GenericResponse> response) {
        return new AddStepsTripRequest(details, response);
    }

    public static LTRequest createSendChatNotificationRequest(SendPushFromXmppMessageRequest sendPush, LTResponse<GenericResponse> response) {
        return new SendChatNotificationRequest(sendPush, response);
    }

    public static LTRequest createUpdateETARequest(RouteDetailRequest details, LTResponse<GenericResponse> response) {
        return new UpdateETARequest(details, response);
    }

    /**
     * Takes a whole Route entity and builds a PostSortRouteRequest; the result arrives as a
     * SortRouteResponse.
     */
    public static LTRequest createSortRouteRequest(Route route, LTResponse<SortRouteResponse> response) {
        return new PostSortRouteRequest(route, response);
    }

    public static LTRequest createSendImageRequest(SendImageRequestParam p, LTResponse<GenericResponse> response) {
        return new SendImageRequest(p, response);
    }

    /**
     * Scanning a new route answers with GenericResponse, while adding a job by scan returns a
     * ScanPedidoAddJobResponse.
     */
    public static LTRequest createScanNewRouteRequest(ScanNewRouteRequestParam scanNewRouteRequestParam, LTResponse<GenericResponse> response) {
        return new ScanNewRouteRequest(scanNewRouteRequestParam, response);
    }

    public static LTRequest createScanAddJobRequest(ScanAddJobRequestParam scanAddJobRequestParam, LTResponse<ScanPedidoAddJobResponse> response) {
        return new ScanAddJobRequest(scanAddJobRequestParam, response);
    }

    /**
     * Every send builds a new client with 30-second connect, write and read limits. A server that
     * stalls in any of these phases makes OkHttp fail the call after about 30 seconds, and the
     * request's callback then receives the failure.
     */
    public static OkHttpClient createCliente() {
        return new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Single attempt: this variant does not touch the timeout listener, so any listener left on
     * the request by an earlier retrying call stays in place.
     */
    public static void newCall(final LTRequest request) {
        OkHttpClient client = createCliente();
        // enqueue returns at once; the outcome reaches the request's own callback on an OkHttp
        // worker thread, not on the caller's thread.
        client.newCall(request.getOkHttpRequest()).enqueue(request.getOkHttpCallback());
    }

    /**
     * Retries by recursion on the same request object. With retryCount 2, the first send carries a
     * listener that calls this method with 1. That send arms a listener that calls it with 0, and
     * the send with 0 sets no listener, so at most three attempts go out.
     */
    public static void newCall(final LTRequest request, final int retryCount) {
        // The listener is cleared first so that a count of 0 or less leaves none behind. Without
        // this, a listener from an earlier attempt would stay armed and re-send with its old count
        // on every timeout.
        request.setTimeoutListener(null);
        if (retryCount > 0) {
            request.setTimeoutListener(new LTTimeoutListener() {

                @Override
                public void onTimeout(int count) {
                    // Passing retryCount - 1 is what bounds the chain, since each level arms a
                    // listener with one fewer remaining attempt.
                    LTRestServices.newCall(request, retryCount - 1);
                }
            });

        }

        // Each attempt, retries included, gets its own fresh client from createCliente.
        OkHttpClient client = createCliente();
        client.newCall(request.getOkHttpRequest()).enqueue(request.getOkHttpCallback());
    }

    /**
     * Arms the timeout listener the same way as newCall(request, retryCount), but sends the
     * request's JSON-body form.
     */
    public static void newJsonCall(final LTRequest request, final int retryCount) {
        // Cleared before rearming, so a retry count of 0 leaves the request with no listener at
        // all.
        request.setTimeoutListener(null);
        if (retryCount > 0) {
            request.setTimeoutListener(new LTTimeoutListener() {

                @Override
                public void onTimeout(int count) {
                    LTRestServices.newCall(request, retryCount - 1);
                }
            });
        }

        OkHttpClient client = createCliente();
        client.newCall(request.getOkHttpJsonRequest()).enqueue(request.getOkHttpCallback());
    }

    /**
     * Same listener arming, but sends the form returned by getOkHttpGetJsonRequest.
     */
    public static void newGetJsonCall(final LTRequest request, final int retryCount) {
        request.setTimeoutListener(null);
        if (retryCount > 0) {
            request.setTimeoutListener(new LTTimeoutListener() {

                @Override
                public void onTimeout(int count) {
                    LTRestServices.newCall(request, retryCount - 1);
                }
            });
        }

        OkHttpClient client = createCliente();
        client.newCall(request.getOkHttpGetJsonRequest()).enqueue(request.getOkHttpCallback());
    }

    /**
     * Same listener arming, but sends the form returned by getOkHttpGetExternalJsonRequest.
     */
    public static void newGetExternalJsonCall(final LTRequest request, final int retryCount) {
        request.setTimeoutListener(null);
        if (retryCount > 0) {
            request.setTimeoutListener(new LTTimeoutListener() {

                @Override
                public void onTimeout(int count) {
                    LTRestServices.newCall(request, retryCount - 1);
                }
            });
        }

        OkHttpClient client = createCliente();
        client.newCall(request.getOkHttpGetExternalJsonRequest()).enqueue(request.getOkHttpCallback());
    }

}
