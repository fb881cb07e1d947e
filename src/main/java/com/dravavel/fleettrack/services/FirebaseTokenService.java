package com.dravavel.fleettrack.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dravavel.fleettrack.model.controller.UserController;

/**
 * Clase para gestionar el Id único del dispositivo para ser usado por las notificaciones push.
 */
public class FirebaseTokenService extends FirebaseInstanceIdService {

    /**
     * Called when Firebase issues a new or rotated token. The token is handed to
     * UserController.sendTokenIfNeeded.
     */
    @Override
    public void onTokenRefresh() {
        // Get the updated instance ID token.
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        if (instanceId != null)
            sendTokenToServer(instanceId.getToken());
    }

    /**
     * Envía el token notification hacia el server a través de la api
     * @param token valor generado/actualizado por Firebase.
     */
    private void sendTokenToServer(String token) {
        UserController.getInstance().sendTokenIfNeeded(token);
    }
}
