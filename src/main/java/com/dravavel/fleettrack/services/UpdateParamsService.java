/*
 * Refreshes the current employee's parameters. Each start command wraps the employee from
 * UserController into a SessionEmployee, hands it to RefreshParamsTask, then asks the service to
 * stop. On Android O and later, the service first shows a foreground notification with id 125 on
 * its own channel, keyed by the class name. The service cannot be bound.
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
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.SessionEmployee;
import com.dravavel.fleettrack.tasks.RefreshParamsTask;
import com.dravavel.fleettrack.utils.LoggerWriter;

import java.util.ArrayList;
import java.util.List;

public class UpdateParamsService extends Service {

    public static final String CHANNEL_NOTIFICATION_CHECK_TRACK = UpdateParamsService.class.getName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LoggerWriter.WriteLog("Iniciando servicio de actualización de parámetros");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Notification notification = new Notification.Builder(this, CHANNEL_NOTIFICATION_CHECK_TRACK)
                    .setContentTitle("Chequeando Tracker")
                    .setContentText("Actualizando parámetros...")
                    .setSmallIcon(R.drawable.ic_truck)
                    .setContentIntent(pendingIntent)
                    .setTicker("F.Track")
                    .build();

            startForeground(125, notification);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The task gets the Application instance as its context, not this service, which stops
        // itself right after starting it.
        RefreshParamsTask refreshParamsTask = new RefreshParamsTask(Application.getInstance());
        List<Empleado> empleadoList = new ArrayList<>();
        SessionEmployee sessionEmployee = new SessionEmployee();
        // The list holds exactly one entry, the employee that UserController returns at this
        // moment.
        empleadoList.add(UserController.getInstance().getEmployee());
        sessionEmployee.setEmpleadoList(empleadoList);
        // The task is only started here; stopSelf follows without waiting for its result.
        refreshParamsTask.execute(sessionEmployee);
        stopSelf();
        // START_STICKY lets the system recreate the service after its process is killed.
        return START_STICKY;
    }

    private void createNotificationChannel() {
        // The channel must exist before the notification in onCreate is built with its id;
        // re-creating it with the same values does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_NOTIFICATION_CHECK_TRACK,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public void onDestroy() {
        LoggerWriter.WriteLog("Finalizando servicio de actualización de parámetros");
        // On O and later, stopForeground(true) removes the notification along with the foreground
        // state.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            stopForeground(true);
        }
    }

}
