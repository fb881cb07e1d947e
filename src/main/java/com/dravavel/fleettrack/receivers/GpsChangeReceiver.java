/*
 * When the GPS provider is off while a trip is marked in preferences, builds a GPS-disabled alert
 * for the started route and posts it to the server, throttled by a timestamp kept in preferences.
 * On a reply with code 200, the server id and processing time are written back through the alert
 * DAO. Failures are dropped.
 */
package com.dravavel.fleettrack.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dravavel.fleettrack.api.response.PersistenceResponse;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.BusinessHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.AlertType;
import com.dravavel.fleettrack.model.controller.TravelController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.model.entity.TipoAlerta;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.utils.Constantes;

import java.io.IOException;

public class GpsChangeReceiver extends BroadcastReceiver {
    private Context ctx;

    @Override
    public void onReceive(Context context, Intent intent) {

        ctx = Application.getInstance();
        String apiTravelId = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The broadcast also arrives when GPS is turned on, and an empty ON_TRAVEL value means no
        // trip is running, so both checks must hold before anything is reported.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("ON_TRAVEL"))) {
            // A zero value counts as no earlier event. Integer division cuts the gap to whole
            // minutes: a 360 s gap gives 6, which is greater than 5, so the alert is sent; a 359 s
            // gap gives 5, so it is not.
            long time = StorageHelper.getInstance().getLongPreferences("KEY_LAST_GPS_CHANGE");
            // Only report if no GPS-off alert was sent in the last 5 minutes
            if (time == 0 || (((System.currentTimeMillis() - time) / 1000) / 60 > 5))
                saveAlertOnServer(createAlert(apiTravelId, AlertType.TYPE_GPS_DISABLED, " DESHABILITADO A LAS: " + StringHelper.now()));
            // This is written on every qualifying broadcast, even one whose alert was suppressed,
            // so repeated toggles keep pushing the quiet window forward.
            StorageHelper.getInstance().putLongPreferences("KEY_LAST_GPS_CHANGE", System.currentTimeMillis());
        }
    }

    /**
     * Nothing is checked here, so an empty route id passes straight through. The uuid is derived
     * from the current user, and fechaHora is set to now.
     */
    private Alerta createAlert(String apiTravelId, int tipoAlertaId, String text) {
        Alerta alerta = new Alerta();
        alerta.tipoAlerta = new TipoAlerta(tipoAlertaId);
        alerta.texto = text;
        alerta.appId = Constantes.APP_ID;
        alerta.fechaHora = StringHelper.now();
        alerta.apiTravelId = apiTravelId;
        alerta.uuid = BusinessHelper.createUUID(UserController.getInstance().getUser());
        return alerta;
    }

    private synchronized void saveAlertOnServer(final Alerta alerta) {
        TravelController.getInstance().onPostAlert(alerta, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse response, int code) {
                // A null body, any other code or a failure leaves the alert unchanged, and it is
                // not retried here.
                if (response != null && response.getGenericResponse() != null && response.getGenericResponse().getCodigo() == 200) {
                    alerta.apiId = response.getId();
                    alerta.fechaHoraProceso = StringHelper.now();
                    Database.alertDAO.updateAlert(alerta);
                    Database.alertDAO.fetchNotProcessedAlertsCount();
                }
            }

            @Override
            public void onFailure(IOException e, int code) {

            }
        });
    }

}
