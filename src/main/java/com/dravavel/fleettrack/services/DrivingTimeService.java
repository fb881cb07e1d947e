/*
 * Ends the current travel automatically when started; its logs tie this to the maximum continuous
 * driving time. If ON_TRAVEL is set, onStartCommand sets up the sync alarm, clears all
 * notifications and removes the travel and ETA preferences. It then tells the user how many
 * minutes applied, broadcasts the event when the app is visible, and stops TrackerService. In
 * every case it then cancels the driving alarm and stops itself. On Android 8.0 and later this
 * runs under a foreground notification.
 */
package com.dravavel.fleettrack.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.utils.Constantes;
import com.dravavel.fleettrack.utils.LoggerWriter;

public class DrivingTimeService extends Service {

    private Context mContext;
    private Intent mIntent;
    /**
     * The broadcast action is the same string as the preference key read below for the margin
     * minutes.
     */
    public static final String BROADCAST_ACTION = "distribucion.end.margin.minutes";
    public static final String CHANNEL_NOTIFICATION_CHECK_DRIVING_TIME="com.dravavel.fleettrack.services.DrivingTimeService";

    @Override
    public void onCreate() {
        mContext = this;
        LoggerWriter.WriteLog("Iniciando servicio para Tiempo de manejo continuo máximo");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            Notification notification  = new Notification.Builder(this, CHANNEL_NOTIFICATION_CHECK_DRIVING_TIME)
                    .setContentTitle("Chequeando Conducción Continua")
                    .setContentText("Evaluando manejo continuo máximo...")
                    .setSmallIcon(R.drawable.ic_truck)
                    .setContentIntent(pendingIntent)
                    .setTicker("F.Track")
                    .build();
            // 120 is the foreground notification id, removed in onDestroy.
            startForeground(120, notification);
        }
    }

    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_NOTIFICATION_CHECK_DRIVING_TIME,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        LoggerWriter.WriteLog("Ejecutando servicio para fin de viaje automático");
        int mins = 0;
        String idTravel = StorageHelper.getInstance().getPreferences("ON_TRAVEL");
        // Without an active travel nothing is ended; only the alarm cancel and stopSelf below run.
        if(!StringHelper.isEmpty(idTravel)) {
            LoggerWriter.WriteLog("Finalizando viaje automáticamente...");
            mIntent = new Intent(BROADCAST_ACTION);
            ResourcesHelper.setupAlarmSyncService(getApplicationContext());
			DeviceHelper.removeAllNotifications(getApplicationContext());
            // ON_TRAVEL is cleared before TrackerService is stopped. CheckTrackerService restarts
            // the tracker only while ON_TRAVEL is non-empty, so it will not start it again, and
            // CheckUpdateRouteService also stops checking.
            StorageHelper.getInstance().remove("ON_TRAVEL");
            StorageHelper.getInstance().remove("KEY_LAST_ETA_TIME");
            StorageHelper.getInstance().remove("KEY_LAST_ETA_DESVIATION");
            StorageHelper.getInstance().remove("KEY_LAST_UPDATE_ETA");
            // The stored value must parse as a decimal integer for Integer.valueOf, so "45" gives
            // 45. An empty or missing value falls back to Constantes.MAX_DEFAULT_DRIVING.
            if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("distribucion.end.margin.minutes")))
                mins = Integer.valueOf(StorageHelper.getInstance().getPreferences("distribucion.end.margin.minutes"));
            else
                mins = Constantes.MAX_DEFAULT_DRIVING;

            // The minutes are appended directly to the localized text, so a stored 45 shows that
            // text followed by 45.
            String message = getApplicationContext().getString(R.string.travel_auto_finalized) + String.valueOf(mins);
            // Both branches show the same notification; only the foreground branch also sends the
            // broadcast with the KEY_MAX_DRIVE_EVENT extra.
            if (Application.getInstance().isAppIsInBackground()) {
                DeviceHelper.showNotification(getApplicationContext(), message);
            } else {
                DeviceHelper.showNotification(getApplicationContext(), message);
                mIntent.putExtra("KEY_MAX_DRIVE_EVENT", "KEY_MAX_DRIVE_EVENT");
                sendBroadcast(mIntent);
            }
            Intent trackingStopService = new Intent(getApplicationContext(), TrackerService.class);
            stopService(trackingStopService);
        }
        // Runs whether or not a travel was active, so the driving alarm is cancelled on every
        // start.
        ResourcesHelper.cancelAlarmDrivingService(getApplicationContext());
        this.stopSelf();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LoggerWriter.WriteLog("Finalizando servicio para Tiempo de manejo continuo máximo");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

}
