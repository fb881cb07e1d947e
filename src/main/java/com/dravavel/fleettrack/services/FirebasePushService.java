package com.dravavel.fleettrack.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.IntentHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.MessageType;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.Notification;
import com.dravavel.fleettrack.model.entity.SessionEmployee;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.tasks.RefreshParamsTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Servicio que recibe todas las notificaciones push enviadas a través de Firebase.
 */
public class FirebasePushService extends FirebaseMessagingService {

    /**
     * Intent action used by sendBroadCast. In-app receivers of push events must filter on it, and
     * it differs from RefreshRouteService.BROADCAST_ACTION.
     */
    public static final String BROADCAST_ACTION = "PUSH";

    /**
     * The blocks below run in order. STATUS_CONTROL strips its status from the text before the
     * notification block shows and stores it.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages without a data payload, such as notification-only pushes, are ignored.
        if(remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            // "PUSH_ACTION": acción a realizar
            String action = remoteMessage.getData().get("PUSH_ACTION");
            // "PUSH_ROUTE": id de la ruta
            String route = remoteMessage.getData().get("PUSH_ROUTE");
            // "PUSH_MESSAGE": texto del mensaje, puede terminar con un estado entre barras, p. ej. "|12|"
            String pushMessage = remoteMessage.getData().get("PUSH_MESSAGE");
            // "PUSH_ENTREGA": id de la entrega
            String delivery = remoteMessage.getData().get("PUSH_ENTREGA");
            // Stored only together with a STATUS_CONTROL status for the same delivery.
            String comment = remoteMessage.getData().get("PUSH_COMENTARIO");
            // archivo de log solicitado por push
            String logFileRequest = remoteMessage.getData().get("LOG_FILE_REQUEST");

            // 4) Cancelación de la ruta indicada
            if ("CANCEL_ROUTE".equals(action)
                    && !StringHelper.isEmpty(route) && StringHelper.isValidNumeric(route)) {
                // cancelar/relanzar el AlarmManager para el service CancelRouteService y ejecutar el service con el nuevo id_ruta
                ResourcesHelper.cancelAlarmCancelRouteService(Application.getInstance());
                // Cancelling first leaves a single pending alarm, carrying the most recent route
                // id.
                ResourcesHelper.setupAlarmCancelRouteService(Application.getInstance(), route);
            }

            // More than five characters after trimming keeps the start index of the five-character
            // tail at one or more.
            if ("STATUS_CONTROL".equals(action) && !StringHelper.isEmpty(pushMessage)
                    && pushMessage.trim().length() > 5) {
                String estado;
                String pattern = "\\|([^)]+)\\|";
                Pattern p = Pattern.compile(pattern);
                // Only the last five characters are searched, so a status with its bars fits only
                // up to three characters, as in "|123|". Example: "Entregado |12|" has length 14,
                // and its tail " |12|" yields "12".
                Matcher m = p.matcher(pushMessage.trim().substring(pushMessage.trim().length() - 5));
                if (m.find()) {
                    estado = m.group(1);
                    if (!StringHelper.isEmpty(estado) && !StringHelper.isEmpty(delivery)) {
                        // Drops the status and both bars from the shown and stored text: 14 - (2 +
                        // 2) = 10 leaves "Entregado ".
                        pushMessage = pushMessage.trim().substring(0, pushMessage.trim().length() - (estado.length() + 2));
                        StorageHelper.getInstance().putPreferences("KEY_STATUS_CONTROL" + delivery, estado);
                        if (!StringHelper.isEmpty(comment)) {
                            StorageHelper.getInstance().putPreferences("KEY_COMENTARIO" + delivery, comment);
                        }
                        // The broadcast carries the route, not the status, which is kept only in
                        // the per-delivery preference written above.
                        if (!Application.getInstance().isAppIsInBackground())
                            sendBroadCast(Application.getInstance(), action, route);
                    }
                }
            }

            // 1) Si el mensaje push no está vacío y la acción no es UPDATE_ROUTE
            // se muestra la notificación Android.
            if (!StringHelper.isEmpty(pushMessage)
                    && !"UPDATE_ROUTE".equals(action)) {
                // intenta mostrar una notificación push en barra de menú
                showNotification(pushMessage);
                // Every non-empty message except UPDATE_ROUTE is stored, including STATUS_CONTROL
                // and REJECT_NOTIFICATION texts.
                Notification item = new Notification(pushMessage);
                // persistencia de las notificaciones en la base de datos
                Database.getNotificationDAO().addNotification(item);
            }

            // 2) comienza el procesamiento de la/s PUSH_ACTION según corresponda
            if (!StringHelper.isEmpty(action)) {
                // Se realizó una solicitud para el envío del archivo Log
                if (action.equals("LOG_REQUEST")) {
                    Intent sendLogIntent = new Intent(Application.getInstance(), SendLogService.class);
                    if (!StringHelper.isEmpty(logFileRequest))
                        sendLogIntent.putExtra("LOG_FILE_REQUEST", logFileRequest);

                    // From Android O a background app cannot start a service with startService.
                    // SendLogService calls startForeground in onCreate to meet that requirement.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
                        Application.getInstance().startService(sendLogIntent);
                    else
                        ContextCompat.startForegroundService(Application.getInstance(), sendLogIntent);
                }

                // Se realizó una solicitud para refrescar los parámetros de la aplicación
                if (action.equals("REFRESH_PARAMS")
                        && UserController.getInstance().getUser() != null) {
                    // onMessageReceived does not run on the main thread, so the refresh task is
                    // created and executed on the main looper instead.
                    Handler handler = new Handler(Application.getInstance().getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            executeRefreshParams();
                        }
                    });
                }

                // 5) Actualización de la ruta
                if (action.equals("UPDATE_ROUTE")) {
                    // Schedules the refresh with the pushed route. Returning skips the later
                    // checks, and no notification was shown above for this action.
                    ResourcesHelper.cancelAlarmCheckUpdateRouteService(Application.getInstance());
                    ResourcesHelper.setupAlarmRefreshRouteService(Application.getInstance(), route);
                    return;
                }

                // se usa para borrar el cache de la app móvil
                if (action.equals("BORRAR_CACHE")) {
                    DeviceHelper.deleteCache(Application.getInstance());
                    return;
                }

                // se usa para realizar el logout, es decir: borrar los datos del usuario
                if (action.equals("PUSH_LOGOUT")) {
                    UserController.getInstance().clearUserData();
                    return;
                }
                // 3) notificación de rechazo para una entrega
                if (action.equals("REJECT_NOTIFICATION")
                        && (!StringHelper.isEmpty(pushMessage)
                        && !StringHelper.isEmpty(delivery) && StringHelper.isValidNumeric(delivery))) {

                    String messagePush = pushMessage.trim(); // mensaje de rechazo
                    com.dravavel.fleettrack.model.entity.Message message = new com.dravavel.fleettrack.model.entity.Message();
                    message.setDatetime(StringHelper.now());
                    message.setJobId(Long.valueOf(delivery));
                    message.setType(MessageType.TYPE_MANAGED_REJECT);
                    message.setMessage(messagePush);
                    message.setStatus(0);
                    Database.getMessageDAO().addMessage(message);

                    // Stored per delivery: "0" if the text reports success, "1" if it reports
                    // rejection, "-1" otherwise. When both phrases appear, "1" wins because it is
                    // checked last.
                    String notificationSobre = "-1";
                    if (messagePush.trim().contains("-> Respuesta Exitosa"))
                        notificationSobre = "0";
                    if (messagePush.trim().contains("-> Respuesta con rechazo"))
                        notificationSobre = "1";

                    StorageHelper.getInstance().putPreferences("KEY_NOTIFICACION_SOBRE" + delivery, notificationSobre);

                    // In the background the app is launched with the message in its bundle. In the
                    // foreground the message travels in the broadcast's KEY_ROUTE extra.
                    if (Application.getInstance().isAppIsInBackground())
                        launchAppWithMessage(action, messagePush);
                    else
                        sendBroadCast(Application.getInstance(), action, messagePush);
                }
            }
        }
    }

    /**
     * Lanza la aplicación enviando el mensaje desde el push para que sea mostrado por el usuario.
     *
     * @param action acción del push recibido.
     * @param msg    mensaje a mostrar.
     */
    private static void launchAppWithMessage(String action, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("PUSH_ACTION", action);
        bundle.putString("PUSH_MESSAGE", msg);
        IntentHelper.launchApp("com.dravavel.fleettrack", bundle);
    }

