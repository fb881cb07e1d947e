/*
 * Handles a route-cancellation request for the route the driver has started. On Android 8.0 and
 * later, onCreate promotes the service to the foreground. onStartCommand compares the incoming
 * KEY_ROUTE extra with the STARTED_ROUTE preference. On a match it either broadcasts the
 * cancellation to the visible app or stores it under CANCEL_ROUTE, then stops itself, so onDestroy
 * removes the foreground notification after a single pass.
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
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.utils.LoggerWriter;

public class CancelRouteService extends Service {

    /**
     * Used as the notification channel id; createNotificationChannel registers the channel under
     * this id before the notification that refers to it is built.
     */
    public static final String CHANNEL_NOTIFICATION_REFRESH_ROUTE="com.dravavel.fleettrack.services.CancelRouteService";
    /**
     * Action of the broadcast sent while the app is in the foreground; it carries PUSH_ACTION set
     * to CANCEL_ROUTE and the route id in KEY_ROUTE.
     */
    public static final String BROADCAST_ACTION = "KEY_CANCEL_ROUTE";

    @Override
    public void onCreate() {
        LoggerWriter.WriteLog("Detectando cambios en la ruta");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and later the channel must exist before startForeground posts a
            // notification on it.
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            Notification notification  = new Notification.Builder(this, CHANNEL_NOTIFICATION_REFRESH_ROUTE)
                    .setContentTitle("Anulación de ruta")
                    .setContentText("Anulando ruta...")
                    .setSmallIcon(R.drawable.ic_truck)
                    .setContentIntent(pendingIntent)
                    .setTicker("F.Track")
                    .build();
            // 131 is the notification id of this foreground notification; onDestroy removes it
            // with stopForeground(true).
            startForeground(131, notification);
        }
    }

    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        String routeId = intent.getStringExtra("KEY_ROUTE");
        // Only an exact match counts: KEY_ROUTE "42" against STARTED_ROUTE "42" proceeds. "42"
        // against "43", or an empty extra, skips straight to the update-check setup below.
        if(!StringHelper.isEmpty(routeId) &&
                routeId.compareTo(StorageHelper.getInstance().getPreferences("STARTED_ROUTE")) == 0){
            DeviceHelper.showCompatNotification(getApplicationContext(), getString(R.string.route_cancel_notification));
            if(!Application.getInstance().isAppIsInBackground()) {
                Intent broadcastIntent = new Intent(BROADCAST_ACTION);
                broadcastIntent.putExtra("PUSH_ACTION", "CANCEL_ROUTE");
                broadcastIntent.putExtra("KEY_ROUTE", routeId);
                sendBroadcast(broadcastIntent);
            }else{
                // In the background no broadcast is sent; the id is kept in the CANCEL_ROUTE
                // preference instead.
                StorageHelper.getInstance().putPreferences("CANCEL_ROUTE", routeId);
            }
            intent.removeExtra("KEY_ROUTE");
        }
        // Runs on every start, whether or not a cancellation was handled.
        ResourcesHelper.setupCheckUpdateRouteService(getApplicationContext());
        this.stopSelf();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Any exception while leaving the foreground state is only logged, so teardown never
        // propagates it.
        try{
            LoggerWriter.WriteLog("Finalizando servicio de anulación de ruta");
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
        }catch (Exception e){
            LoggerWriter.WriteLog("Error en finalización de servicio para anulación de ruta " + e.getMessage());
        }
    }
}
