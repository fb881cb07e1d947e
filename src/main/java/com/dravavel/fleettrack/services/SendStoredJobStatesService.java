/*
 * Sends pending job status changes to the server one by one and marks each accepted change as
 * saved in the database. onStartCommand checks connectivity and a two-minute guard on forced runs,
 * records the start time, loads the pending job and passes its first state to sendToApi. Each
 * response, success or failure, calls checkIfHasNext, which advances mActualJob and sends the next
 * state, so requests go out strictly in sequence. After the last state, checkIfShouldUpdateRoute
 * may ask the user to refresh the route, or else the jobs screen is refreshed. buildRequestParam
 * adjusts shipment states and attaches the current route to each request.
 */
package com.dravavel.fleettrack.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.BaseActivity;
import com.dravavel.fleettrack.activities.JobDetailActivity;
import com.dravavel.fleettrack.activities.JobsActivity;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.SendJobStatusRequestParam;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.controller.DeliveryController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.JobState;
import com.dravavel.fleettrack.model.entity.PendingJob;
import com.dravavel.fleettrack.model.entity.Route;
import com.dravavel.fleettrack.model.entity.ShipmentDetail;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.utils.LoggerWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Sincroniza con el servidor los cambios de estado de las entregas pendientes de envío.
 */
public class SendStoredJobStatesService extends Service {
    /**
     * Id of the notification channel shared by onCreate and createNotificationChannel.
     */
    public static final String CHANNEL_NOTIFICATION_SEND_JOB_STATES = "com.dravavel.fleettrack.services.SendStoredJobStatesService";
    private Context mContext;

    /**
     * Index into mJobStates of the state being sent. It starts at 0 because onStartCommand sends
     * the first state directly, and checkIfHasNext increments it before each later send.
     */
    private int mActualJob = 0;
    public List<JobState> mJobStates;

    /**
     * Pending job loaded in onStartCommand; its update-route flag and route id decide the final
     * step once every state has been answered.
     */
    private PendingJob mJob;

    public SendStoredJobStatesService() {
    }

    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        LoggerWriter.WriteLog("Iniciando servicio para sincronización de cambios de estados");

