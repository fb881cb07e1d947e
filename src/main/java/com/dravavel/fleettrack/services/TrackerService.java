/*
 * Runs a foreground location-tracking service that holds a partial wake lock, receives
 * high-accuracy fused location fixes at an interval read from preferences, and turns each usable
 * fix into a stored position, a broadcast and, where rules match, alerts. onCreate shows the
 * notification, reads settings, registers the battery receiver and builds the Play services
 * client; onStartCommand acquires the wake lock and connects; onConnected subscribes this service
 * to updates, which then arrive in onLocationChanged. Each fix there passes a user, employee and
 * vehicle check, then geofence and driving-infringement checks, and is saved to the local
 * database; SendLocationService is started when sending is enabled, and the fix is broadcast under
 * LAST_LOCATIONS. Alerts are built by createAlert from the last valid fix and posted through
 * TravelController. onDestroy undoes the receiver, client and wake lock.
 */
package com.dravavel.fleettrack.services;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.maps.GeoApiContext;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.GetETARequestParam;
import com.dravavel.fleettrack.api.request.PostPositionRequestParam;
import com.dravavel.fleettrack.api.response.GetETAResponse;
import com.dravavel.fleettrack.api.response.PersistenceResponse;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.BusinessHelper;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.IntentHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.AlertType;
import com.dravavel.fleettrack.model.DiscardType;
import com.dravavel.fleettrack.model.controller.AppController;
import com.dravavel.fleettrack.model.controller.TravelController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.Geocerca;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.TipoAlerta;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.utils.Constantes;
import com.dravavel.fleettrack.utils.LoggerWriter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One instance acts as the client's connection callbacks, its failure listener and the location
 * listener, so the client built in buildGoogleApiClient reports connection state and fixes back to
 * this same service.
 */
public class TrackerService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,  LocationListener {

    public static int mCanceledPosition;
    public static final String BROADCAST_ACTION = "LAST_LOCATIONS";
    public static final String CHANNEL_NOTIFICATION_TRACK = "com.dravavel.fleettrack.services.TrackerService";

    /**
     * These flags are static, so they are shared process-wide and outlive a single service
     * instance; mHasGeofences is only ever set to true here, so once true it stays true for the
     * process.
     */
    private static boolean mEnableGeofence;
    private static boolean mHasGeofences;
    private static long mStoppedSinceTime;
    private static boolean mIsStopped;
    private static int mItsMovingCount;

    private boolean canRequestEta;

    /**
     * Highest previous-fix speed, in km/h, seen while over the limit; together with
     * mMaxSpeedLocation it supplies the value of the speeding alert.
     */
    private double mMaxSpeedRegistered;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set just before connect and cleared by onConnectionSuspended, onConnectionFailed and
     * onDestroy, so repeated start commands do not start a second connection attempt.
     */
    private boolean mInProgress;
    private User mUser;
    /**
     * Created once per instance in onStartCommand and released in onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;
    private LocationRequest mLocationRequest;
    /**
     * mLastValidLocation is the last fix accepted by onLocationChanged; createAlert reads its
     * coordinates and speed, and the next fix is compared against it in evaluateInfringement.
     */
    private Location mMaxSpeedLocation, mLastValidLocation;
    /**
     * mLastGeofenceEvent holds the epoch-millisecond time of the last geofence pass and is 0 until
     * the first one.
     */
    private long mLastGeofenceEvent, mLastEtaRequest;
    private int mLastBearing;
    private long mLastDiffMinutes;
    private int mModoDashboard, mIntervalEtaRequest;
    private double mMaxVariationEta;
    private int mDiscardType;
    private IBinder mBinder = new LocalBinder();
    private Boolean servicesAvailable = false;
    private GeoApiContext mGeoApiContext;
    /**
     * Route id taken from STARTED_ROUTE, or FINALIZED_ROUTE when that is empty; it is parsed as a
     * long for database lookups and copied into every alert.
     */
    private String mRouteId;
    private Job mJob;
    private Intent mIntent;
    /**
     * Rebuilt for every accepted fix in onLocationChanged; the same object is inserted into the
     * database and then given the new row id.
     */
    private PostPositionRequestParam mPositionApi;
    /**
     * Id of the notification last made foreground; it starts at 0 and lets
     * createAndShowForegroundNotification cancel the previous one when the id changes.
     */
    private int lastShownNotificationId;

    public TrackerService() {}

