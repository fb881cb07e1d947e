/*
 * Handles a route-change signal for the route the driver has started. When the route id passed in
 * KEY_ROUTE matches the stored STARTED_ROUTE, it posts a notification, then either broadcasts the
 * change to the running app or saves the id in preferences for later. Each start then reschedules
 * the periodic update check through ResourcesHelper and stops the service, so the work runs once
 * per start. On Android O and later the service runs in the foreground for its short life, with
 * its own notification channel.
 */
package com.dravavel.fleettrack.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.utils.LoggerWriter;

/**
 * Servicio para detectar y gestionar el flujo de una actualización y cambios (agregado/eliminación)
 * en la ruta esperada a recorrer.
 *
 */
public class RefreshRouteService extends Service {

    /**
     * Clave para la notificación push del service a mostrar
     */
    public static final String CHANNEL_NOTIFICATION_REFRESH_ROUTE = "com.dravavel.fleettrack.services.RefreshRouteService";

    /**
     * Intent action of the broadcast sent while the app is in the foreground; it carries
     * PUSH_ACTION set to UPDATE_ROUTE and the route id under KEY_ROUTE.
     */
    public static final String BROADCAST_ACTION = "KEY_UPDATE_ROUTE";

    public RefreshRouteService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service works only through start commands.
        return null;
    }

    @Override
    public void onCreate() {
        LoggerWriter.WriteLog("Detectando cambios en la ruta");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel must exist before the builder below uses its id, and startForeground
            // with id 129 lets the service keep running when it is started as a foreground
            // service.
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            Notification notification = new Notification.Builder(this, CHANNEL_NOTIFICATION_REFRESH_ROUTE)
                    .setContentTitle("Cambios en la ruta")
                    .setContentText("Gestionando cambios en su ruta...")
                    .setSmallIcon(R.drawable.ic_truck)
                    .setContentIntent(pendingIntent)
                    .setTicker("F.Track")
                    .build();
            startForeground(129, notification);
        }
    }

    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_NOTIFICATION_REFRESH_ROUTE,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by Android (sticky) brings no intent.
        String routeId = intent != null ? intent.getStringExtra("KEY_ROUTE") : null;
        // Example: KEY_ROUTE "57" with STARTED_ROUTE "57" goes through; "58", or no route at all,
        // skips straight to rescheduling, so changes to other routes are ignored.
        if (!StringHelper.isEmpty(routeId) && routeId.compareTo(StorageHelper.getInstance().getPreferences("STARTED_ROUTE"))==0) {
            DeviceHelper.showCompatNotification(getApplicationContext(), getString(R.string.route_changed_notification));
            // 5) Con la app en primer plano se avisa por broadcast; si no, se guarda para después
            if (!Application.getInstance().isAppIsInBackground()) {
                Intent broadCastIntent = new Intent(BROADCAST_ACTION);
                broadCastIntent.putExtra("PUSH_ACTION", "UPDATE_ROUTE");
                broadCastIntent.putExtra("KEY_ROUTE", routeId);
                sendBroadcast(broadCastIntent);
            } else
                StorageHelper.getInstance().putPreferences("UPDATE_ROUTE", routeId);
            intent.removeExtra("KEY_ROUTE");
        }
        // Runs on every start, matched or not, so the next update check is queued before the
        // service stops.
        ResourcesHelper.setupCheckUpdateRouteService(getApplicationContext());
        stopSelf();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            LoggerWriter.WriteLog("Finalizando servicio de gestion de cambios en ruta");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Removes the foreground notification; any exception is only logged so teardown
                // still finishes.
                stopForeground(true);
            }
        }catch (Exception ex){
            LoggerWriter.WriteLog("Error en finalización de servicio para gestion de cambios en ruta " + ex.getMessage());
        }
    }
}
