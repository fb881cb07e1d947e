/*
 * Uploads positions stored in the local database one at a time, always sending the head of the
 * pending list and re-reading the list after each one is settled. A server reply of 200 marks the
 * position processed and moves on. A 201 to 499 code, or running out of resends, cancels the
 * position by marking it processed anyway. Other codes, null replies and I/O failures schedule a
 * resend two minutes later. Three cancellations without a success between them, counted in the
 * shared TrackerService.mCanceledPosition, stop the run and record the time, and the service also
 * stops itself when nothing is pending.
 */
package com.dravavel.fleettrack.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.PostPositionRequestParam;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.controller.TravelController;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.utils.LoggerWriter;

import java.io.IOException;
import java.util.List;

/**
 * Servicio para sincronizar las ubicaciones guardadas en la base de datos
 * <p>
 *     Funciones:
 *     <ul>
 *         <li>
 *             Mostrar una alerta en notificaciones
 *         </li>
 *         <li>
 *             Servicio de intercambio con la API para el envío de las posiciones.
 *         </li>
 *     </ul>
 * </p>
 */
public class SendLocationService extends Service {

    /**
     * Clave para la notificación push del service a mostrar
     */
    public static final String CHANNEL_NOTIFICATION_SEND_LOCATION = "com.dravavel.fleettrack.services.SendLocationService";
    /**
     * Created on the thread that builds the service, the main thread, so delayed resends from
     * retry run there too.
     */
    private Handler handler = new Handler();
    /**
     * Resends left for the current position. A success and cancelPosition restore it to 3.
     */
    private int mRetries = 3;
    /**
     * Ubicaciones pendientes de envío leídas de la base de datos.
     */
    private List<PostPositionRequestParam> mLocations;

    public SendLocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LoggerWriter.WriteLog("Iniciando servicio para sincronización de posiciones");
        // On Android O and later the channel is created and startForeground is called with id 121,
        // so the service can keep running in the foreground while uploads are pending.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            Notification notification = new Notification.Builder(this, CHANNEL_NOTIFICATION_SEND_LOCATION)
                    .setContentTitle("Sincronización de cambio de estados")
                    .setContentText("Evaluando cambios de estados para enviar...")
                    .setSmallIcon(R.drawable.ic_truck)
                    .setContentIntent(pendingIntent)
                    .setTicker("F.Track")
                    .build();
            startForeground(121, notification);
        }
    }

    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_NOTIFICATION_SEND_LOCATION,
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
        LoggerWriter.WriteLog("INICIANDO SERVICIO PARA ENVIO DE POSICIONES SINCRÓNICAS");
        // Each start clears the time stamp that cancelPosition writes when a run is cut short by
        // cancellations.
        StorageHelper.getInstance().remove("KEY_LAST_CANCELED_POSITION");
        // A start while positions are still being sent leaves that send going on its own.
        if (mLocations != null && mLocations.size() > 0) {
            return START_STICKY;
        }

        // busca las posiciones no procesadas
        mLocations = Database.getLocationDAO().fetchNotProcessedLocations();
        // With nothing pending the service stops at once; otherwise checkIfHasNext or
        // cancelPosition stop it.
        if (mLocations != null && mLocations.size() > 0) {
            saveLocationOnServer();
        } else {
            stopSelf();
        }
        return START_STICKY;
    }

    private void saveLocationOnServer() {
        LoggerWriter.WriteLog("Enviando posición sincrónica" );
        // The callback decides the head position's fate by code: 200 succeeds and 201 to 499
        // cancels, while 500 and above, anything below 200 and a null response retry. For example,
        // 404 cancels at once, while 503 waits two minutes and resends.
        LTResponse mListener = new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int requestCode) {
                if (response != null) {
                    if(response.getCodigo() == 200){
                        LoggerWriter.WriteLog("Posición recibida correctamente en la plataforma. Posición Id: " + mLocations.get(0).id);
                        PostPositionRequestParam locationToSend = mLocations.get(0);
                        // A success resets both the shared cancellation counter and the resend
                        // budget, so both limits count only trouble since the last success.
                        TrackerService.mCanceledPosition = 0;
                        mRetries = 3;
                        locationToSend.fechaHoraProceso = StringHelper.now();
                        // Setting the process time before updating the row is what marks it done;
                        // checkIfHasNext then re-reads the list from the database instead of
                        // removing the head locally.
                        Database.getLocationDAO().updateLocation(locationToSend);
                        checkIfHasNext();
                    }else {
                        LoggerWriter.WriteLog("Fallo al enviar posición con código: " + response.getCodigo());
                        if(response.getCodigo() > 200 && response.getCodigo() < 500){
                            cancelPosition();
                        }else {
                            retry();
                        }
                    }
                } else {
                    retry();
                }
            }

            @Override
            public void onFailure(IOException error, int requestCode) {
                LoggerWriter.WriteLog("Error al enviar posición sincrónica: " + error.getMessage());
                retry();
            }
        };

        TravelController.getInstance().onPostPosition(mLocations.get(0), mListener);
    }

    private void checkIfHasNext(){
        // Re-reading replaces mLocations, so the new head is the next row the DAO still reports as
        // not processed; an empty or null result ends the run.
        mLocations = Database.getLocationDAO().fetchNotProcessedLocations();
        if(mLocations != null && mLocations.size() != 0){
            saveLocationOnServer();
        }else {
            LoggerWriter.WriteLog("Finalizando servicio para envío de posiciones. Sin posiciones pendientes de envío");
            stopSelf();
        }
    }

    private void cancelPosition(){
        LoggerWriter.WriteLog("Cancelando posición: " + mLocations.get(0).getId());
        // Cancelling marks the position processed just like a success, so it is not sent again,
        // and restores the resend budget for the next position.
        mRetries = 3;
        PostPositionRequestParam locationToSend = mLocations.get(0);
        locationToSend.fechaHoraProceso = StringHelper.now();
        Database.getLocationDAO().updateLocation(locationToSend);
        // The counter is checked before it is raised: starting from 0, the first two cancellations
        // raise it to 1 and 2 and continue, and the third finds 2, saves the current time under
        // KEY_LAST_CANCELED_POSITION, resets the counter and stops the service.
        if(TrackerService.mCanceledPosition >= 2){
            StorageHelper.getInstance().putLongPreferences("KEY_LAST_CANCELED_POSITION", System.currentTimeMillis());
            TrackerService.mCanceledPosition = 0;
            stopSelf();
            LoggerWriter.WriteLog("Finalizando proceso de envío de posiciones sincrónicas por cantidad máxima de posiciones canceladas");
            return;
        }
        TrackerService.mCanceledPosition++;
        checkIfHasNext();
    }

    private void retry() {
        //Delay de 2 minutos para reintentar
        int delay = 120000; // 2minutos x60seg = 120000milis

        // After the two-minute delay each failure spends one resend until the budget of 3 is gone:
        // with mRetries at 3, 2 and 1 the position is resent, and the fourth failure finds 0 and
        // cancels it, so a position gets at most four attempts.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoggerWriter.WriteLog("Reintentando posición: " + mLocations.get(0).getId());
                if (mRetries <= 0) {
                    cancelPosition();
                } else {
                    mRetries--;
                    saveLocationOnServer();
                }
            }
        }, delay);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        LoggerWriter.WriteLog("Finalizando servicio para sincronización de posiciones");
        super.onDestroy();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Removes the foreground notification shown since onCreate.
            stopForeground(true);
        }
    }
}