        // On Android 8.0 and later, the service goes foreground with notification id 126 on its
        // own channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, 0);
            Notification notification =
                    new Notification.Builder(this, CHANNEL_NOTIFICATION_SEND_JOB_STATES)
                            .setContentTitle("Sincronización de cambio de estados")
                            .setContentText("Evaluando cambios de estados para enviar...")
                            .setSmallIcon(R.drawable.ic_truck)
                            .setContentIntent(pendingIntent)
                            .setTicker("F.Track")
                            .build();
            startForeground(126, notification);
        }
    }

    private void createNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_NOTIFICATION_SEND_JOB_STATES,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Any non-empty value in the manual-sync extra marks the run as user-triggered, which
        // decides whether the no-connectivity error is also shown as a toast.
        boolean isManual = !StringHelper.isEmpty(intent.getStringExtra("KEY_MANUAL_SYNC_JOB_STATUS"));

        if (!DeviceHelper.isInternetAvailable(getApplicationContext())) {
            // si es una finalización manual, notificar por medio de un toast sobre el error
            if (isManual) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_sync_status_no_internet), Toast.LENGTH_LONG).show();
            }
            LoggerWriter.WriteLog(getString(R.string.error_sync_status_no_internet));
        } else {

            long timeNow = System.currentTimeMillis();
            // Forced runs are throttled against the start time stored by the last run that got
            // past the guard.
            boolean isForced = !StringHelper.isEmpty(intent.getStringExtra("KEY_MANUAL_FORCED_SYNC"));
            long timeOfLastCall = StorageHelper.getInstance().getLongPreferences("KEY_LAST_SEND_STATUS_JOB");

            // A forced run within 120000 ms of the last recorded start is rejected. For example, a
            // last start at 10:00:00 and a forced call at 10:01:30 give 90000 ms, so the service
            // shows the "already running" toast and stops. Non-forced runs skip this check, and a
            // stored value of zero or less disables it.
            if (isForced && (timeOfLastCall > 0) && ((timeNow - timeOfLastCall) < 120 * 1000)) {
                // tiempo menor a 2 minutos desde el anterior -- ERROR

                intent.removeExtra("KEY_MANUAL_SYNC_JOB_STATUS");
                Toast.makeText(getApplicationContext(), getString(R.string.status_job_is_running), Toast.LENGTH_LONG).show();
                LoggerWriter.WriteLog("Servicio de sincronización de cambios de estado en ejecución.");
                stopSelf();

                return Service.START_STICKY;
            }

            // The time is recorded only for runs that pass the guard, so rejected forced calls do
            // not extend the two-minute window.
            StorageHelper.getInstance().putLongPreferences("KEY_LAST_SEND_STATUS_JOB", timeNow);

            intent.removeExtra("KEY_MANUAL_SYNC_JOB_STATUS");
            PendingJob job = Database.getJobStateDAO().getAllPendingJobs();
            // Nothing is sent when there is no pending job or when it has no states.
            if (job != null && job.getJobStates() != null && job.getJobStates().size() > 0) {
                mJob = job;
                mJobStates = job.getJobStates();
                LoggerWriter.WriteLog("Se encontraron " + mJobStates.size() + " estados para sincronizar");
                sendToApi(job.getJobStates().get(0));
            }
        }

        // The stop is requested right after the first send, whatever its outcome.
        stopSelf();
        return Service.START_STICKY;
    }

    /**
     * Runs after the last state has been answered. It asks only when the job is flagged for a
     * route update, a fresh pending-job query returns no states, the route id is positive and the
     * current screen is a BaseActivity. Confirming calls refreshRouteFromServer(false) on that
     * activity.
     */
    protected void checkIfShouldUpdateRoute() {
        if (mJob.isUpdateRoute()) {
            PendingJob job = Database.getJobStateDAO().getAllPendingJobs();
            // mContext is the application context: the question is asked on the screen on show, on
            // its UI thread, as the answers come in on another thread.
            final Activity activity = Application.getInstance().getCurrentActivity();
            if (job != null && job.getJobStates() != null && job.getJobStates().size() == 0 && mJob.getRouteId() > 0 && activity instanceof BaseActivity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.createConfirmationMessage(activity, mContext.getString(R.string.update_route_title), mContext.getString(R.string.update_route_confirmation), mContext.getString(R.string.actualizar), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((BaseActivity) activity).refreshRouteFromServer(false);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Builds the request for one state and sends it through DeliveryController. The next state is
     * sent only from inside this callback, so the states go out one after another in list order.
     */
    private void sendToApi(final JobState jobState) {
        SendJobStatusRequestParam param = buildRequestParam(jobState);
        LoggerWriter.WriteLog("Enviando cambio de estado para entrega: " + jobState.getJobId() + " ESTADO: " + jobState.getJobStatus());
        new Gson().toJson(param);
        DeliveryController.getInstance().onSendJobState(param, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse genericResponse, int code) {
                // Only codigo 200 marks the state as saved in the database. Any other code, or a
                // null body, is logged with its code and message, and the sequence still moves on.
                if (genericResponse != null && genericResponse.getCodigo() == 200) {
                    LoggerWriter.WriteLog("Enviado OK cambio de estado para entrega: " + jobState.getJobId() + " ESTADO: " + jobState.getJobStatus());
                    jobState.setsaveState(true);
                    Database.getJobStateDAO().setSaved(jobState);
                    if (mContext instanceof Application) {
                        DeviceHelper.showSmallNotification(mContext.getString(R.string.jobs_syncro_ok), R.drawable.ic_check_green);
                    }
                } else {
                    LoggerWriter.WriteLog("Cambio de estado no impactado " + (genericResponse != null ? genericResponse.getCodigo() + " " + genericResponse.getMensaje() : ""));
                    if (mContext instanceof Application) {
                        DeviceHelper.showSmallNotification(mContext.getString(R.string.jobs_syncro_error), R.drawable.ic_cancel_red);
                    }
                }

                //Si contine mas estados para enviar los envio...
                checkIfHasNext();
            }

            // Advances to the next state. For example, with 3 states, the answers for indexes 0
            // and 1 send indexes 1 and 2, and the answer for index 2 makes mActualJob 3, which
            // ends the sequence.
            private void checkIfHasNext() {
                mActualJob++;
                if (mActualJob < mJobStates.size()) {
                    sendToApi(mJobStates.get(mActualJob));
                } else {
                    checkIfShouldUpdateRoute();
                    // When no route update is flagged and the jobs list is on screen, its progress
                    // view is refreshed on the UI thread.
                    if (!mJob.isUpdateRoute() && Application.getInstance().getCurrentActivity() instanceof JobsActivity) {
                        final JobsActivity activity = (JobsActivity) Application.getInstance().getCurrentActivity();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showProgressJobs();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                // When the context is a job detail screen, that screen rebuilds its header from
                // the stored job and goes back, on its UI thread.
                if (mContext instanceof JobDetailActivity) {
                    ((JobDetailActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoggerWriter.WriteLog("Error en cambio de estado para entrega: " + jobState.getJobId() + e.getMessage());
                            ((JobDetailActivity) mContext).buildHeader(Database.getJobDao().getJobBy_Id(jobState.getJob_id()));
                            ((JobDetailActivity) mContext).onBackPressed();
                        }
                    });
                }
                // A failed request leaves the state unsaved but still moves on to the next one.
                checkIfHasNext();
            }
        });
    }


    /**
     * Changes the state's shipments in place, then wraps the state as the single entry of the
     * request.
     */
    private SendJobStatusRequestParam buildRequestParam(JobState jobState) {


        //FECHA DE ENVI0
        Date date = new Date(0);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The current time is formatted in UTC and then parsed back in the device's zone, so the
        // resulting Date's local fields show UTC wall-clock time. For example, at 15:00 in a UTC-3
        // zone the text is 18:00:00 and the parsed Date reads 18:00 locally. If parsing fails, the
        // Date(0) set above is sent.
        String stringTime = sdf.format(new Date(System.currentTimeMillis()));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            date = simpleDateFormat.parse(stringTime);
        } catch (ParseException e) {
        }

        //ESTADO DE CADA ENTREGA
        if (jobState.getJobStatus() == Job.STATE_PENDING) {
            // A pending state marks every shipment of the state as pending.
            for (Shipments ship : jobState.getremitos()) {
                ship.setEstado(Job.STATE_PENDING);
            }
        }

        if (jobState.getJobStatus() == Job.STATE_CANCELED) {
            // A canceled state marks every shipment as canceled and sets every detail's delivered
            // quantity to "0".
            for (Shipments ship : jobState.getremitos()) {
                ship.setEstado(Job.STATE_CANCELED);
                for (ShipmentDetail deta : ship.getDetalleremito()) {
                    deta.setCantidadentregada("0");
                }
            }
        }


        SendJobStatusRequestParam param = new SendJobStatusRequestParam();
        param.setdateTime(StringHelper.getApiDateTime(date));
        List<JobState> states = new ArrayList<>();
        states.add(jobState);

        // Recorrido ( en curso )
        long routeId = 0;
        // The route id comes from the STARTED_ROUTE preference; an empty value makes the lookup
        // use route 0.
        String id = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");
        if (!StringHelper.isEmpty(id)) {
            routeId = Long.valueOf(id);
        }
        Route route = Database.getRouteDao().getRouteById(routeId);
        // The job state always goes out; when no stored route matches, the request carries no
        // route or vehicle.
        param.setJobStates(states);
        if (route != null) {
            param.setRouteCode(route.getCode());
            param.setRouteId(routeId);
            // The vehicle id is added only when both the employee and their vehicle are set.
            if (UserController.getInstance().getEmployee() != null && UserController.getInstance().getEmployee().getVehiculo() != null) {
                param.setVehiculoId(String.valueOf(UserController.getInstance().getEmployee().getVehiculo().getId()));
            }
            param.setRouteStatus(route.getStatus());
        }

        return param;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the startForeground from onCreate and removes its notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
