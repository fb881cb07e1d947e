/*
 * Refreshes the platform parameters for the session employee and copies the recognised ones into
 * preferences. doInBackground picks the employee, requestParams asks AppController for the
 * parameters, and the response callback either stores them or goes through onError. onError shares
 * the retries counter with every request this task makes. storageParameters does not read the
 * response body: it loads the parameter list kept as JSON in preferences and writes each known key
 * to its own preference. Keys it does not recognise are only logged.
 */
package com.dravavel.fleettrack.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravavel.fleettrack.api.response.GetParametersResponse;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.model.controller.AppController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.Parameter;
import com.dravavel.fleettrack.model.entity.SessionEmployee;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.utils.LoggerWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/***
 * Class to send queries in background query
 */
public class RefreshParamsTask extends AsyncTask<SessionEmployee, Job, Byte> {

    //Employee data
    private Empleado mEmployee;
    //Context
    private Context mContext;
    //Retries variable
    private int retries = 3;

    /***
     * Constructor to set context
     * @param context App Context
     */

    public RefreshParamsTask(Context context) {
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
     * Function to request the parameters in background
     * @param params Session with the employee list
     * @return Always 0
     */
    @Override
    protected Byte doInBackground(SessionEmployee... params) {

        // The employee is only taken from the session when none with a positive id is held yet.
        // The first entry of the session's employee list is used, and an empty or missing list
        // leaves mEmployee unset.
        if (mEmployee == null || (mEmployee != null && mEmployee.getId() <= 0)) {
            if (params != null && params[0] != null && params[0].getEmpleadoList() != null && params[0].getEmpleadoList().size() > 0) {
                mEmployee = params[0].getEmpleadoList().get(0);
            }
        }

        // Without an employee with a positive id no request is made and the task just returns.
        if (mEmployee != null && mEmployee.getId() > 0) {
            requestParams();
        }
        // The Byte result carries no outcome; success or failure is only visible through the log
        // and the stored preferences.
        return 0;
    }


    /***
     * Function called in case of error API, for retry request to get paramterer configuration
     */
    private void retry() {
        // Retries go through the same path as the first request, so each one logs again and uses
        // the same employee id.
        requestParams();
    }


    /***
     * Function to request paramters to plataform
     */
    private void requestParams() {
        LoggerWriter.WriteLog("Actualizando parámetros...");
        // The employee id is sent as a string. Both callbacks share one outcome handler: anything
        // but a body code of 200, or a transport failure, counts as an error.
        AppController.getInstance().onGetParameters(String.valueOf(mEmployee.getId()), new LTResponse<GetParametersResponse>() {
            @Override
            public void onSuccess(GetParametersResponse getParametersResponse, int i) {
                // A null response or a null inner response is treated like a non-200 code and
                // leads to a retry.
                if (getParametersResponse != null && getParametersResponse.getResponse() != null && getParametersResponse.getResponse().getCodigo() == 200) {
                    LoggerWriter.WriteLog("Parámetros actualizados correctamente");
                    storageParameters();
                } else {
                    LoggerWriter.WriteLog("Error en actualización de parámetros");
                    onError();
                }
            }

            @Override
            public void onFailure(IOException e, int i) {
                //Check Retry
                onError();
            }
        });
    }

    private void onError() {
        // With retries starting at 3, errors bring the counter to 2, 1 and 0, and each of those
        // sends again. The fourth error brings it to -1 and stops, so at most four requests are
        // made in all.
        retries--;
        if (retries > -1) {
            retry();
        }
    }


    /***
     * Function to storage parameters
     */
    private void storageParameters() {

        // Gson gives null for a null JSON string, so when nothing is stored under the key, nothing
        // is written and the loop is skipped.
        List<Parameter> parametersList = loadStoragedParams();
        if (parametersList != null) {
            for (Parameter p : parametersList) {
                LoggerWriter.WriteLog("UTILIZANDO PARÁMETRO DE PLATAFORMA|"+p.getKey()+"|"+p.getValue());
                //parameters
                if (p.getKey().compareTo("habilita.track") == 0) {
                    // Boolean.parseBoolean yields true only for "true", in any letter case; any
                    // other value, including null, stores false.
                    StorageHelper.getInstance().putBoolPreferences("KEY_HABILITA_TRACK", Boolean.parseBoolean(p.getValue()));
                }
                if (p.getKey().compareTo("period.position.report") == 0) {
                    // Some values are stored as raw strings and some as booleans or longs. Readers
                    // of these preferences must use the matching getter for each key.
                    StorageHelper.getInstance().putPreferences("period.position.report", p.getValue());
                }
                if (p.getKey().compareTo("crear.ruta") == 0) {
                    StorageHelper.getInstance().putBoolPreferences("crear.ruta", Boolean.parseBoolean(p.getValue()));
                }
                if (p.getKey().compareTo("modo.dashboard") == 0) {
                    StorageHelper.getInstance().putPreferences("modo.dashboard", String.valueOf(p.getValue()));
                }
                if (p.getKey().compareTo("distribucion.end.margin.minutes") == 0) {
                    StorageHelper.getInstance().putPreferences("distribucion.end.margin.minutes", String.valueOf(p.getValue()));
                }
                if (p.getKey().compareTo("track.muestra.boton.inicio.trackeo") == 0) {
                    StorageHelper.getInstance().putBoolPreferences("track.muestra.boton.inicio.trackeo",Boolean.parseBoolean(p.getValue()) );
                }
                if (p.getKey().compareTo("tracking.minutes.after.end.route") == 0) {
                    StorageHelper.getInstance().putPreferences("tracking.minutes.after.end.route", p.getValue());
                }
                if (p.getKey().compareTo("cierra.rutas.con.pendientes") == 0) {
                    StorageHelper.getInstance().putPreferences("cierra.rutas.con.pendientes",  String.valueOf(p.getValue()));
                }
                if (p.getKey().compareTo("ftrack.habilita.alerta.geocercas") == 0) {
                    StorageHelper.getInstance().putPreferences("ftrack.habilita.alerta.geocercas",  String.valueOf(p.getValue()));
                }
                if (p.getKey().compareTo("agrega.paradas.permitidas") == 0) {
                    StorageHelper.getInstance().putPreferences("agrega.paradas.permitidas",  String.valueOf(p.getValue()));
                }
                if (p.getKey().compareTo("ordena.ruta.manual.desde.app") == 0) {
                    StorageHelper.getInstance().putBoolPreferences("ordena.ruta.manual.desde.app",Boolean.parseBoolean(p.getValue()));
                }
                if (p.getKey().compareTo("metros.aviso.cercania.zona.cliente") == 0) {
                    // A value that is not a whole number is passed over: the stored distance stays
                    // and the keys after this one are still stored.
                    try {
                        StorageHelper.getInstance().putLongPreferences("metros.aviso.cercania.zona.cliente",  Long.parseLong(p.getValue()));
                    } catch (NumberFormatException e) {
                    }
                }
                if (p.getKey().compareTo("crea.ruta.por.scan.pedido") == 0) {
                    StorageHelper.getInstance().putBoolPreferences("crea.ruta.por.scan.pedido",  Boolean.parseBoolean(p.getValue()));
                }
            } // end for

        }
    }

    /**
     * Reads the list using the employee from UserController rather than mEmployee. The key is
     * "parameters" followed by the employee id and then the company id, both joined as text. For
     * example, employee 12 of company 3 gives "parameters123".
     */
    private List<Parameter> loadStoragedParams() {
        Empleado emp = UserController.getInstance().getEmployee();
        String params = StorageHelper.getInstance().getPreferences("parameters" + emp.getId() + emp.getEmpresa().getId());
        Gson gson = new Gson();
        Type listType = new TypeToken<List<Parameter>>() {
        }.getType();
        // The TypeToken keeps the generic element type, so Gson builds Parameter objects instead
        // of generic maps.
        return gson.fromJson(params, listType);
    }


    /***
     * Post execute, nothing to do
     * @param result Always 0
     */
    @Override
    protected void onPostExecute(Byte result) {
    }

}
