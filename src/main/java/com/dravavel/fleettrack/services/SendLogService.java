/*
 * Sends application log files by mail through the API when started with an optional
 * LOG_FILE_REQUEST extra. It walks the DravavelLog folder under the public Downloads directory,
 * reads each chosen .txt file into one HTML-style string, and hands it to
 * UserController.onSendMail with a subject that ends in the current user's id. With a name given,
 * matching files are sent; with none, every .txt file found is sent, one mail each. The service
 * stops itself right after the scan, without waiting for the mail callbacks, which only log the
 * outcome.
 */
package com.dravavel.fleettrack.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Email;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.utils.LoggerWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Servicio para enviar los archivos de log de la aplicación
 * <p>
 *     Funciones:
 *     <ul>
 *         <li>
 *             Mostrar una alerta en notificaciones
 *         </li>
 *         <li>
 *             Buscar los archivos de log solicitados
 *         </li>
 *         <li>
 *             Servicio de intercambio con la API para el envío de los logs por mail.
 *         </li>
 *     </ul>
 * </p>
 */
public class SendLogService extends Service {

    /**
     * Clave para la notificación push del service a mostrar
     */
    public static final String CHANNEL_NOTIFICATION_SEND_LOG = "com.dravavel.fleettrack.services.SendLogService";
    /**
     * Name fragment taken from the start intent; empty or null means every log file is sent.
     */
    private String mLogFileName;

    public SendLogService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LoggerWriter.WriteLog("Iniciando servicio para envío de Logs");
        // On Android O and later startForeground with id 127 is needed, because
        // FirebasePushService starts this service with startForegroundService there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            Notification notification = new Notification.Builder(this, CHANNEL_NOTIFICATION_SEND_LOG)
                    .setContentTitle("Sincronizando")
                    .setContentText("Reportando Logs de aplicación")
                    .setSmallIcon(R.drawable.ic_truck)
                    .setContentIntent(pendingIntent)
                    .setTicker("F.Track")
                    .build();
            startForeground(127, notification);
        }
    }

    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_NOTIFICATION_SEND_LOG,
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
        mLogFileName = intent.getStringExtra("LOG_FILE_REQUEST");
        LoggerWriter.WriteLog("Buscando Log: "+mLogFileName);

        File sdDownloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        //Path: /storage/emulated/0/Download/DravavelLog/... .txt
        searchFile(new File(sdDownloadDirectory.getPath() + "/DravavelLog"), mLogFileName);
        // stopSelf runs once the synchronous scan has handed every chosen file to the mail call;
        // the sends themselves finish through their listeners.
        stopSelf();
        return START_STICKY;
    }

    public void searchFile(File rootFile, String fileName){
        // listFiles returns null for a missing or unreadable folder, which turns the search into a
        // no-op.
        File[] listFile = rootFile.listFiles();

        if(listFile != null){
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    // Subfolders are searched depth first with the same name filter.
                    searchFile(listFile[i], fileName);
                } else {
                    if (listFile[i].getName().endsWith(".txt")) {
                        if(!StringHelper.isEmpty(fileName)){
                            // The match is a substring test: a request for "main" would match both
                            // "main.txt" and "domain_old.txt".
                            if(listFile[i].getName().contains(fileName)){
                                LoggerWriter.WriteLog("Enviando archivo: "+listFile[i].getName()+" Creado: "+ listFile[i].lastModified());
                                sendLog(listFile[i]);
                                // This return leaves only the current folder's loop; a parent
                                // level keeps scanning its other entries, so matches in different
                                // folders can each be sent.
                                return;
                            }
                        }else{
                            LoggerWriter.WriteLog("Enviando archivo: "+listFile[i].getName()+" Creado: "+ listFile[i].lastModified());
                            sendLog(listFile[i]);
                        }
                    }
                }
            }
        }
    }

    private void sendLog(File file){
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            // Each line is followed by "<br>", so lines a and b become "a<br>b<br>" in the mail
            // body.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append("<br>");
            }
            br.close();
        }
        catch (IOException e) {
            // On a read error the text read so far, possibly empty, is still sent below.
            LoggerWriter.WriteLog(getString(R.string.log_send_error));
        }
        sendLogToApi(text.toString());
    }

    private void sendLogToApi(String log){

        User user = UserController.getInstance().getUser();

        // The subject is the configured string followed by the user's id, so each mail names the
        // user it came from.
        Email mail = new Email("soporte@support.example", log,
                getString(R.string.console_email_subject) + user.id);

        LTResponse listener = new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int requestId) {
                LoggerWriter.WriteLog(getString(R.string.log_send_ok));
            }

            @Override
            public void onFailure(IOException error, int requestId) {
                LoggerWriter.WriteLog(getString(R.string.log_send_error)+" "+error.getMessage());
            }
        };

        UserController.getInstance().onSendMail(mail, listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoggerWriter.WriteLog("Finalizando servicio de envío de logs");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }
}
