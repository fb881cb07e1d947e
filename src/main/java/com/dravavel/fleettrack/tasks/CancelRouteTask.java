package com.dravavel.fleettrack.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dravavel.fleettrack.activities.BaseActivity;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.IntentHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.persistence.Database;

/***
 * Class to send queries in background query
 */
public class CancelRouteTask extends AsyncTask<Long, Job, Long> {

    /**
     * Holds the id being deleted; set only when doInBackground gets a positive id.
     */
    private Context mContext;
    private long mRouteId;

    /***
     * Constructor to set context
     *
     * @param context App Context
     */

    public CancelRouteTask(Context context) {
        this.mContext = context;
    }

    /***
     * @see AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /***
     * Function to delete the route and its data in background
     *
     * @param params Route id in the first position
     * @return Result of deleting the route, 0 if nothing was deleted
     */
    @Override
    protected Long doInBackground(Long... params) {

        long result = 0;
        //obtenemos el id de la ruta
        if (params != null && params[0] != null && params[0] > 0) {
            this.mRouteId = params[0];
            //borramos del storage los tipos de bultos
            if (Database.getShipmentDetailDAO().deleteShipmentDetailByRouteId(mRouteId) > -1) {
                //borramos del storage los envios
                if (Database.getShipmentDAO().deleteShipmentsByRouteId(mRouteId) > -1) {
                    //borramos las entregas
                    if (Database.getJobDao().deleteJobsByRouteId(mRouteId) > -1) {
                        result = Database.getRouteDao().deleteRoute(mRouteId);
                    }
                }
            }
        }

        return result;
    }

    /***
     * Post execute when the route was deleted
     *
     * @param result Greater than 0 if the route was deleted
     */
    @Override
    protected void onPostExecute(Long result) {

        if (result > 0) {
            // Clears the started-route marker only after the route row was deleted.
            StorageHelper.getInstance().remove("STARTED_ROUTE");
            Log.e("ERROR", "Ruta eliminada correctamente");
            // mContext must be a BaseActivity here; navigation is skipped while the app is in the
            // background.
            if (!Application.getInstance().isAppIsInBackground()) {
                IntentHelper.goToMainAndFinish((BaseActivity) mContext);
            }
        }
    }
}
