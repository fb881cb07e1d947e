/*
 * Holds app-wide session data: the parameter list fetched from the server and the reject-reason
 * messages cached in local storage. Calls go through LTRestServices.newJsonCall with an anonymous
 * LTResponse that forwards the result to the caller's callback, saving parameters first when the
 * server answers with code 200. Messages are refreshed at most once every 24 hours:
 * checkIfUpdateMessagesIfNeeded reads a saved timestamp, calls onGetMessages, and saveMessages
 * writes both the JSON and a new timestamp, which getMessages later decodes. Parameters live in
 * mParameters and in storage under a key built from the current employee from UserController, so
 * clearAppData can only remove the stored copy while that employee is still set.
 */
package com.dravavel.fleettrack.model.controller;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravavel.fleettrack.api.response.GetMotivosRechazoResponse;
import com.dravavel.fleettrack.api.response.GetParametersResponse;
import com.dravavel.fleettrack.api.response.VehiclesResponse;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.LTRestServices;
import com.dravavel.fleettrack.model.MessageType;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.Parameter;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.List;

/**
 * Clase controller para control general de la aplicación
 */
public class AppController {

    /**
     * Lazily created single instance shared by the whole app.
     */
    private static AppController instance = null;
    /**
     * In-memory parameter list, null until saveParameters or setmParameters runs and set back to
     * null by clearAppData.
     */
    private List<Parameter> mParameters;

    /**
     * Synchronized so two threads calling at the same time still share one instance.
     */
    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    /**
     * Obtiene la lista de parametros
     * @param employeeId
     * @param response
     */
    public void onGetParameters(String employeeId, final LTResponse<GetParametersResponse> response) {
        // The wrapper saves the parameters before forwarding, so a caller's onSuccess can already
        // read getmParameters; the trailing 2 is passed through unchanged.
        LTRestServices.newJsonCall(LTRestServices.createGetParametersRequest(employeeId, new LTResponse<GetParametersResponse>() {

            @Override
            public void onSuccess(GetParametersResponse r, int code) {
                // Parameters are saved only when the body carries codigo 200, but the response is
                // forwarded in every case, null included, so callers must check it themselves.
                if(r != null
                    && r.getResponse() != null && r.getResponse().getCodigo() == 200) {
                    saveParameters(r.getParameters());
                }
                response.onSuccess(r, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Obtiene la lista de vehiculos
     * @param empleado
     * @param response
     */
    public void onGetVehicles(Empleado empleado, final LTResponse<VehiclesResponse> response) {
        // Pure pass-through: nothing is cached here, and a null body reaches the caller as is.
        LTRestServices.newJsonCall(LTRestServices.createGetVehiclesRequest(empleado, new LTResponse<VehiclesResponse>() {

            @Override
            public void onSuccess(VehiclesResponse r, int code) {
                response.onSuccess(r, code);
            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Obtiene la lista de motivos de rechazo
     * @param empleado
     * @param response
     */
    public void onGetMessages(final Empleado empleado, final LTResponse<GetMotivosRechazoResponse> response) {
        // Only forwards the result; persisting it is left to checkIfUpdateMessagesIfNeeded.
        LTRestServices.newJsonCall(LTRestServices.createGetMotivosRechazoRequest(empleado, new LTResponse<GetMotivosRechazoResponse>() {

            @Override
            public void onSuccess(GetMotivosRechazoResponse r, int code) {
                response.onSuccess(r, code);

            }

            @Override
            public void onFailure(IOException e, int code) {
                response.onFailure(e, code);
            }
        }), 2);
    }

    /**
     * Veririfica si los mensajes deben ser actualizadas o no
     * @param empleado
     */
    public void checkIfUpdateMessagesIfNeeded(final Empleado empleado) {
        long lastUpdate = StorageHelper.getInstance().getLongPreferences("KEY_REJECT_MESSAGES_LAST_SAVE");

        // Fetches when lastUpdate is 0 or more than 86,400,000 ms (24 h) have passed; e.g. a save
        // 25 h ago gives 90,000,000 > 86,400,000, so it refetches, while a negative timestamp
        // never triggers a fetch.
        if((lastUpdate > 0
                && System.currentTimeMillis() - lastUpdate > 1000*60*60*24) || lastUpdate == 0) {
            onGetMessages(empleado, new LTResponse<GetMotivosRechazoResponse>() {
                @Override
                public void onSuccess(GetMotivosRechazoResponse r, int code) {
                    // A null or empty list is not saved, so the timestamp stays old and the next
                    // check fetches again.
                    if(r.getMotivosRechazo() != null
                            && r.getMotivosRechazo().size() > 0) {
                        //Se persisten
                        saveMessages(r.getMotivosRechazo());
                    }
                }

                // Failures are ignored; because the timestamp is unchanged, the next call retries.
                @Override
                public void onFailure(IOException e, int code) {

                }
            });
        }
    }

    /**
     * Gauarda la lista de mensajes
     * @param messages
     */
    private void saveMessages(List<MessageType> messages) {
        String json = new Gson().toJson(messages);

        // The timestamp and the JSON are written together, so a refresh is only considered done
        // once data was stored.
        StorageHelper.getInstance().putLongPreferences("KEY_REJECT_MESSAGES_LAST_SAVE", System.currentTimeMillis());
        StorageHelper.getInstance().putPreferences("KEY_REJECT_MESSAGES", json);
    }

    /**
     * Devuelve la lista de mensaje
     * @return
     */
    public List<MessageType> getMessages() {
        String json = StorageHelper.getInstance().getPreferences("KEY_REJECT_MESSAGES");

        if(!StringHelper.isEmpty(json)) {
            // The TypeToken keeps the generic element type, so Gson builds MessageType objects
            // instead of generic maps.
            return new Gson().fromJson(json,new TypeToken<List<MessageType>>(){}.getType());
        }
        // Null when nothing has been stored yet, so callers must handle a missing list.
        return null;
    }

    /**
     * Guarda los parametros
     * @param parameters
     */
    private void saveParameters(List<Parameter> parameters) {
        // Without a logged-in employee there is no storage key, so nothing is saved and
        // mParameters also stays unchanged.
        Empleado empleado = UserController.getInstance().getEmployee();
        if(parameters != null && parameters.size() > 0
                && empleado != null) {
            mParameters = parameters;

            String json = new Gson().toJson(mParameters);

            // Key is "parameters" followed by employee id and company id with no separator, e.g.
            // employee 12 of company 3 gives "parameters123"; clearAppData must build the same
            // key.
            StorageHelper.getInstance().putPreferences("parameters" + empleado.getId() + empleado.getEmpresa().getId(), json);
        }
    }

    /**
     * Limpia los datos de la app
     */
    public void clearAppData() {
        // The memory copy is always cleared, but the stored copy is removed only if an employee is
        // still known.
        mParameters = null;
        Empleado empleado = UserController.getInstance().getEmployee();
        if(empleado != null) {
            StorageHelper.getInstance().remove("parameters" + empleado.getId() + empleado.getEmpresa().getId());
        }
    }

    public List<Parameter> getmParameters() {
        return mParameters;
    }

    public void setmParameters(List<Parameter> mParameters) {
        this.mParameters = mParameters;
    }
}
