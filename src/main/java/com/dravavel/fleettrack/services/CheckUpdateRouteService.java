/*
 * Asks the server whether the started route has changed and, if so, tells the user and the app.
 * onStartCommand runs the check only while both STARTED_ROUTE and ON_TRAVEL are set.
 * checkIfRouteHasChanged calls RouteController, and on a result of 1 it shows a notification. It
 * then broadcasts an UPDATE_ROUTE action when the app is visible, or stores the route under the
 * UPDATE_ROUTE preference when the app is in the background. Like the sibling services it goes
 * foreground on Android 8.0 and later and stops itself after one pass.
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
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.controller.RouteController;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.utils.LoggerWriter;

import java.io.IOException;

public class CheckUpdateRouteService extends Service {

    /**
     * Despite its name, this is this service's own channel id; its value differs from the one
     * CheckTrackerService registers.
     */
    public static final String CHANNEL_NOTIFICATION_CHECK_TRACK="com.dravavel.fleettrack.services.CheckUpdateRouteService";

    @Override
    public void onCreate() {
        LoggerWriter.WriteLog("Iniciando servicio para chequeo de Actualización de Ruta");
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
            // 124 is the foreground notification id, removed again in onDestroy.
            startForeground(124, notification);
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        LoggerWriter.WriteLog("Ejecutando chequeo de Actualización de Ruta");
        boolean isRunning = Application.getInstance().isMyServiceRunning(TrackerService.class);
        String idTravel = StorageHelper.getInstance().getPreferences("ON_TRAVEL");
        String startedRoute = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");
        // Both values must be non-empty. With a started route but no ON_TRAVEL, as after
        // DrivingTimeService clears it, no check is made.
        if(!StringHelper.isEmpty(startedRoute) && !StringHelper.isEmpty(idTravel)){
            checkIfRouteHasChanged(startedRoute);
        }
        // Stops after issuing the request; the result is handled only in the callback.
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

    private synchronized void checkIfRouteHasChanged(final String route) {
        RouteController.getInstance().onCheckUpdateRoute(route, new LTResponse<Integer>() {
            @Override
            public void onSuccess(Integer response, int statusCode) {
                // Only a value of exactly 1 means the route changed; 0 or any other value does
                // nothing.
                if(response.intValue() == 1) {
                    DeviceHelper.showCompatNotification(getApplicationContext(), getString(R.string.route_changed_notification));
                    if(!Application.getInstance().isAppIsInBackground()) {
                        // The foreground case broadcasts at once; the background case below leaves
                        // the route id in UPDATE_ROUTE instead.
                        sendBroadCast(getApplicationContext(), "UPDATE_ROUTE", route);
                    }else {
                        StorageHelper.getInstance().putPreferences("UPDATE_ROUTE", route);
                    }
                }
            }

            // Failures are ignored, so the next start of this service is the next chance to detect
            // the change.
            @Override
            public void onFailure(IOException exception, int statusCode) {

            }
        });
    }

    /**
     * Sent on RefreshRouteService's action, which the screens' route update receiver listens for.
     * CancelRouteService sends on a different action.
     */
    private void sendBroadCast(Context ctx, String action, String route){
        Intent broadcastIntent = new Intent(RefreshRouteService.BROADCAST_ACTION);
        broadcastIntent.putExtra("PUSH_ACTION", action);
        broadcastIntent.putExtra("KEY_ROUTE", route);
        ctx.sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        LoggerWriter.WriteLog("Finalizando servicio para Chequeo de Ruta");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
