package com.dravavel.fleettrack.tasks;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.BaseActivity;
import com.dravavel.fleettrack.helper.IntentHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.utils.LoggerWriter;

/***
 * Class to send queries in background query
 */
public class UpdateRouteTask  extends AsyncTask<Long, Job, Byte> {

    //Context
    private Context mContext;
    //value if is forced request
    private boolean isForced;

    /***
     * Constructor to set context
     *
     * @param isForced Is forced
     * @param context App Context
     */

    public UpdateRouteTask(boolean isForced, Context context) {
        this.mContext = context;
        this.isForced = isForced;
    }

    /***
     * @see AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /***
     * Function to clear the route data in background and open the jobs screen
     *
     * @param params Route id in the first position
     * @return Always 0
     */
    @Override
    protected Byte doInBackground(Long... params) {    
        //Valido llamado seguido de actualizar y abortar
        long ahora = System.currentTimeMillis();
        long last = StorageHelper.getInstance().getLongPreferences("KEY_LAST_REFRESH_EXECUTE");
        // A forced call within 5 minutes (300000 ms) of the last recorded run is skipped. Every
        // other call records the current time, even when the id turns out to be invalid.
        if (isForced && last > 0 && ahora - last < (1000L * 5L * 60L)) {
            LoggerWriter.WriteLog(mContext.getString(R.string.refresh_route_is_running));
            return 0;
        } else {
            StorageHelper.getInstance().putLongPreferences("KEY_LAST_REFRESH_EXECUTE", ahora);
        }
        //obtenemos el id de la ruta
        if (params != null && params[0] != null && params[0] > 0) {
            long idRuta = params[0];
            //borramos del storage los tipos de bultos
            if (Database.getShipmentDetailDAO().deleteShipmentDetailByRouteId(idRuta) > -1) {
                //borramos del storage las cargas
                if (Database.getShipmentDAO().deleteShipmentsByRouteId(idRuta) > -1) {
                   //borramos las entregas
                    Database.getJobDao().deleteJobsByRouteId(idRuta);
                }
            }
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Reads the top activity of the current task. mContext must be a BaseActivity for
            // either navigation.
            ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
            // From MainActivity the jobs screen opens on top of it. From any other screen the
            // current activity is finished.
            if (!StringHelper.isEmpty(topActivity.getClassName()) && topActivity.getClassName().trim().compareTo("com.dravavel.fleettrack.activities.MainActivity") == 0) {
                IntentHelper.goToJobActivity((BaseActivity) mContext);
            } else {
                IntentHelper.goToJobActivityAndFinish((BaseActivity) mContext);
            } 
        }
        return 0;
    }

    /***
     * Post execute, nothing to do
     *
     * @param result Always 0
     */
    @Override
    protected void onPostExecute(Byte result) {
    }

}