    @Override
    public void onCreate() {
        super.onCreate();

        LoggerWriter.WriteLog("Iniciando servicio de Tracking... ");

        // On API 26 and later, a service started with startForegroundService must call
        // startForeground soon, so the notification is posted before any preference or database
        // work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            final Intent notificationIntent = new Intent(this, MainActivity.class);
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            final Notification notification =
                    new Notification.Builder(this, CHANNEL_NOTIFICATION_TRACK)
                            .setContentTitle("Trackeando")
                            .setContentText("Recuperando información del viaje...")
                            .setSmallIcon(R.drawable.ic_truck)
                            .setContentIntent(pendingIntent)
                            .setTicker("F.Track")
                            .build();
            // The channel created on the line above must already exist, because this notification
            // is posted on CHANNEL_NOTIFICATION_TRACK.
            startForeground(118, notification);

            // Posts a second foreground notification with id 150 and the resource texts; the
            // service's foreground notification becomes this one.
            createAndShowForegroundNotification(this,
                    150);
        }

        mInProgress = false;
        mLocationRequest = LocationRequest.create();

        mIntervalEtaRequest = Constantes.PERIOD_ETA_REPORT_DEFAULT;
        if(!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("intervalo.minutos.eta"))){
            try {
                mIntervalEtaRequest = Integer.valueOf(StorageHelper.getInstance().getPreferences("intervalo.minutos.eta"));
            }
            catch(Exception ex){ }
        }

        mMaxVariationEta = Constantes.MAX_VARIATION_ETA_DEFAULT;//50% más
        if(!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("porcentaje.maximo.variacion.eta"))){
            try {
                mMaxVariationEta = Double.valueOf(StorageHelper.getInstance().getPreferences("porcentaje.maximo.variacion.eta"));
            }
            catch(Exception ex){ }
        }

        // The preference is in seconds while LocationRequest takes milliseconds; when the
        // preference is empty the constant default is used as it stands.
        long timeToPost = Constantes.UPDATE_INTERVAL;

        String intervaloTracking = StorageHelper.getInstance().getPreferences("period.position.report");
        // For example, a stored value of "30" gives 30 * 1000 = 30000 ms between fixes.
        if(!StringHelper.isEmpty(intervaloTracking))
            timeToPost = Long.valueOf(intervaloTracking) * 1000;

        LoggerWriter.WriteLog("Trackeando ruta con perioricidad de: " + intervaloTracking);

        canRequestEta = true;
        mUser = UserController.getInstance().getUser();
        // Setting both the interval and the fastest interval to the same value means fixes are
        // neither expected more often nor accepted faster than timeToPost.
        mLocationRequest.setInterval(timeToPost);
        mLocationRequest.setFastestInterval(timeToPost);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mIntent = new Intent(BROADCAST_ACTION);

        // Defaults to 1; a value that cannot be parsed as an integer is swallowed and keeps the
        // default.
        mModoDashboard = 1;
        if(!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("modo.dashboard"))){
            try {
                mModoDashboard = Integer.valueOf(StorageHelper.getInstance().getPreferences("modo.dashboard"));
            }
            catch(Exception ex){ }
        }
        // Navigation happens only in mode 1 and only when Application reports a current activity
        // to start from.
        if (mModoDashboard == 1 && Application.getInstance().getCurrentActivity() != null)
            IntentHelper.goToDashboard(Application.getInstance().getCurrentActivity());

        // Play services availability is checked once, here; onStartCommand and onDestroy both read
        // this result instead of asking again.
        servicesAvailable = servicesConnected();

        mGeoApiContext = getGeoContext();

        // initialize must run before any fix arrives because it sets mRouteId and the geofence
        // flags; the client is only built here, and connecting waits for onStartCommand.
        initialize();
        setUpLocationClientIfNeeded();
    }

    /**
     * Returned from onBind so a component in the same process can cast the IBinder and call
     * getServerInstance to reach this running service directly.
     */
    public class LocalBinder extends Binder {

        public TrackerService getServerInstance() {
            return TrackerService.this;
        }
    }

    /**
     * Builds an ongoing notification through getNotificationBuilder and makes it the foreground
     * notification under notificationId.
     */
    private void createAndShowForegroundNotification(Service service,
                                                     int notificationId) {
        String mChannelId = "com.dravavel.fleettrack.services.TrackerService";
        int importance = 2;

        NotificationCompat.Builder builder = TrackerService.getNotificationBuilder(service,
                mChannelId, importance);

        builder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_truck)
                .setContentTitle(service.getString(R.string.on_travel_title))
                .setContentText(service.getString(R.string.registering_travel));

        service.startForeground(notificationId, builder.build());
        // When the id changes, the previously shown notification is canceled; on the first call
        // lastShownNotificationId is still 0, so id 0 is canceled, and a repeat call with the same
        // id cancels nothing.
        if (notificationId != lastShownNotificationId) {
            NotificationManager notificationManager =
                    (NotificationManager) service
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(lastShownNotificationId);
        }

        lastShownNotificationId = notificationId;
    }

    /**
     * On API 26 and later the channel is ensured before the builder is created with its id; older
     * versions use the builder without a channel.
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context,
                                                                    String channelId, int importance) {
        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prepareChannel(context, channelId, importance);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        return builder;
    }

    /**
     * A channel is created only when none exists under this id; an existing channel keeps its own
     * name and importance. In onCreate, createNotificationChannel has already created this id, so
     * this step finds it and creates nothing.
     */
    @TargetApi(26)
    private static void prepareChannel(Context context, String id, int importance) {
        final String appName = context.getString(R.string.app_name);
        String description = context.getString(R.string.done);
        final NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(nm != null) {
            NotificationChannel nChannel = nm.getNotificationChannel(id);

            if (nChannel == null) {
                nChannel = new NotificationChannel(id, appName, importance);
                nChannel.setDescription(description);

                nm.createNotificationChannel(nChannel);
            }
        }
    }

    /**
     * Creates the channel with default importance under CHANNEL_NOTIFICATION_TRACK; onCreate calls
     * it before both notifications are built.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_NOTIFICATION_TRACK,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    private void initialize() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registration and on every change after that; onDestroy unregisters it.
        registerReceiver(mBroadCastBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        String habilitaGeofence = StorageHelper.getInstance().getPreferences("ftrack.habilita.alerta.geocercas");
        // The comparison is case-insensitive, since the value is upper-cased first: "true" and
        // "True" both enable geofence alerts, while an empty or missing value disables them.
        mEnableGeofence = !StringHelper.isEmpty(habilitaGeofence) && habilitaGeofence.toUpperCase().compareTo("TRUE") == 0;
        mRouteId = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");

        // If neither route key holds a value, mRouteId stays empty, and the parse in the block
        // below throws.
        if(StringHelper.isEmpty(mRouteId))
            mRouteId = StorageHelper.getInstance().getPreferences("FINALIZED_ROUTE");

        try {
            // Long.valueOf throws on an empty or non-numeric id; the catch then leaves
            // mHasGeofences at its earlier value.
            List<Geocerca> geofences = Database.getmGeofenceDao().fetchGeofencesByRouteId(Long.valueOf(mRouteId));
            if(geofences != null && geofences.size() > 0)
                mHasGeofences  = true;
            mJob = Database.getJobDao().getFirstPendingJobByRouteId(Long.valueOf(mRouteId));
        }
        catch (Exception ex){

        }

        // An app-version alert carrying the device SDK level is posted when the service starts; no
        // fix exists yet at this point, so createAlert leaves its position fields unset.
        Alerta alerta = createAlert(0, AlertType.TYPE_APP_VERSION, "69-2.3.6.l.69.121121 Android " + Build.VERSION.SDK_INT);
        saveAlertOnServer(alerta);
    }

    /**
     * Only builds the client with the location API; nothing connects until onStartCommand calls
     * connect.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Any result other than SUCCESS returns false, and then this instance's onStartCommand never
     * attempts a connection.
     */
    private boolean servicesConnected() {
        int resultCode =
                GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(this);

        if (resultCode == ConnectionResult.SUCCESS) {
            return (true);

        } else {
            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        mStoppedSinceTime  = 0;

        // A partial wake lock keeps the CPU running with the screen off; the isHeld check matters
        // because wake locks are reference-counted by default, and a second acquire would need a
        // second release.
        PowerManager pm = ((PowerManager) getSystemService(POWER_SERVICE));

        if (mWakeLock == null)
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");

        if (!mWakeLock.isHeld())
            mWakeLock.acquire();


        // A connection is attempted only when Play services were available at creation, no
        // connected client exists and no attempt is under way; setUpLocationClientIfNeeded
        // rebuilds the client after onConnectionSuspended or onDestroy has set it to null.
        if (this.servicesAvailable && (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) && !mInProgress) {
            setUpLocationClientIfNeeded();

            if (!mGoogleApiClient.isConnected() || !mGoogleApiClient.isConnecting() && !mInProgress) {
                // The flag is raised before connect so that further start commands arriving before
                // the result skip this block.
                mInProgress = true;
                mGoogleApiClient.connect();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which this method never reads.
        return START_STICKY;
    }


    /**
     * Reuses the current client and builds one only when the field is null, that is, on the first
     * call or after a suspension has discarded it.
     */
    private void setUpLocationClientIfNeeded() {
        if (mGoogleApiClient == null)
            buildGoogleApiClient();
    }

    /**
     * Builds a Maps web-services context limited to one query per second, with 15-second connect,
     * read and write timeouts and the key from the string resources.
     */
    private GeoApiContext getGeoContext() {
        return new GeoApiContext.Builder()
                .queryRateLimit(1)
                .apiKey(getString(R.string.google_maps_api_key))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS).build();

    }

    /**
     * Collects a marker for each missing piece, for example "-Empleado" when there is no employee,
     * or "-Vehiculo" when the employee has no vehicle.
     */
    private boolean checkIfHaveNeededData() {
        StringBuilder faltantes = new StringBuilder("");
        boolean tieneInfo = false;
        Empleado emp = UserController.getInstance().getEmployee();
        if (emp == null)
            faltantes.append("-Empleado");
        else if (emp.getVehiculo() == null)
            faltantes.append("-Vehiculo");
        else
            tieneInfo = true;

        // A missing user fails the check even when employee and vehicle are present, so an
        // employee without a vehicle and no user gives "-Vehiculo-Usuario".
        if (mUser == null) {
            faltantes.append("-Usuario");
            tieneInfo = false;
        }

        // stopSelf does not end this call: the alert is still sent, app and user data are cleared,
        // MainActivity is opened and false is returned, so the current fix is ignored.
        if (!tieneInfo) {
            stopSelf();
            LoggerWriter.WriteLog("Sin datos necesarios para operar " + faltantes.toString());
            createAndSendAlert(AlertType.TYPE_NO_DATA_TO_TRACK, faltantes.toString());
            AppController.getInstance().clearAppData();
            UserController.getInstance().clearUserData();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }

        return tieneInfo;
    }

    @Override
    public void onLocationChanged(Location location) {

        // The data check runs first, so missing data stops the service before any processing; a
        // null fix, or one with a latitude or longitude of exactly 0, is dropped without a
        // broadcast.
        if (checkIfHaveNeededData() && location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {

            // Geofences are checked only when alerts are enabled in preferences and initialize
            // found at least one geofence for the route.
            if (mEnableGeofence && mHasGeofences)
                checkGeofencingEvents(location);

            // The previous valid fix is passed in before mLastValidLocation is replaced; on the
            // first fix it is null, so nothing is evaluated.
            evaluateInfringement(mLastValidLocation, location);
            mLastValidLocation = location;

            StorageHelper.getInstance().putPreferences("KEY_LAST_LOCATION", StringHelper.now());
            // 120 is the fallback bearing, because Location.getBearing returns 0 when there is no
            // bearing: 0.4 rounds to 0 and reports 120, while 87.6 reports 88.
            mLastBearing = 120;

            int bearing = Math.round(mLastValidLocation.getBearing());

            if(bearing > 0)
                mLastBearing = bearing;

            // checkIfHaveNeededData has just confirmed that the employee and the vehicle are
            // present, so the vehicle id is read without further checks.
            mPositionApi = new PostPositionRequestParam(mLastValidLocation.getLatitude(),
                        mLastValidLocation.getLongitude(),
                        StringHelper.now(),
                        BusinessHelper.getIntSpeed(mLastValidLocation.getSpeed()),
                        mDiscardType,
                        UserController.getInstance().getEmployee().getVehiculo().getId(),
                        mLastBearing,
                        StringHelper.accuracyToHdop(mLastValidLocation.getAccuracy()));

            mIntent = new Intent(BROADCAST_ACTION);
            mIntent.putExtra("LAST_LOCATIONS", mLastValidLocation);

            // The position is stored locally before any send decision, so it is kept even when
            // sending is disabled; the row id is recorded only when the insert returns a positive
            // id.
            long positionId = Database.getLocationDAO().addLocation(mPositionApi);
            if (positionId > 0)
                mPositionApi.setId(String.valueOf(positionId));

            // KEY_LAST_CANCELED_POSITION holds an epoch-millisecond time, with 0 meaning no
            // canceled position.
            boolean sendPositions = StorageHelper.getInstance().getBoolPreferences("KEY_HABILITA_TRACK");
            long positionWithError = StorageHelper.getInstance().getLongPreferences("KEY_LAST_CANCELED_POSITION");

            if(!sendPositions){
                LoggerWriter.WriteLog("sin habilita track");
            }

            // Sending needs KEY_HABILITA_TRACK and either no canceled position or one older than
            // 180000 ms: canceled at time t, a fix at t + 120000 is not sent, while one at t +
            // 200000 is.
            boolean canSendPosition = sendPositions && (positionWithError == 0 || (System.currentTimeMillis() - positionWithError) > 180000);//3minutos
            if(canSendPosition) {
                // SendLocationService is started only when it is not already running; on API 26
                // and later it is started as a foreground service, which obliges it to call
                // startForeground itself.
                if(!Application.getInstance().isMyServiceRunning(SendLocationService.class)) {

                    Intent sendPositionService = new Intent(getApplicationContext(), SendLocationService.class);
                    if (Build.VERSION.SDK_INT < 26) {
                        startService(sendPositionService);
                    } else {
                        ContextCompat.startForegroundService(getApplicationContext(), sendPositionService);
                    }
                }
                else {
                    LoggerWriter.WriteLog("Servicio de envío de posiciones ya iniciado");
                }
            }
            else {
                LoggerWriter.WriteLog("con posiciones canceladas");
            }

            // The fix is broadcast whether or not sending was allowed, so listeners see every
            // accepted position.
            sendBroadcast(mIntent);
        }
    }

    /**
     * Synchronized so concurrent calls cannot both pass the time check and evaluate the geofences
     * twice.
     */
    private synchronized void checkGeofencingEvents(Location location) {
        long currentTimeInMilis = System.currentTimeMillis();

        // Geofences are evaluated only when more than 300000 ms (five minutes) have passed since
        // the last pass; because mLastGeofenceEvent starts at 0, the first fix always qualifies.
        if (!StringHelper.isEmpty(mRouteId) && mLastGeofenceEvent == 0
                || currentTimeInMilis - mLastGeofenceEvent > 5 * 60000) {
            mLastGeofenceEvent = currentTimeInMilis;

            // The list is read again from the database on each pass, and the latitude and
            // longitude, stored as strings, are parsed to doubles here.
            List<Geocerca> geocercas =  Database.mGeofenceDao.fetchGeofencesByRouteId(Long.parseLong(mRouteId));

            for (Geocerca geo : geocercas) {

                Location geocerca = new Location("");
                geocerca.setLatitude(Double.parseDouble(geo.getLatitud()));
                geocerca.setLongitude(Double.parseDouble(geo.getLongitud()));

                int distance = Math.round(location.distanceTo(geocerca));
                // A radius of 0 or less falls back to 2000 m: a fix 1500 m from such a geofence
                // alerts, while one at exactly 2000 m does not, because the test is strict. Each
                // matching geofence sends its own alert and plays its own sound.
                int radioApercibimiento = 2000;

                if (geo.getRadio() > 0)
                    radioApercibimiento = geo.getRadio();

                if (distance < radioApercibimiento) {
                    Alerta alerta = createAlert(0, AlertType.TYPE_DANGER_ZONE, "Geocerca: " + geo.getDescripcion());
                    saveAlertOnServer(alerta);
                    DeviceHelper.playMP3(getApplicationContext(), R.raw.velocidad_reducida);
                }
            }
        }
    }

    private void evaluateDetention(Location location) {
        if (location.getSpeed() < 5) {
            mIsStopped = true;
            mItsMovingCount = 0;

            if (mStoppedSinceTime == 0)
                mStoppedSinceTime = System.currentTimeMillis();


        } else if (mIsStopped && mStoppedSinceTime != 0) {

            if (mItsMovingCount < 3) {
                mItsMovingCount++;
            } else {
                long timeStopped  = System.currentTimeMillis() - mStoppedSinceTime ;
                if (timeStopped >= 120000) {
                    buildDetentionAlert(timeStopped);
                }

                mIsStopped = false;
                mItsMovingCount = 0;
                mStoppedSinceTime = 0;
            }
        }
    }

    /**
     * The alert is inserted locally first so it carries its database id; saveAlertOnServer then
     * updates that same row on success.
     */
    private void createAndSendAlert(int alertType, String texto) {
        Alerta alerta = createAlert(0, alertType, texto);
        alerta.id =  Database.alertDAO.addAlert(alerta);
        saveAlertOnServer(alerta);
    }

    private void buildDetentionAlert(long timeStopped){
        String text = "- Duración " + StringHelper.timeFromSeconds((int) timeStopped / 1000) + " segundos.";

        createAndSendAlert(AlertType.TYPE_DETENTION, text);
    }

    private boolean shouldDiscardLocation(Location location) {
        if(mLastValidLocation != null &&
                mLastValidLocation.getSpeed() > 4f &&
                location.getSpeed() <= 4f &&
                location.getAccuracy() <= 50f)
        {
            mDiscardType = DiscardType.LowerQualitySignalOnSpeed0.getValue();
            return false;
        }

        if (location.getAccuracy() > 60f) {
            mDiscardType = DiscardType.LowQualitySignal.getValue();
            return true;
        }

        if (mLastValidLocation == null) {
            return false;
        }

        if (mLastValidLocation.getSpeed() <= 4f &&
                location.getSpeed() <= 4f)
        {
            mDiscardType = DiscardType.InvalidSpeed.getValue();
            return true;
        }

        float distance = location.distanceTo(mLastValidLocation);

        if (distance < 20) {
            mDiscardType = DiscardType.InvalidDistance.getValue();
            return true;
        }

        return false;
    }

    private PostPositionRequestParam locationToPositionRequestParam(Location location) {
        return new PostPositionRequestParam(location.getLatitude(),
                location.getLongitude(),
                StringHelper.now(),
                BusinessHelper.getIntSpeed(location.getSpeed()),
                mDiscardType,
                UserController.getInstance().getEmployee().getVehiculo().getId(),
                mLastBearing,
                StringHelper.accuracyToHdop(location.getAccuracy()));
    }

    private void sendAlertETA(long diffMinutes, int alertId){
        mLastDiffMinutes = diffMinutes;
        Alerta deviationAlert = createAlert((int) diffMinutes, alertId, "");

        Database.alertDAO.addAlert(deviationAlert);
        saveAlertOnServer(deviationAlert);
    }

    private void checkIfSendETAAlertIfNeeded(Date arrivalDate){

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String dateNow = formatter.format(arrivalDate);
            String departureDate = StringHelper.getStringForTime(mJob.getEndDate(), "dd/MM/yyyy HH:mm:ss", false);
            Date d1 = formatter.parse(dateNow);
            Date d2 = formatter.parse(departureDate);

            long diff = d1.getTime() - d2.getTime();
            long diffMinutes = diff / (60 * 1000);

            if(mLastDiffMinutes == 0 && diffMinutes >= 1)
                sendAlertETA(diffMinutes, AlertType.TYPE_ETA_DELAYED);

            //Demora

            if(diffMinutes > mLastDiffMinutes){


                if(diffMinutes/mLastDiffMinutes > Constantes.MAX_VARIATION_ETA_DEFAULT) {
                    sendAlertETA(diffMinutes, AlertType.TYPE_ETA_DELAYED);
                }
            }

            //Adelanto
            if(diffMinutes < mLastDiffMinutes){
                if(mLastDiffMinutes/diffMinutes > Constantes.MAX_VARIATION_ETA_DEFAULT) {
                    sendAlertETA(diffMinutes, AlertType.TYPE_ETA_OPTIMIZED);
                }
            }

            mIntent = new Intent(BROADCAST_ACTION);
            mIntent.putExtra("ETA_DESVIATION", String.valueOf(diffMinutes));
            sendBroadcast(mIntent);
        } catch (Exception e){
        }
    }

    /**
     * Both checks need a previous fix with non-zero coordinates; the speed check uses the previous
     * fix's speed, not the new one's.
     */
    private void evaluateInfringement(Location lastLocation, Location location){

        if (lastLocation != null &&
                lastLocation.getLatitude() != 0 &&
                lastLocation.getLongitude() != 0) {

            // Abrupt manoeuvres are judged only when diffSeconds gives a gap above 0 and below
            // MAX_DIFF_SPEED_TIME.
            long seconds = BusinessHelper.diffSeconds(lastLocation, location);

            if (seconds > 0 && seconds < Constantes.MAX_DIFF_SPEED_TIME) {

                double variation = BusinessHelper.checkAbruptManeuver(lastLocation, location);
                // A variation of 25 or more is reported as harsh acceleration, one of -25 or less
                // as harsh braking; for example 30 alerts acceleration, while -10 alerts nothing.
                if (variation >= 25) {
                    createAndSendAlert(AlertType.TYPE_ACELERACION_BRUSCA, getString(R.string.diff_speed) + String.valueOf(variation));
                }
                if (variation <= -25) {
                    createAndSendAlert(AlertType.TYPE_FRENADA_BRUSCA, getString(R.string.diff_speed) + String.valueOf(variation));
                }
            }

            double velocidad = BusinessHelper.getKmsSpeed(lastLocation.getSpeed());

            // The limit is per user, stored under ALERT_PREF_SPEED_ followed by the user id, and
            // defaults to "50"; with that default, a previous-fix speed of 62 km/h sets the mark
            // and becomes the remembered maximum if it beats the earlier one.
            double maxSpeed = Double.valueOf(StorageHelper.getInstance().getPreferences("ALERT_PREF_SPEED_" + mUser.id, "50"));
            if (velocidad > maxSpeed) {

                // While over the limit, the fastest fix is remembered. When speed falls back under
                // the limit, one type 2 alert is sent and the mark is removed.
                StorageHelper.getInstance().addMark("IS_SPEEDING");

                if (velocidad > mMaxSpeedRegistered) {
                    mMaxSpeedRegistered = velocidad;
                    mMaxSpeedLocation = lastLocation;
                }
            }
            else if(!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("IS_SPEEDING")) &&
                    mMaxSpeedLocation != null) {
                // The alert text is the remembered fastest fix's speed from getIntSpeed, followed
                // by " KMS/H"; it needs both the IS_SPEEDING mark and a remembered fix.
                createAndSendAlert(AlertType.TYPE_EXCESO_VELOCIDAD, String.valueOf(BusinessHelper.getIntSpeed(mMaxSpeedLocation.getSpeed())) + " KMS/H");
                StorageHelper.getInstance().remove("IS_SPEEDING");
            }
        }
    }

    /**
     * demora carries a delay in minutes, and callers that have none pass 0.
     */
    private Alerta createAlert(int demora, int alertType, String texto) {
        Alerta alerta = new Alerta();
        alerta.tipoAlerta = new TipoAlerta(alertType);
        alerta.texto = texto;
        alerta.appId = Constantes.APP_ID;
        alerta.demora = demora;
        alerta.fechaHora = StringHelper.now();

        // Without an accepted fix, latitude, longitude and speed keep their default values.
        if (mLastValidLocation != null) {
            alerta.latitud = mLastValidLocation.getLatitude();
            alerta.longitud = mLastValidLocation.getLongitude();
            alerta.velocidad = BusinessHelper.getIntSpeed(mLastValidLocation.getSpeed());
        }

        // The alert is tied to the current route id and to a uuid built from mUser.
        alerta.apiTravelId = mRouteId;
        alerta.uuid = BusinessHelper.createUUID(mUser);
        return alerta;
    }

    /**
     * Success requires a response, a generic response and codigo 200; only then are the server id
     * and the processing time stored on the alert and written through updateAlert.
     */
    private synchronized void saveAlertOnServer(final Alerta alerta) {

        TravelController.getInstance().onPostAlert(alerta, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse response, int requestCode) {
                if (response != null &&
                        response.getGenericResponse() != null &&
                        response.getGenericResponse().getCodigo() == 200) {
                    alerta.apiId = response.getId();
                    alerta.fechaHoraProceso = StringHelper.now();
                    Database.alertDAO.updateAlert(alerta);
                    Database.alertDAO.fetchNotProcessedAlertsCount();
                }
            }

            // A failed request records nothing, so fechaHoraProceso stays unset on the alert.
            @Override
            public void onFailure(IOException r, int requestCode) {

            }
        });
    }

    private void calculateETA(Location location){

        mLastEtaRequest = System.currentTimeMillis();

        final GetETARequestParam getETARequestParam = new GetETARequestParam();
        String routeId = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");

        if(StringHelper.isEmpty(routeId)) {
            canRequestEta = false;
            return;
        }

        mJob = Database.getJobDao().getFirstPendingJobByRouteId(Long.valueOf(routeId));

        if (mJob == null)
            return;

        getETARequestParam.setJobLocation(mJob.getLocation());
        getETARequestParam.setActualLocation(location);

        TravelController.getInstance().onGetETA(getETARequestParam, new LTResponse<GetETAResponse>() {
            @Override
            public void onSuccess(GetETAResponse response, int requestCode) {

                if(response != null && response.getRows() != null && response.getRows().size() > 0) {
                    int durationInSeconds = 0;

                    if (response.getRows().get(0).getElements() != null && response.getRows().get(0).getElements().size() > 0) {

                        if(response.getRows().get(0).getElements().get(0).getDuration_in_traffic() != null) {
                            durationInSeconds = response.getRows().get(0).getElements().get(0).getDuration_in_traffic().getValue();
                        }
                        else if(response.getRows().get(0).getElements().get(0).getDuration() != null){
                            durationInSeconds = response.getRows().get(0).getElements().get(0).getDuration().getValue();
                        }

                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.SECOND, durationInSeconds);
                        Date eta = cal.getTime();

                        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
                        String etaFormated = displayFormat.format(eta);

                        checkIfSendETAAlertIfNeeded(eta);

                        mIntent = new Intent(BROADCAST_ACTION);
                        mIntent.putExtra("ETA", etaFormated);
                        sendBroadcast(mIntent);
                    }
                }
            }

            @Override
            public void onFailure(IOException t, int requestCode) {

            }
        });
    }

    private synchronized void saveLocationOnServer() {

        if(mPositionApi.getSpeed() < 5)
            mPositionApi.setSpeed(0);

        TravelController.getInstance().onPostPosition(mPositionApi, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int requestCode) {
                if (response != null && response.getCodigo() == 200) {

                    PostPositionRequestParam positionApi = mPositionApi;
                    positionApi.fechaHoraProceso = StringHelper.now();
                    Database.getLocationDAO().updateLocation(positionApi);
                }
            }

            @Override
            public void onFailure(IOException r, int requestCode) {
            }
        });
    }

    private void sendDiscardPositionToServer(PostPositionRequestParam positionApi) {
        TravelController.getInstance().onPostDiscardPosition(positionApi, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int requestCode) {

            }

            @Override
            public void onFailure(IOException r, int requestCode) {

            }
        });
    }

    /**
     * Every bind returns the same LocalBinder created with the instance.
     */
    @Override
    public IBinder onBind(Intent intent) { return mBinder; }

    /**
     * Undoes onCreate and onStartCommand in reverse: the notification, the battery receiver, the
     * stored battery level, the client and the wake lock.
     */
    @Override
    public void onDestroy() {

        Log.d("DEBUG", "Finalizando servicio de Tracking");
        LoggerWriter.WriteLog("Finalizando servicio de Tracking");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Limited to API 26 and later because startForeground is only called there; true also
            // removes the notification.
            stopForeground(true);
        }
        // Pairs with the registration in initialize, which onCreate always runs.
        unregisterReceiver(mBroadCastBatteryReceiver);

        // Clearing the last reported battery level lets the next service run alert again, even at
        // the same level.
        StorageHelper.getInstance().remove("KEY_LAST_SENDED_BATTERY_ALERT");
        mInProgress = false;

        // Gated like the connection in onStartCommand; the client is set to null so that a later
        // start builds a fresh one.
        if (servicesAvailable && mGoogleApiClient != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }

        // The release balances the single acquire guarded by isHeld, and nulling the field makes a
        // new start create a new lock.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        super.onDestroy();
    }

    /**
     * Sends a low-battery alert under 5% at most once per level reached, remembering the last
     * reported level in preferences.
     */
    public BroadcastReceiver mBroadCastBatteryReceiver = new BroadcastReceiver() {

        int level = -1;

        @Override
        public void onReceive(Context context, Intent intent) {

            level = intent.getIntExtra("level", -1);

            if(level < 5){
                String lastSendedLevel = StorageHelper.getInstance().getPreferences("KEY_LAST_SENDED_BATTERY_ALERT");

                // Example: a first reading of 4 alerts and stores "4"; another 4 does not alert; 3
                // alerts and stores "3"; a level of 5 or more does nothing and leaves the stored
                // value alone.
                if(StringHelper.isEmpty(lastSendedLevel) || Integer.valueOf(lastSendedLevel) > level){
                    Alerta alerta = createAlert(0, AlertType.TYPE_LOW_BATTERY, String.valueOf(level) + "%");
                    saveAlertOnServer(alerta);

                    StorageHelper.getInstance().putPreferences("KEY_LAST_SENDED_BATTERY_ALERT", String.valueOf(level));
                }
            }
        }
    };

    /**
     * Called after connect succeeds; this is the only place where location updates are requested.
     */
    @Override
    public void onConnected(Bundle bundle) {

        // When neither fine nor coarse location is granted, the method returns and the client
        // stays connected without updates until a later connection reaches this point again.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED)) {
            return;
        }

        // The request carries the interval and accuracy set in onCreate, and this service is the
        // listener, so fixes arrive in onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The client is released and dropped, and mInProgress is reset so a later start command
        // can try again with a new one.
        mInProgress = false;
        mGoogleApiClient.unregisterConnectionCallbacks(this);
        mGoogleApiClient.unregisterConnectionFailedListener(this);
        mGoogleApiClient.disconnect();
        mGoogleApiClient = null;
    }

    /**
     * Clearing mInProgress lets the next onStartCommand try to connect again with the same client.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mInProgress = false;

        connectionResult.hasResolution();
    }
}
