/*
 * Holds the app's shared constant values: dotted configuration-parameter keys, preference and
 * push-message keys, date patterns, request codes, display suffixes and numeric defaults. Every
 * field except MEDIA_TYPE_JPG is a compile-time constant, so javac copies its value into each
 * class that reads it, and changing one means recompiling those readers. MEDIA_TYPE_JPG is built
 * when the class initializes. LoggerWriter reads DATE_TIME_FORMAT and DATE_LOG_FORMAT to stamp its
 * lines and to name its daily files.
 */
package com.dravavel.fleettrack.utils;

import okhttp3.MediaType;

/**
 * Silences IDE inspections about access that could be narrower and fields with no readers; it has
 * no effect at run time.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class Constantes {
    //COMUNICATION
    public static final String USER = "user";
    public static final String QRCODE = "qrcode";
    // The name and the value differ, so code using IMEI works with the string deviceid.
    public static final String IMEI = "deviceid";
    // Lookups go by the value LAST_LOCATIONS. Renaming the constant leaves the key unchanged,
    // while editing the string changes it.
    public static final String LOCATION_KEY= "LAST_LOCATIONS";
    public static final String PARAMETERS_KEY= "parameters";
    public static final String EMPLOYEES_KEY= "EMPLOYEES";

    // Callers match on the exact dotted string, not on the constant's name, so the value must stay
    // exactly as written.
    public static final String AGREGA_PARADAS_PERMITIDAS= "agrega.paradas.permitidas";
    public static final String HABILITA_GEOCERCAS = "ftrack.habilita.alerta.geocercas";
    public static final String METROS_CERCANIA_ZONA_CLIENTE = "metros.aviso.cercania.zona.cliente";
    public static final String ALERTA_SCAN_REMITO = "advertencia.escaneo.remitos";

    // These are three distinct text codes, so -1 here is a string, not a number. The strings 0 and
    // 1 reappear with other meanings in NOTIFICATION_SILENT_MODE and NOTIFICATION_NORMAL_MODE, so
    // compare values only within one group.
    public static final String NOTIFICACION_SOBRE_OK = "0";
    public static final String NOTIFICACION_SOBRE_RECHAZADO = "1";
    public static final String NOTIFICACION_SOBRE_NORMAL = "-1";

    public static final String MODO_DASHBOARD = "modo.dashboard";
    public static final String MUESTRA_VENTANA_HORARIA = "muestra.ventanas.horarias";
    public static final String CIERRA_RUTAS_CON_PENDIENTES = "cierra.rutas.con.pendientes";
    public static final String ORDENA_RUTAS_MANUAL = "ordena.ruta.manual.desde.app";
    public static final String CREA_RUTAS_POR_SCAN= "crea.ruta.por.scan.pedido";
    public static final String CREAR_RUTA = "crear.ruta";
    public static final String HABILITA_TRACK = "habilita.track";
    public static final String TRACKING_MANUAL = "track.muestra.boton.inicio.trackeo";

    public static final String TIEMPO_MINUTOS_DETENCION = "minutos.tiempo.minimo.detencion";

    // Ends with a colon and a space so that a route code appended to it reads as label and value.
    public static final String ROUTE_TITLE = "COD. RUTA: ";

    public static final String IS_SPEEDING = "IS_SPEEDING";

    public final static String ETA_KEY = "ETA";
    public final static String ETA_DESVIATION = "ETA_DESVIATION";

    //PREF_KEY
    public static final String SELECTED_JOB = "SELECTED_JOB";
    public static final String SELECTED_SHIPMENT = "SELECTED_SHIPMENT";
    public static final String KEY_LAST_JOB_FILTER = "KEY_LAST_JOB_FILTER";
    public static final String KEY_LAST_JOB_SEARCH = "KEY_LAST_JOB_SEARCH";
    public static final String KEY_DELIVERIES_FILTER = "deliveries_filter";

    // These are SimpleDateFormat patterns: MM is the month, mm is minutes and HH is a 24-hour
    // clock.
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    public static final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
    // The quoted T is a literal letter between date and time, with no zone or fractional seconds.
    public static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String HOUR_FORMAT = "HH:mm";
    public static final String DATE_TIME_FORMAT_OLD = "ddMMyyHHmmss";
    // Gives eight digits, day then month then four-digit year, so LoggerWriter gets one file name
    // per calendar day.
    public static final String DATE_LOG_FORMAT = "ddMMyyyy";
    // Despite the name, this is a time-zone ID, not a date pattern.
    public static final String TIME_ZONE_FORMAT = "UTC";

    public static final String ICONS_URL = "http://web.fleetvendor.example/iconos/";

    //FACEBOOK
    public static final String FB_FIELDS = "fields";
    public static final String FB_NAME = "name";
    public static final String FB_FIRST_NAME = "first_name";
    public static final String FB_LAST_NAME = "last_name";
    public static final String FB_AGE_RANGE = "age_range";
    public static final String FB_EMAIL = "email";
    public static final String FB_COVER = "cover";
    public static final String FB_GENDER = "gender";
    public static final String FB_ID = "id";
    // The base ends with a slash and FB_AVATAR_URL_DETAILS starts with one, so an id placed
    // between them forms one path segment, followed by a query asking for a square of 400 by 400.
    public static final String FB_AVATAR_URL = "https://graph.facebook.com/";
    public static final String FB_AVATAR_URL_DETAILS = "/picture?type=square&width=400&height=400";

    public static final String DEFAULT_AVATAR = "http://api.fleetvendor.example:8081/img/avatar.jpg";

    public static final String DRAVAVEL_PLATFORM = "http://web.fleetvendor.example/";
    public static final String DRAVAVEL_EMAIL_SUPPORT = "soporte@fleetvendor.example";

    public static final String START_ACTION ="START";
    public static final String END_ACTION ="END";

    //ROUTE_STATES
    public static final String STARTED_ROUTE = "STARTED_ROUTE";
    public static final String ON_TRAVEL = "ON_TRAVEL";
    public static final String FINALIZED_ROUTE = "FINALIZED_ROUTE";

    //PUSH
    public static final String PUSH_BROADCAST = "PUSH";
    public static final String PUSH_REFRESH_PARAMS = "REFRESH_PARAMS";
    public static final String PUSH_COMENTARIO = "PUSH_COMENTARIO";
    public static final String PUSH_ENTREGA = "PUSH_ENTREGA";
    public static final String PUSH_LOGOUT = "PUSH_LOGOUT";
    // Push values do not always repeat the constant's name: this one is BORRAR_CACHE, and several
    // others drop the PUSH_ prefix, so match on the value.
    public static final String PUSH_DELETE_CACHE = "BORRAR_CACHE";
    public static final String PUSH_ACTION = "PUSH_ACTION";
    public static final String PUSH_LOG_REQUEST = "LOG_REQUEST";
    public static final String PUSH_LOG_FILE_REQUEST = "LOG_FILE_REQUEST";
    public static final String PUSH_REJECT_NOTIFICATION = "REJECT_NOTIFICATION";
    public static final String PUSH_CANCEL_ROUTE = "CANCEL_ROUTE";
    public static final String PUSH_UPDATE_ROUTE = "UPDATE_ROUTE";
    public static final String PUSH_ROUTE = "PUSH_ROUTE";
    public static final String PUSH_STATUS_CONTROL = "STATUS_CONTROL";
    public static final String PUSH_MESSAGE = "PUSH_MESSAGE";


    public static final String ACTION_GOTO = "ACTION_GOTO";
    public static final String ACTION_JOB = "ACTION_JOB";
    public static final String UUID = "UUID";

    //ROUTE
    public static final String START_ROUTE = "START_ROUTE";
    public static final String END_ROUTE = "END_ROUTE";

    //FILES
    public static final String LOG_FOLDER = "/DravavelLog";
    // LoggerWriter writes the folder name inline and reads neither this nor LOG_FOLDER, so editing
    // these does not move its output.
    public static final String LOG_FILE = "/FleetTrack_Logs_";

    public static final String SCAN_SHIPMENT_PREFIX = "JOB_";
    public static final String SCAN_IMAGE_DEFAULT_PREFIX = "IMAGE_";

    //REQUESTS
    public static final int REQUEST_JOB_DETAIL = 101;
    // Together with REQUEST_JOB_DETAIL above, the codes 100, 101, 102, 103 and 111 are all
    // distinct. Keep any added code distinct as well.
    public static final int REQUEST_SIGNATURE = 102;
    public static final int REQUEST_PICK_GALLERY = 103;
    public static final int REQUEST_CHECK_SETTINGS = 100;
    public static final int REQUEST_QR_READER= 111;
    // OkHttp's MediaType.parse returns null for an invalid string; this one is valid. Because this
    // field is not a compile-time constant, reading it initializes the class.
    public static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");

    //TAB_NAMES
    public static final String TAB_DELIVERY_CLIENT = "CLIENTE";
    public static final String TAB_DELIVERY_SHIPMENTS = "REMITO";
    public static final String TAB_DELIVERY_RESUME = "RESUMEN";
    public static final String TAB_DELIVERY_STATES = "ESTADOS";
    public static final String TAB_DELIVERY_MESSAGE = "MENSAJES";

    public static final int MAX_ENTITY_RETRIES = 5;

    public static final int APP_ID = 7;
    public static final String DEVICE_MODE_NOTIFICATIONS = "NOTIFICATION_MODE";
    public static final String NOTIFICATION_SILENT_MODE = "0";
    public static final String NOTIFICATION_NORMAL_MODE = "1";

    public static final int WEEK = 7;

    //LOCATION
    public static final long UPDATE_INTERVAL = 5 * 60 * 1000;
    public static final double MAX_VARIATION_ETA_DEFAULT = 1.5;

    public static final int MAX_DIFF_SPEED_TIME = 6;

    //SPEED
    public static final int SPEED_MIN_RANGE = 40;
    // These speed bounds are plain ints with no unit in the code. MAX_SPEED_DEFAULT below stores
    // its default as the string 50, so it has to be parsed before it can be compared with them.
    public static final int SPEED_MAX_RANGE = 130;

    public final static int MAIN_ITEM=0;
    public final static int JOBS_MAP_ITEM=1;
    public final static int SETTNIGS_ITEM=2;

    // Each display suffix starts with a space, so it can follow a number directly.
    public static final String KMS = " KMS";
    public static final String KMS_SPEED = " KMS/H";
    public static final int MAX_DEFAULT_DRIVING = 12 * 60;
    public static final String HS = " HS";
    public static final String NA = "N/A";
    public static final String EMPTY = "";
    public static final int PERIOD_ETA_REPORT_DEFAULT = 15;
    public static final int TRACKING_AFTER_FINISH_DEFAULT = 60;

    public static final int START_TIME = 1;
    public static final int END_TIME = 2;

    public static final String MAX_SPEED_DEFAULT = "50";


    public static final String ALERT_PREF_SPEED_KEY = "ALERT_PREF_SPEED_";
    public static final String KEY_NOTIFICACION_SOBRE = "KEY_NOTIFICACION_SOBRE";

    // One declaration lists many preference keys, and each value repeats its constant's name. To
    // add a key, insert a name-and-value pair before the semicolon. Keep the value unique, because
    // two constants with equal values name the same entry wherever they are used as keys.
    public static final String
            KEY_MAX_DRIVE_EVENT = "KEY_MAX_DRIVE_EVENT",
            KEY_SAVE_LAST_VERSION = "KEY_SAVE_LAST_VERSION",
            KEY_MANUAL_SYNC_JOB_STATUS = "KEY_MANUAL_SYNC_JOB_STATUS",
            KEY_MANUAL_FORCED_SYNC = "KEY_MANUAL_FORCED_SYNC",
            KEY_TRACKING_STOP_PENDING = "KEY_TRACKING_STOP_PENDING",
            KEY_JOB_CHANGED = "KEY_JOB_CHANGED",
            KEY_EXPRESS_MODE = "KEY_EXPRESS_MODE",
            KEY_END_ROUTE = "KEY_END_ROUTE",
            KEY_UPDATE_ROUTE = "KEY_UPDATE_ROUTE",
            KEY_ROAD_MAP = "KEY_ROAD_MAP",
            KEY_COMPANY_CODE_REMEMBER = "KEY_COMPANY_CODE_REMEMBER",
            KEY_COMENTARIO = "KEY_COMENTARIO",
            KEY_CANCEL_ROUTE = "KEY_CANCEL_ROUTE",
            KEY_DONT_ASK_ME_VERSION = "KEY_DONT_ASK_ME_VERSION",
            KEY_HABILITA_TRACK = "KEY_HABILITA_TRACK",
            KEY_LAST_SEND_STATUS_JOB = "KEY_LAST_SEND_STATUS_JOB",
            KEY_CURRENT_JOB = "KEY_CURRENT_JOB",
            KEY_LAST_GPS_CHANGE = "KEY_LAST_GPS_CHANGE",
            KEY_LAST_CANCELED_POSITION = "KEY_LAST_CANCELED_POSITION",
            KEY_SHIPMENT = "KEY_SHIPMENT",
            KEY_LAST_LOCATION = "KEY_LAST_LOCATION",
            KEY_LAST_UPDATE_ETA = "KEY_LAST_UPDATE_ETA",
            KEY_LAST_ETA_TIME = "KEY_LAST_ETA_TIME",
            KEY_LAST_ETA_DESVIATION = "KEY_LAST_ETA_DESVIATION",
            KEY_STATUS_CONTROL = "KEY_STATUS_CONTROL",
            KEY_LAST_SENDED_BATTERY_ALERT = "KEY_LAST_SENDED_BATTERY_ALERT",
            KEY_DEVICE_MODEL = "KEY_DEVICE_MODEL",
            KEY_LAST_REFRESH_EXECUTE= "KEY_LAST_REFRESH_EXECUTE",
            KEY_LAST_REFRESH_ROUTE= "KEY_LAST_REFRESH_ROUTE",
            KEY_IMAGE_URL = "KEY_IMAGE_URL",
            KEY_ROUTE = "KEY_ROUTE",
            KEY_START_ROUTE = "KEY_START_ROUTE",
            KEY_REJECT_MESSAGES = "KEY_REJECT_MESSAGES",
            KEY_REJECT_MESSAGES_LAST_SAVE = "KEY_REJECT_MESSAGES_LAST_SAVE",
            KEY_SORTED_ROUTE= "KEY_SORTED_ROUTE";


    // The dotted values here are not derived from the names; MAX_DRIVING, for example, holds a key
    // about an end margin in minutes. Match on the value.
    public static final String PERIOD_POSITION_REPORT="period.position.report";
    public static final String PERIOD_ETA_REPORT  ="intervalo.minutos.eta";
    public static final String MAX_DRIVING="distribucion.end.margin.minutes";
    public static final String MAX_VARIATION_ETA="porcentaje.maximo.variacion.eta";
    public static final String TRAKING_TIME_AFTER_FINISH = "tracking.minutes.after.end.route";
}
