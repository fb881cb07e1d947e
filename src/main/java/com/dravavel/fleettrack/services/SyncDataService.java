/*
 * Uploads data the app stored while offline: unprocessed positions, unprocessed alerts, pending
 * job state changes and pending route closures. onStartCommand first reloads counts and lists from
 * Database in checkIfSynchronizationIsNeeded, then sync dispatches each kind through its
 * controller. Each success callback marks or removes the local row, so anything not confirmed
 * stays for a later run. Alert callbacks share mAlertCount and can chain into syncLocations, which
 * clears mLocationCount so a loaded position list is dispatched at most once. On Android O and
 * later the service runs in the foreground with its own notification channel.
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
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.FinalizeRouteRequestParam;
import com.dravavel.fleettrack.api.request.PostPositionRequestParam;
import com.dravavel.fleettrack.api.request.SendJobStatusRequestParam;
import com.dravavel.fleettrack.api.response.PersistenceResponse;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.controller.DeliveryController;
import com.dravavel.fleettrack.model.controller.RouteController;
import com.dravavel.fleettrack.model.controller.TravelController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.JobState;
import com.dravavel.fleettrack.model.entity.PendingJob;
import com.dravavel.fleettrack.model.entity.Route;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.utils.Constantes;
import com.dravavel.fleettrack.utils.LoggerWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SyncDataService extends Service
{
    /**
     * Channel id is the fully qualified class name, so it does not clash with
     * UpdateParamsService's channel, which uses its own class name.
     */
    public static final String CHANNEL_NOTIFICATION_SYNC = SyncDataService.class.getName();

    /**
     * Snapshot lists and counts are filled by checkIfSynchronizationIsNeeded; sync and the
     * callbacks read them, so they must be loaded before sync runs.
     */
    private List<PostPositionRequestParam> mLocations;
    private List<FinalizeRouteRequestParam> mFinishedRoutes;
    private User mUser;
    /**
     * mAlertCount comes from a count query, not from the alert list, and is lowered as alerts
     * settle in saveAlertOnServer and setAlertOnError.
     */
    private int mAlertCount;
    private int mLocationCount;
    private int mStatesCount;
    private int mFinishedRoutesCount;
    private PendingJob mPendingJobs;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The user is read once per service instance; with no user or an empty id, nothing is
        // synced.
        mUser = UserController.getInstance().getUser();
        LoggerWriter.WriteLog("Iniciando servicio para sincronización de OFF");

        // From Android O the service shows an ongoing notification through startForeground; the
        // channel must exist before Notification.Builder uses its id, hence
        // createNotificationChannel comes first.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Notification notification = new Notification.Builder(this, CHANNEL_NOTIFICATION_SYNC)
                    .setContentTitle("Sincronización")
                    .setContentText("Chequeando sincronización...")
                    .setSmallIcon(R.drawable.ic_truck)
                    .setContentIntent(pendingIntent)
                    .setTicker("F.Track")
                    .build();

            // Notification id 123; UpdateParamsService uses 125, so both notifications can be
            // shown at the same time.
            startForeground(123, notification);
        }

    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_NOTIFICATION_SYNC,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Creating a channel that already exists with the same values does nothing, so calling
            // this on each onCreate is harmless.
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LoggerWriter.WriteLog("Iniciando servicio para sincronización de OFF");
        // Counts are recomputed on every start command, so each start sees the current database
        // state.
        if (checkIfSynchronizationIsNeeded()) {
            sync();
        } else {
            // Reached when there is no user id or all four counts are zero.
            ResourcesHelper.cancelAlarmSyncService(getApplicationContext());
        }
        // The sends finish in their callbacks, so the service stops here, as the other senders do.
        stopSelf();
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    /**
     * Returns true when any of the four sources has work. Example: 0 positions, 2 unprocessed
     * alerts and no pending jobs or routes give mAlertCount 2 and true. mLocationCount and
     * mStatesCount are reset first, but mFinishedRoutesCount keeps its previous value when the
     * route list comes back null.
     */
    private boolean checkIfSynchronizationIsNeeded() {
        if (mUser != null && !StringHelper.isEmpty(mUser.id)) {
            mLocationCount = 0;
            mStatesCount = 0;
            mLocations = Database.getLocationDAO().fetchNotProcessedLocations();
            mAlertCount = Database.alertDAO.fetchNotProcessedAlertsCount();
            mPendingJobs = Database.getJobStateDAO().getAllPendingJobs();
            mFinishedRoutes = Database.getPendingRouteDAO().fetchAllPendingRoutes();

            // A PendingJob with a null or empty state list leaves mStatesCount at zero.
            if (mPendingJobs != null && mPendingJobs.getJobStates() != null && mPendingJobs.getJobStates().size() > 0) {
                mStatesCount = mPendingJobs.getJobStates().size();
            }

            if (mFinishedRoutes != null) {
                mFinishedRoutesCount = mFinishedRoutes.size();
            }

            if (mLocations != null) {
                mLocationCount = mLocations.size();
            }

            return  (mLocationCount > 0 ||
                    mAlertCount > 0 ||
                    mStatesCount > 0 ||
                    mFinishedRoutesCount > 0);

        }
        return false;
    }

    private void sync() {
        // Order: positions first, then alerts, job states and route closures; each step only
        // starts requests, and results are handled in the LTResponse callbacks.
        if (mLocationCount > 0) {
            syncLocations();
        }

        if (mAlertCount > 0) {
            syncAlerts();
        }

        if (mStatesCount > 0) {
            syncStates();
        }

        if (mFinishedRoutesCount > 0) {
            syncFinishedRoutes();
        }
    }

    private void syncStates() {
        // One request is sent per job state; each success is saved on its own, so in a partial
        // batch only the states that did not succeed stay pending.
        if (mStatesCount > 0 && mPendingJobs != null) {
            LoggerWriter.WriteLog("Sincronizando " + mStatesCount + " cambios de estado");
            for (final JobState jobState : mPendingJobs.getJobStates()) {
                sendJobState(jobState);
            }
        }
    }

    private void syncLocations() {
        if (mLocationCount > 0) {
            LoggerWriter.WriteLog("Sincronizando " + mLocationCount + " posiciones");
            for (final PostPositionRequestParam location : mLocations) {
                saveLocationOnServer(location);
            }
            // Cleared after dispatch so that later calls from alert callbacks do not send the same
            // list again; only checkIfSynchronizationIsNeeded sets it back.
            mLocationCount = 0;
        }
    }

    private void syncAlerts() {
        // The list is fetched fresh here, while mAlertCount came from a separate count query
        // during the check.
        List<Alerta> alerts = Database.alertDAO.fetchNotProcessedAlerts();
        if (alerts != null && alerts.size() > 0) {
            LoggerWriter.WriteLog("Sincronizando " + alerts.size() + " alertas");
            for (final Alerta alerta : alerts) {
                saveAlertOnServer(alerta);
            }
        }
    }

    private void syncFinishedRoutes() {
        if(mFinishedRoutes != null && mFinishedRoutes.size() > 0) {
            LoggerWriter.WriteLog("Sincronizando " + mFinishedRoutes.size() + " cierres de ruta");

            for(final FinalizeRouteRequestParam pendingRoute : mFinishedRoutes ) {
                // Each pending route closure is replayed with its stored route, employee and
                // vehicle ids.
                finalizeRoute(pendingRoute.getIdRuta(),pendingRoute.getIdEmpleado(), pendingRoute.getIdVehiculo());
            }
        }
    }

    private void saveLocationOnServer(final PostPositionRequestParam location) {
        TravelController.getInstance().onPostPosition(location, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse data, int statusCode) {
                // Only code 200 stamps fechaHoraProceso and updates the row; any other code leaves
                // the row as it was.
                if (data != null && data.getCodigo() == 200) {
                    location.fechaHoraProceso = StringHelper.now();
                    Database.getLocationDAO().updateLocation(location);
                }
            }

            @Override
            public void onFailure(IOException error, int statusCode) {
                // The location stays unprocessed and is sent again on a later sync.
            }
        });
    }

    private void saveAlertOnServer(final Alerta alerta) {
        LoggerWriter.WriteLog("Enviando Alerta");
        TravelController.getInstance().onPostAlert(alerta, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse data, int statusCode) {
                // A null response or a missing GenericResponse leaves the alert untouched and
                // mAlertCount unchanged.
                if (data != null && data.getGenericResponse()!= null) {
                    GenericResponse serverAnswer = data.getGenericResponse();
                    if (serverAnswer.getCodigo() == 200) {
                        LoggerWriter.WriteLog("Alerta recibida correctamente en plataforma");
                        // mAlertCount tracks alerts of this batch not yet settled. It drops on
                        // success and when setAlertOnError deletes an alert; once it reaches zero,
                        // positions not sent yet in this run are sent.
                        mAlertCount--;
                        // apiId stores the id the server returned for the alert.
                        alerta.apiId = data.getId();
                        alerta.fechaHoraProceso = StringHelper.now();
                        Database.alertDAO.updateAlert(alerta);
                        if(mAlertCount == 0) {
                            syncLocations();
                        }
                    } else {
                        LoggerWriter.WriteLog("Error en envío de alerta: " + data.getGenericResponse().getCodigo() + " MSJ: " + data.getGenericResponse().getMensaje());
                        // Code 500 is skipped: no retry is counted and mAlertCount does not drop,
                        // so this alert alone keeps the chained syncLocations from firing. Every
                        // other error code goes through setAlertOnError.
                        if (serverAnswer.getCodigo() != 500) {
                            setAlertOnError(alerta);
                            if(mAlertCount == 0) {
                                syncLocations();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(IOException error, int statusCode) {
                // A transport failure counts as a retry, just like a non-500 error code.
                setAlertOnError(alerta);
                if(mAlertCount == 0) {
                    syncLocations();
                }
            }
        });
    }

    private void sendJobState(final JobState jobState) {
        LoggerWriter.WriteLog("Intentando enviar cambio de estado a API");
        // Starts at epoch zero, which is the value sent if parsing fails.
        Date now = new Date(0);
        // The current time is formatted in UTC and parsed back with a formatter in the device's
        // default zone, so the Date holds the UTC wall-clock time read as local time;
        // StringHelper.getApiDateTime then formats that Date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String nowSTR = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            now =  formatter.parse(nowSTR);
        } catch (ParseException pe){}

        SendJobStatusRequestParam requestParam = new SendJobStatusRequestParam();
        requestParam.setdateTime(StringHelper.getApiDateTime(now));
        List<JobState> states = new ArrayList<>();
        states.add(jobState);
        // STARTED_ROUTE holds the route id as text; an empty value gives 0 for the lookup below,
        // and non-numeric text makes Long.valueOf throw NumberFormatException.
        final String startedRouteSTR = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");
        long startedRoute = 0;
        if(!StringHelper.isEmpty(startedRouteSTR)) {
            startedRoute = Long.valueOf(startedRouteSTR);
        }

        Route route = Database.getRouteDao().getRouteById(startedRoute);

        // The job state always goes out; route and vehicle fields are filled only when the started
        // route exists in the local database.
        requestParam.setJobStates(states);
        if(route != null){
            requestParam.setRouteCode(route.getCode());
            requestParam.setRouteId(startedRoute);
            // The vehicle id is set only when both the employee and its vehicle are present.
            if(UserController.getInstance().getEmployee() != null && UserController.getInstance().getEmployee().getVehiculo() != null) {
                requestParam.setVehiculoId(String.valueOf(UserController.getInstance().getEmployee().getVehiculo().getId()));
            }
            requestParam.setRouteStatus(route.getStatus());
        }
        LoggerWriter.WriteLog("Enviando cambio de estado para entrega: " + jobState.getJobId() + " ESTADO: " + jobState.getJobStatus());
        DeliveryController.getInstance().onSendJobState(requestParam, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse data, int statusCode) {
                if (data != null && data.getCodigo() == 200) {
                    LoggerWriter.WriteLog("Enviado OK cambio de estado para entrega: " + jobState.getJobId() + " ESTADO: " + jobState.getJobStatus());
                    // Marks the state saved on the entity and through setSaved; other codes and
                    // failures only log, leaving it unsaved.
                    jobState.setsaveState(true);
                    Database.getJobStateDAO().setSaved(jobState);
                } else if (data != null) {
                    LoggerWriter.WriteLog("Cambio de estado no impactado " + data.getCodigo() + " " + data.getMensaje());
                } else {
                    LoggerWriter.WriteLog("Cambio de estado no impactado");
                }
            }

            @Override
            public void onFailure(IOException error, int statusCode) {
                LoggerWriter.WriteLog("Cambio de estado no impactado " + error.getMessage() + " " + error.getCause());
            }
        });
    }

    /**
     * Only connectivity is checked; without a network, finalizeRoute sends nothing and the pending
     * route remains.
     */
    private boolean checkIfCanFinalize()
    {
        boolean canFinalize = true;

        /** Validar conectividad */
        if (!DeviceHelper.isInternetAvailable(getApplicationContext()))
        {
            canFinalize = false;
        }

        return canFinalize;
    }

    /**
     * Called here from syncFinishedRoutes. routeId must be numeric, since Long.valueOf parses it
     * for both database lookups. The route is loaded before the request so that the success
     * callback can stamp its end time.
     */
    public void finalizeRoute(final String routeId, final String employeeId, final String vehicleId)
    {
        LoggerWriter.WriteLog("Sincronizando cierre de ruta con Id: " + routeId);
        if(checkIfCanFinalize()) {
            final Route route = Database.getRouteDao().getRouteById(Long.valueOf(routeId));
            /** Creo request de finalizar ruta */
            FinalizeRouteRequestParam reqParam = new FinalizeRouteRequestParam();
            reqParam.setIdRuta(routeId);
            reqParam.setIdVehiculo(vehicleId);
            reqParam.setIdEmpleado(employeeId);
            // Fixed coordinates are sent with every closure from this service.
            reqParam.setLatitud(-34.6056657);
            reqParam.setLongitud(-58.3786301);

            List<Job> jobs = Database.getJobDao().getJobsByRouteId(Long.valueOf(routeId));
            // Jobs are attached only when the route has at least one locally stored job.
            if(jobs != null && jobs.size() > 0) {
                reqParam.setJobs(jobs);
            }

            /** SERVICIO QUE FINALIZA LA RUTA */
            RouteController.getInstance().onFinalizeRoute(reqParam, new LTResponse<GenericResponse>() {
                @Override
                public void onSuccess(GenericResponse data, int statusCode) {
                    if(data != null && data.getCodigo() == 200) {
                        LoggerWriter.WriteLog("Cierre de ruta recibido correctamente en plataforma");
                        // A route no longer kept on the device has no row to mark.
                        if (route != null) {
                            route.setEndDateTimeProcess(StringHelper.now());
                            Database.getRouteDao().updateRoute(route);
                        }
                        // Removing the pending row stops this closure from being sent on the next
                        // sync; failures and non-200 codes keep it.
                        Database.pendingRouteDAO.removePendingRoute(Long.valueOf(routeId));
                    }
                }

                @Override
                public void onFailure(IOException error, int statusCode) {
                    LoggerWriter.WriteLog("No se pudo sincronizar la finalización de ruta: " + error.getMessage());
                }
            });
        }
    }

    private void setAlertOnError(Alerta alerta) {
        // Example with a limit of 3: an alert failing at retries 2 is saved with retries 3 and
        // lastDatetimeRetry set, and failing again at 3 deletes it. Only deletion lowers
        // mAlertCount, so a retried alert keeps the count above zero for this run.
        if(alerta.retries >= Constantes.MAX_ENTITY_RETRIES) {
            mAlertCount--;
            Database.alertDAO.deleteAlertById(alerta.id);
        } else {
            alerta.retries = alerta.retries + 1;
            alerta.lastDatetimeRetry = StringHelper.now();
            Database.alertDAO.updateAlert(alerta);
        }
    }

    @Override
    public void onDestroy() {
        LoggerWriter.WriteLog("Finalizando servicio para sincronización de OFF");
        super.onDestroy();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            // Passing true also removes the foreground notification.
            stopForeground(true);
        }
    }
}
