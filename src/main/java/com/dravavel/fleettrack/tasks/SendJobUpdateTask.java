/*
 * Sends the job states of a pending job to the API one at a time and keeps the background thread
 * waiting until every state has been tried. doInBackground sends the first state; the success and
 * failure callbacks of each send advance the shared mActualJob index and send the next state,
 * forming a chain. mActualJob is volatile because the waiting loop reads it while the callbacks
 * write it. After each send the callbacks update the screen that matches the context.
 * onPostExecute then runs on the UI thread and may ask the user to refresh the route once no
 * unsent states remain.
 */
package com.dravavel.fleettrack.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.BaseActivity;
import com.dravavel.fleettrack.activities.JobDetailActivity;
import com.dravavel.fleettrack.activities.JobsActivity;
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
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/***
 * Class to send queries in background query
 */
public class SendJobUpdateTask extends AsyncTask<PendingJob, Job, Byte> {    

    //pending job to send
    private PendingJob mJob;
    //Is forced request
    private boolean mIsForced;
    //index of the job state being sent, advanced by the callbacks and read by the waiting loop
    private volatile int mActualJob = 0;
    //list of states
    public List<JobState> mJobStates;
    //Context
    private Context mContext;

    /***
     * Constructor to set context
     *
     * @param context App Context
     */

    public SendJobUpdateTask(Context context, boolean isForced) {
        this.mContext = context;
        this.mIsForced = isForced;
    }

    /***
     * @see AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /***
     * Function to send the job states in background
     *
     * @param params Pending job with the states to send
     * @return Always 0
     */
    @Override
    protected Byte doInBackground(PendingJob... params) {

        Log.e("ERROR", "SEND JOB UPDATE TASK...");

        PendingJob pendingJob = null;
        if (params != null && params[0] != null && params[0].getJobStates() != null) {
            pendingJob = params[0];
        }

        // The list must hold at least one state, because get(0) is read here. Only the first
        // state's id is checked before the whole list is queued.
        if (pendingJob != null && pendingJob.getJobStates() != null
                && pendingJob.getJobStates().get(0).getJobStateId() > 0) {    

            this.mJob = pendingJob;
            this.mJobStates =  pendingJob.getJobStates();
            Log.e("ERROR", "Se encontraron " +  this.mJobStates.size() + " estados para enviar");
           //call to send
            sendToApi(pendingJob.getJobStates().get(0));
            // Keeps doInBackground, and so onPostExecute, from finishing until the callbacks have
            // moved the index past the last state. Failures advance the index too, so each state
            // is tried exactly once.
            while (this.mActualJob < this.mJobStates.size()) {
                Log.e("ERROR", "Esperando finalizar con procesamiento de envío de cambio de estado en entregas...");
            }    
        }

        return 0;
    }

    /***
     * Function to send to api a job state
     */
    private void sendToApi (final JobState state) {

        Log.e("ERROR", "Intentando enviar cambio de estado a API");

        //Get time date for request
        Date localNow = new Date(0);
        // Formats the current time as UTC text, then parses that text in the device's default time
        // zone. The resulting Date shows UTC wall-clock fields. For example, at 12:00 on a UTC-3
        // device the text reads 15:00:00, and the parsed Date is 15:00 local. If parsing fails,
        // localNow stays at epoch 0.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("UTC");
        sdf.setTimeZone(tz);
        String utcDate = sdf.format(new Date(System.currentTimeMillis()));
        sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            localNow = sdf.parse(utcDate);
        } catch (ParseException e) {
        }

        //If job status is 0, reset the state of all shipments
        if (state.getJobStatus() == Job.STATE_PENDING) {
            // When a job is sent back to pending, every shipment in the state is reset to pending
            // as well, before the request is built.
            for (Shipments shipments : state.getremitos()) {
                shipments.setEstado(Job.STATE_PENDING);
            }
        }

