package com.dravavel.fleettrack.api;

public class Service{
    //CHECK VERSION
    public static String WS_CHECK_VERSION = "CheckVersion";
    //CREATE ROUTE
    public static String WS_CREATE_ROUTE = "Routes/createRoute";
    //FINALIZE ROUTE
    public static String WS_FINALIZE_ROUTE = "Routes/endRoute_V2";
    //GET ROUTES
    public static String WS_GET_ROUTES = "Routes/patenteV2";
    //LOGIN
    public static String WS_LOGIN = "UserLogin";
    //REGISTRATION
    public static String WS_REGISTRATION = "UserRegistration";
    //CHANGE JOB STATUS
    public static String WS_CHANGE_JOB_STATUS = "Routes/SendRouteState";
    //RESET PASSWORD
    public static String WS_RESET_PASSWORD = "ResetPassword";
    //CONFIRM RESET PASSWORD
    public static String WS_CONFIRM_RESET_PASSWORD = "ConfirmResetPassword";
    //GET PARAMETERS
    public static String WS_GET_PARAMETERS = "Profiles/GetParameters";
    //MODIFICAR PERFIL
    public static String WS_EDIT_PROFILE = "EditProfile";
    //ASSOCIATE EMPLOYEE
    public static String WS_ASSOCIATE_EMPLOYEE = "AssociateEmployee";
    //START ROUTE
    public static String WS_START_ROUTE = "Routes/startRouteSinImei";
    //GET WAYPOINTS
    public static String WS_GET_WAYPOINTS = "Routes/GetStepsByFixedRoute";
    //GET ROADMAPS
    public static String WS_GET_ROAD_MAPS = "Routes/Hdrs";
    //GET JOBS
    public static String WS_GET_JOBS = "Routes/getRouteDetail";
    //GET DELIVERIES
    public static String WS_GET_DELIVERIES = "Routes/getEntregas";
    //POST ALERT
    public static String WS_POST_ALERT = "PostAlertFromFleetTrack";
    //POST POSITIONS TO URL
    public static String WS_POST_POSITIONS = "PostLocationToPosition";
    //POST DISCARD POSITION TO URL
    public static String WS_POST_DISCARD_POSITION = "PostLocationToDiscardPosition";
    //UPLOAD IMAGE
    public static String WS_UPLOAD_IMAGE = "Routes/ScanRemito";
    ///Routes/GetVehiculosByLogin
    public static String WS_GET_VEHICLES_BY_EMPLOYEE = "Routes/GetVehiculosByLogin";
    //GET MOTIVOS DE RECHAZO
    public static String WS_GET_MOTIVOS_RECHAZO = "Message/GetMotivosRechazo";
    //LOGIN BY ORDER CODE
    public static String WS_LOGIN_ORDER_CODE = "LoginByOrderCode";
    //CREATE ROUTE BY ORDER CODE
    public static String WS_SCAN_NEW_ROUTE = "routes/ScanPedidoNewRoute";
    //ADD JOB BY ORDER CODE
    public static String WS_SCAN_ADD_JOB = "routes/ScanPedidoAddJob";
    //GET CHOFERES
    public static String WS_GET_CHOFERES = "routes/GetChoferesByLogin";
    //USER TOKEN
    public static String WS_USER_TOKEN = "UserToken";
    //ETA FROM GOOGLE DISTANCE MATRIX
    public static String WS_GET_GOOGLE_ETA = "https://maps.googleapis.com/maps/api/distancematrix/json?departure_time=now&mode=driving&units=metric&key=";
    //LOGIN BY IDENTIFICATION
    public static String WS_LOGIN_BY_DNI = "UserLoginByDni";
    //START LOGISCTIC STATE
    public static String WS_START_LOGISCTIC_STATE = "Routes/StartEstadoLogistico";
    //UPDATE ETA
    public static String WS_UPDATE_ETA = "routes/UpdateEta";
    //SORT ROUTE
    public static String WS_SORT_ROUTE = "routes/ManualSort";
    //STOPS TO TRIP
    public static String WS_STEPS_TO_TRIP = "routes/AddStepsToTrip";
    //SEND TRIP AS IMAGE_64
    public static String WS_SEND_IMAGE_64 = "routes/ScanRemitoV2";
    //RESEND ACTIVATE
    public static String WS_RESEND_ACTIVATE = "ReSendActivate";
    //CLOSE SESSION
    public static String WS_CLOSE_SESSION = "CloseSession";

    //CHECK IF UPDATE ROUTE
    public static String WS_CHECK_UPDATE_ROUTE = "events/CheckUpdateRoute";

    //GET STOPS ROUTE
    public static String WS_STOPS_ROUTE = "routes/getParadasPorViaje";

    //NOTIFICACIONES DE CHAT OPENFIRE
    public static String WS_SEND_CHAT_NOTIFICATION = "Message/SendPushFromXmppMessage";

    //ENVIO DE MAILS AL DESTINATARIO
    public static String WS_SEND_EMAIL = "Messages/sendEmail";

    //DEFAULT URL
    public static String WS_URL = "https://mobile-api.example:8081/api/";
    public static final String CONTENT_TYPE = "application/json; charset=utf-8";
    public static final String API_KEY = "YOUR_API_KEY";

    public Service() {

    }
}