    /**
     * Transmite un mensaje como broadcast a través de la App.
     * @param context
     * @param action acción a realizar
     * @param route valor enviado con la clave KEY_ROUTE.
     */
    private void sendBroadCast(Context context, String action, String route){
        Intent intent = new Intent(BROADCAST_ACTION);
        intent.putExtra("PUSH_ACTION", action);
        intent.putExtra("KEY_ROUTE", route);
        context.sendBroadcast(intent);
    }

    /**
     * Método para ejecución del servicio para el refresco de los params.
     */
    private void executeRefreshParams(){
        RefreshParamsTask refreshParamsTask = new RefreshParamsTask(Application.getInstance());
        List<Empleado> empleado = new ArrayList<>();
        SessionEmployee sessionEmployee = new SessionEmployee();
        empleado.add(UserController.getInstance().getEmployee());
        sessionEmployee.setEmpleadoList(empleado);
        refreshParamsTask.execute(sessionEmployee);
    }

    /**
     * From Android O the helper builds the notification. Earlier versions build it here with the
     * default sound and a blue light.
     */
    private void showNotification(String pushMessage) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            DeviceHelper.showOreoNotification(Application.getInstance(), pushMessage);
        } else {
            NotificationCompat.BigTextStyle bigTextStyle;
            Bitmap icon = BitmapFactory.decodeResource(Application.getInstance().getResources(), R.mipmap.ic_launcher);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(Application.getInstance())
                    .setLargeIcon(icon)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(Application.getInstance().getString(R.string.app_name))
                    .setContentText(pushMessage)
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setTicker(Application.getInstance().getString(R.string.app_name))
                    .setSubText("")
                    .setLights(Color.BLUE, 500, 1000)
                    .setAutoCancel(true)
                    .setSound(alarmSound);

            //Define el expandido
            bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(pushMessage);
            // This BigTextStyle replaces the empty one set on the builder, so the expanded view
            // shows the full message.
            builder.setStyle(bigTextStyle);

            NotificationManager mgr = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            // With the fixed id 0, each new push notification replaces the previous one rather
            // than stacking.
            mgr.notify(0, builder.build());
        }
    }
}