        //Build request to send
        SendJobStatusRequestParam request = new SendJobStatusRequestParam();
        request.setdateTime(StringHelper.getApiDateTime(localNow));
        List<JobState> jobStates = new ArrayList<>();
        jobStates.add(state);
        // The route comes from the STARTED_ROUTE preference. An empty value gives id 0, so the
        // lookup uses route 0.
        String routeId = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");
        long id = 0;
        if (!StringHelper.isEmpty(routeId)) {
            id = Long.valueOf(routeId);
        }
        Route route = Database.getRouteDao().getRouteById(id);
        // The job state always goes out; with no route found, the request carries no route or
        // vehicle.
        request.setJobStates(jobStates);
        if (route != null) {
            request.setRouteCode(route.getCode());
            request.setRouteId(id);
            // The vehicle id is only added when the employee and their vehicle are both known;
            // otherwise the request carries the route fields without a vehicle.
            if (UserController.getInstance().getEmployee() != null && UserController.getInstance().getEmployee().getVehiculo() != null) {
                request.setVehiculoId(String.valueOf(UserController.getInstance().getEmployee().getVehiculo().getId()));
            }
            request.setRouteStatus(route.getStatus());
        }
        //Call request
        Log.e("ERROR", "Enviando cambio de estado para entrega: " + state.getJobId() + " ESTADO: " + state.getJobStatus());        
        DeliveryController.getInstance().onSendJobState(request, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse genericResponse, int httpCode) {
                // Success is decided by the code in the response body, not by httpCode. Only a
                // body code of 200 marks the state saved in the database.
                if (genericResponse != null && genericResponse.getCodigo() == 200) {
                    Log.e("ERROR", "Enviado OK cambio de estado para entrega: " + state.getJobId() + " ESTADO: " + state.getJobStatus());
                    state.setsaveState(true);
                    Database.getJobStateDAO().setSaved(state);
                    // The notification is only shown when the task was started with the
                    // Application context, not from an activity.
                    if (mContext instanceof Application) {
                        DeviceHelper.showSmallNotification(mContext.getString(R.string.jobs_syncro_ok), R.drawable.ic_check_green);
                    }
                    
                    // For jobs not flagged to update the route, the jobs list refreshes its
                    // progress. This goes through runOnUiThread because the callback may not run
                    // on the main thread.
                    if (!mJob.isUpdateRoute()) {
                        if (Application.getInstance().getCurrentActivity() instanceof  JobsActivity) {
                            final JobsActivity activity = (JobsActivity) Application.getInstance().getCurrentActivity();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showProgressJobs();
                                }
                            });
                        }
                    }
                    
                } else {
                    Log.e("ERROR", "Cambio de estado no impactado " + (genericResponse != null
                            ? genericResponse.getCodigo() + " " + genericResponse.getMensaje() : null));
                    if (mContext instanceof Application) {
                        DeviceHelper.showSmallNotification(mContext.getString(R.string.jobs_syncro_error), R.drawable.ic_cancel_red);
                    }
                }
                // A JobDetailActivity context rebuilds its header from the stored job and closes.
                // This runs after both a success and a rejected send, and the failure path does
                // the same.
                if (mContext instanceof JobDetailActivity) {
                    ((JobDetailActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((JobDetailActivity) mContext).buildHeader(Database.getJobDao().getJobById(state.getJobId()));
                            ((JobDetailActivity) mContext).onBackPressed();
                        }
                    });
                }

                // Moves the chain on. The next state is sent from inside this callback; once the
                // index reaches the list size, the waiting loop ends.
                mActualJob += 1;
                //Procces another state in queue
                if (mActualJob < mJobStates.size()) {
                    sendToApi(mJobStates.get(mActualJob));
                }
            }

            @Override
            public void onFailure(IOException e, int httpCode) {
                // Network failures do not mark the state as saved, so it stays in the database for
                // a later send.
                Log.e("ERROR", "Cambio de estado no impactado " + e.getMessage() + " " + e.getCause());  
                if (mContext instanceof JobDetailActivity) {
                    ((JobDetailActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {     
                            ((JobDetailActivity) mContext).buildHeader(Database.getJobDao().getJobById(state.getJobId()));
                            ((JobDetailActivity) mContext).onBackPressed();
                        }
                    });
                    
                }
                mActualJob += 1;
                //Procces another state in queue
                if (mActualJob < mJobStates.size()) {
                    sendToApi(mJobStates.get(mActualJob));
                }
            }
        });

    }

    /***
     * Post execute, asks to update the route when no states are pending
     *
     * @param result Always 0
     */
    @Override
    protected void onPostExecute(Byte result) {
        // Only pending jobs flagged to update the route lead to the prompt. The context must be a
        // BaseActivity here, because the dialog and the refresh both cast it.
        if (mJob != null && mJob.isUpdateRoute()) {
            PendingJob pendingThatMustSync = Database.getJobStateDAO().getAllPendingJobs();
            // The route refresh is offered only when the database reports zero unsent states and
            // the job has a positive route id. A null result from the lookup takes the logging
            // branch instead.
            if (pendingThatMustSync != null && pendingThatMustSync.getJobStates() != null && pendingThatMustSync.getJobStates().size() == 0 
                    && mJob.getRouteId() > 0) {
                // The refresh only runs if the user confirms, and it passes on the forced flag
                // given to the constructor.
                DialogHelper.createConfirmationMessage((BaseActivity) mContext, mContext.getString(R.string.update_route_title), mContext.getString(R.string.update_route_confirmation), mContext.getString(R.string.actualizar), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity) mContext).refreshRouteFromServer(mIsForced);
                    }
                });
            } else {
                Log.e("ERROR", "CON ESTADOS PENDIENTES O SIN ID DE RUTA .RUTA ID: " + mJob.getRouteId() + " CANTIDAD ESTADOS PENDIENTES "
                        + (pendingThatMustSync != null && pendingThatMustSync.getJobStates() != null ? pendingThatMustSync.getJobStates().size() : 0));
            }

        } else {
            Log.e("ERROR", "SIN MARCA DE ACTUAlIZAR RUTA.");
        }
    }

}
