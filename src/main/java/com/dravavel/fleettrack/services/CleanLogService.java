/*
 * Deletes old text log files from a folder in shared external storage. Each start runs cleanLogs,
 * which resolves the log root and walks it recursively. Every .txt file last modified more than a
 * week ago is removed, then the service stops itself. On Android 8.0 and later the work runs under
 * a foreground notification that onDestroy removes.
 */
package com.dravavel.fleettrack.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.utils.LoggerWriter;

import java.io.File;

public class CleanLogService extends Service {

    public static final String CHANNEL_NOTIFICATION_CLEAN_LOGS="com.dravavel.fleettrack.services.CleanLogService";

    @Override
    public void onCreate() {
        super.onCreate();
        LoggerWriter.WriteLog("Iniciando servicio para depuración de Logs");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            Notification notification  = new Notification.Builder(this, CHANNEL_NOTIFICATION_CLEAN_LOGS)
                    .setContentTitle("Depuración")
                    .setContentText("Depurando Logs de aplicación")
                    .setSmallIcon(R.drawable.ic_truck)
                    .setContentIntent(pendingIntent)
                    .setTicker("F.Track")
                    .build();
            // 128 is the notification id of this service's foreground notification.
            startForeground(128, notification);
        }
    }

    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_NOTIFICATION_CLEAN_LOGS,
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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The cleanup runs synchronously inside onStartCommand, so stopSelf is reached only after
        // the whole tree has been walked.
        cleanLogs();
        stopSelf();
        return START_STICKY;
    }

    /**
     * The root is Downloads/DravavelLog in shared external storage.
     */
    public void cleanLogs(){
        File dirDescarga = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // If this folder does not exist, the recursive pass finds nothing and deletes nothing.
        File dir = new File(dirDescarga.getPath() + "/DravavelLog");
        cleanLogs(dir);
    }

    // Deletes .txt logs older than one week, descending into subdirectories
    private void cleanLogs(File dir){
        // listFiles returns null for a missing or unreadable directory, and the null check turns
        // that into a no-op.
        File[] files = dir.listFiles();
        if(files != null) {
            for (int i = 0; i < files.length; i++) {
                // Subdirectories are cleaned but never deleted themselves, even when left empty.
                if (files[i].isDirectory()) {
                    cleanLogs(files[i]);
                } else {
                    if (files[i].getName().endsWith(".txt")) {
                        // 604800000 ms is 7 days × 24 h × 3600 s × 1000 ms.
                        long oneWeek = 604800000;
                        long time = System.currentTimeMillis() - oneWeek;
                        // The cutoff is recomputed for each file. A file modified 8 days ago is
                        // older than the cutoff and is deleted; one modified 6 days ago is kept.
                        if (time > files[i].lastModified()) {
                            // A failed delete is skipped silently; only successful deletions are
                            // logged.
                            if (files[i].delete()) {
                                LoggerWriter.WriteLog("Eliminado Log: " + files[i].getName());
                            }
                        }
                    }
                }
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        LoggerWriter.WriteLog("Finalizando servicio de depuración de logs");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }


}
