/*
 * Restarts TrackerService when a travel is recorded but that service is no longer running, and
 * reports each restart to the server as an alert. onStartCommand reads the ON_TRAVEL,
 * KEY_TRACKING_STOP_PENDING and STARTED_ROUTE preferences and starts TrackerService. It then
 * builds an alert with createAlert and hands it to saveAlertOnServer, whose success callback
 * writes the server-assigned id back through the alert DAO. On Android 8.0 and later the service
 * runs under a foreground notification posted in onCreate, and it stops itself after one check.
 */
package com.dravavel.fleettrack.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.api.response.PersistenceResponse;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.BusinessHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.AlertType;
import com.dravavel.fleettrack.model.controller.TravelController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.model.entity.TipoAlerta;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.utils.Constantes;
import com.dravavel.fleettrack.utils.LoggerWriter;

import java.io.IOException;

public class CheckTrackerService extends Service {

    public static final String CHANNEL_NOTIFICATION_CHECK_TRACK="com.dravavel.fleettrack.services.CheckTrackerService";

    @Override
    public void onCreate() {
        LoggerWriter.WriteLog("Iniciando servicio para chequeo de Tracker");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            Notification notification  = new Notification.Builder(this, CHANNEL_NOTIFICATION_CHECK_TRACK)
                    .setContentTitle("Chequeando Tracker")
                    .setContentText("Chequeando servicio de Tracking...")
                    .setSmallIcon(R.drawable.ic_truck)
                    .setContentIntent(pendingIntent)
                    .setTicker("F.Track")
                    .build();
            // 119 is this service's foreground notification id, distinct from the 131, 124, 128
            // and 120 used by the sibling services.
            startForeground(119, notification);
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        LoggerWriter.WriteLog("Ejecutando chequeo de Tracker");
        boolean isRunning = Application.getInstance().isMyServiceRunning(TrackerService.class);
        String idTravel = StorageHelper.getInstance().getPreferences("ON_TRAVEL");
        String stopPending = StorageHelper.getInstance().getPreferences("KEY_TRACKING_STOP_PENDING");
        // A restart needs all three conditions: a non-empty ON_TRAVEL, TrackerService not running,
        // and an empty KEY_TRACKING_STOP_PENDING. With a travel recorded and the tracker stopped,
        // a non-empty stop-pending value still prevents the restart.
        if(!StringHelper.isEmpty(idTravel) && !isRunning){
            if(StringHelper.isEmpty(stopPending)) {
                LoggerWriter.WriteLog("Reiniciando servicio de Tracking");
                String route = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");
                Intent trackingIntent = new Intent(Application.getInstance(), TrackerService.class);
                startService(trackingIntent);
                // The alert text is a leading space followed by StringHelper.now(). The route is
                // whatever STARTED_ROUTE holds, which this method does not check for emptiness.
                Alerta alerta = createAlert(route, AlertType.TYPE_TRACKER_SERVICE_RESTART, " " + StringHelper.now());
                saveAlertOnServer(alerta);
            }
        }
        // The service stops after one check whether or not a restart happened.
        this.stopSelf();
        return START_STICKY;
    }

    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_NOTIFICATION_CHECK_TRACK,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Builds an alert that has not yet been sent. idAlert becomes the alert type, the timestamp is
     * taken separately from the one inside the message, and the uuid comes from
     * BusinessHelper.createUUID for the current user. apiId and fechaHoraProceso stay unset until
     * the server accepts the alert.
     */
    private Alerta createAlert(String route, int idAlert, String message){
        Alerta alerta = new Alerta();
        alerta.tipoAlerta = new TipoAlerta(idAlert);
        alerta.texto = message;
        alerta.appId = Constantes.APP_ID;
        alerta.fechaHora = StringHelper.now();
        alerta.apiTravelId = route;
        alerta.uuid = BusinessHelper.createUUID(UserController.getInstance().getUser());
        return  alerta;
    }

    private synchronized void saveAlertOnServer(final Alerta alerta) {
        TravelController.getInstance().onPostAlert(alerta, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse response, int statusCode) {
                // Only a non-null response whose generic response carries code 200 counts as
                // accepted; any other outcome leaves the alert unchanged.
                if(response != null && response.getGenericResponse() != null && response.getGenericResponse().getCodigo() == 200){
                    alerta.apiId   = response.getId();
                    alerta.fechaHoraProceso = StringHelper.now();
                    // Passes the alert, now holding the server id and processing time, to the
                    // alert DAO, then asks the DAO for the count of alerts not yet processed.
                    Database.alertDAO.updateAlert(alerta);
                    Database.alertDAO.fetchNotProcessedAlertsCount();
                }
            }

            // A failed post is ignored; nothing is retried or stored here.
            @Override
            public void onFailure(IOException exception, int statusCode) {

            }
        });
    }

    @Override
    public void onDestroy() {
        LoggerWriter.WriteLog("Finalizando servicio para Chequeo de Tracker");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes the foreground notification posted in onCreate.
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
