/*
 * Ends an active tracking session in a single pass of onStartCommand. It schedules the sync alarm,
 * cancels the tracker-check, route-update and driving alarms, and removes all notifications. It
 * then clears the travel and ETA preferences and stops TrackerService. Finally it removes the
 * started-route preference and stops itself. No state is kept between calls, so each start repeats
 * the whole sequence.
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
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.utils.LoggerWriter;

/**
 * Finaliza el tracking: cancela las alarmas, limpia las notificaciones y los datos del recorrido en curso
 * y detiene el servicio de tracking.
 */
public class StopTrackingService extends Service {

    /**
     * Id of the notification channel shared by onCreate and createNotificationChannel.
     */
    public static final String CHANNEL_NOTIFICATION_STOP_TRACKING = "com.dravavel.fleettrack.services.StopTrackingService";

    public StopTrackingService() {
    }

    public void onCreate() {

        LoggerWriter.WriteLog("Iniciando servicio para finalización de Tracking");

        // On Android 8.0 and later, the service goes foreground with notification id 122 on its
        // own channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, 0);
            Notification notification =
                    new Notification.Builder(this, CHANNEL_NOTIFICATION_STOP_TRACKING)
                            .setContentTitle("Fin de Tracking")
                            .setContentText("Iniciando finalización de Tracking...")
                            .setSmallIcon(R.drawable.ic_truck)
                            .setContentIntent(pendingIntent)
                            .setTicker("F.Track")
                            .build();
            startForeground(122, notification);
        }

    }

    private void createNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_NOTIFICATION_STOP_TRACKING,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LoggerWriter.WriteLog("Iniciando servicio para finalización de Tracking...");
        // The sync alarm is set up while the three alarms below are cancelled, so only the sync
        // alarm stays scheduled once tracking ends.
        ResourcesHelper.setupAlarmSyncService(getApplicationContext());
        ResourcesHelper.cancelAlarmCheckTrackerService(getApplicationContext());
        ResourcesHelper.cancelAlarmCheckUpdateRouteService(getApplicationContext());
        ResourcesHelper.cancelAlarmDrivingService(getApplicationContext());
        DeviceHelper.removeAllNotifications(getApplicationContext());

        // Clears the on-travel flag and the three ETA values, so a later session starts without
        // them.
        StorageHelper.getInstance().remove("ON_TRAVEL");
        StorageHelper.getInstance().remove("KEY_LAST_ETA_TIME");
        StorageHelper.getInstance().remove("KEY_LAST_ETA_DESVIATION");
        StorageHelper.getInstance().remove("KEY_LAST_UPDATE_ETA");

        Intent trackingServiceIntent = new Intent(getApplicationContext(), TrackerService.class);
        // Stops TrackerService through an explicit intent that names its class.
        stopService(trackingServiceIntent);

        // The started-route id is removed only after the tracker is stopped. buildRequestParam in
        // the job-state sender reads this same key, so later status requests carry no route.
        StorageHelper.getInstance().remove("STARTED_ROUTE");

        stopSelf();

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Any exception from logging or from leaving the foreground is caught and written to the
        // log instead of propagating.
        try {
            LoggerWriter.WriteLog("Finalizando servicio para finalización de Tracking");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
        } catch(Exception e) {
            LoggerWriter.WriteLog("Error en finalización de servicio para finalización de Tracking " + e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
