/*
 * On each broadcast received while a route is started, builds a device-shutdown alert and posts it
 * to the server. When the reply carries code 200, the server id and processing time are written
 * back through the alert DAO, and other outcomes are ignored.
 */
package com.dravavel.fleettrack.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravavel.fleettrack.api.response.PersistenceResponse;
import com.dravavel.fleettrack.helper.BusinessHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.AlertType;
import com.dravavel.fleettrack.model.controller.TravelController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.model.entity.TipoAlerta;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.utils.Constantes;

import java.io.IOException;

public class ShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final String apiTravelId = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");
        if (!StringHelper.isEmpty(apiTravelId)) {
            // The text carries the time of the broadcast, and createAlert also stamps fechaHora
            // with the current time on its own.
            Alerta alerta = createAlert(apiTravelId, AlertType.TYPE_DEVICE_SHUTDOWN, "APAGADO A LAS : " + StringHelper.now());
            if (alerta != null)
                saveAlertOnServer(alerta);
        }
    }

    private Alerta createAlert(String apiTravelId, int tipoAlertaId, String text) {
        // Returns null when no user is logged in or no route is started. The route check repeats
        // the caller's check, and the caller skips posting on null.
        User user = UserController.getInstance().getUser();
        if (user == null || StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("STARTED_ROUTE")))
            return null;

        Alerta alerta = new Alerta();
        alerta.tipoAlerta = new TipoAlerta(tipoAlertaId);
        alerta.texto = text;
        alerta.appId = Constantes.APP_ID;
        alerta.fechaHora = StringHelper.now();
        alerta.apiTravelId = apiTravelId;
        alerta.uuid = BusinessHelper.createUUID(user);
        return alerta;
    }

    private synchronized void saveAlertOnServer(final Alerta alerta) {
        TravelController.getInstance().onPostAlert(alerta, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse response, int code) {
                // Only a generic code of 200 marks the alert as processed. Its server id and
                // process time are filled in before the DAO update, and a failure or any other
                // code leaves it untouched.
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
