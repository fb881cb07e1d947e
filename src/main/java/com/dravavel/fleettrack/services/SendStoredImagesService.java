/*
 * Uploads locally stored shipment images to the server one at a time, deleting each from the local
 * database once the server accepts it. onStartCommand checks connectivity, then
 * checkIfHaveMoreImages reloads the pending list from the database and sendImageToServer posts its
 * first entry. A successful reply deletes that row and loops back to the reload, so the list is
 * re-read after every upload rather than walked by index. Entries missing image data, file name or
 * shipment id are deleted without being sent. A failed upload is only logged and ends the chain,
 * leaving that image stored for a later run.
 */
package com.dravavel.fleettrack.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.SendImageRequestParam;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.ShipmentImage;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.utils.LoggerWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sincroniza con el servidor las imágenes almacenadas localmente.
 */
public class SendStoredImagesService extends Service {

    /**
     * Id of the notification channel; onCreate and createNotificationChannel both use it, so the
     * foreground notification is posted on the channel just created.
     */
    public static final String CHANNEL_NOTIFICATION_SEND_IMAGES = "com.dravavel.fleettrack.services.SendStoredImagesService";

    private Context mContext;

    /**
     * Copy of the stored images, replaced on each reload; sendImageToServer reads only its first
     * element.
     */
    public List<ShipmentImage> mShipmentImages;

    public SendStoredImagesService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        LoggerWriter.WriteLog("Iniciando servicio para sincronización de imágenes");

        // On Android 8.0 (O) and later, the service creates its channel and goes foreground with
        // notification id 130, and tapping the notification opens MainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, 0);
            Notification notification =
                    new Notification.Builder(this, CHANNEL_NOTIFICATION_SEND_IMAGES)
                            .setContentTitle("Sincronización de imágenes")
                            .setContentText("Buscando imágenes para sincronizar...")
                            .setSmallIcon(R.drawable.ic_truck)
                            .setContentIntent(pendingIntent)
                            .setTicker("F.Track")
                            .build();
            startForeground(130, notification);
        }
    }

    private void createNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_NOTIFICATION_SEND_IMAGES,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.e("ERROR", "Iniciando servicio para sincronización de imágenes OFFLINE");

        // Without connectivity nothing is read or sent, but the service still requests its stop
        // below.
        if (!DeviceHelper.isInternetAvailable(getApplicationContext())) {
            Log.e("ERROR", "Sin internet para sincronizar");
        } else {
            checkIfHaveMoreImages();
        }

        // The stop is requested whether or not an upload was started.
        stopSelf();

        return Service.START_STICKY;
    }

    private void checkIfHaveMoreImages() {
        // A null list and an empty list both end the run through stopSelf; otherwise a copy is
        // kept in mShipmentImages for sendImageToServer.
        List<ShipmentImage> shipmentsImage = Database.getmShipmentImageDAO().getShipmentsImage();
        if (shipmentsImage != null) {
            mShipmentImages = new ArrayList<ShipmentImage>(shipmentsImage);
            if (mShipmentImages.size() > 0) {
                sendImageToServer();
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Returns true only when image data, file name and shipment id are all non-empty. An
     * incomplete entry is deleted from the database so the next reload no longer returns it, which
     * stops the reload loop from picking it again.
     */
    private boolean checkIfHaveFullData(ShipmentImage shipmentImage) {
        boolean sendMe = false;
        if (shipmentImage != null && !StringHelper.isEmpty(shipmentImage.getImageBase64()) && !StringHelper.isEmpty(shipmentImage.getFileName()) && !StringHelper.isEmpty(shipmentImage.getShipmentId())) {
            sendMe = true;
        } else {
            Database.getmShipmentImageDAO().deleteShipmentImageById(shipmentImage.getId());
        }
        return sendMe;
    }

    private void sendImageToServer() {
        final ShipmentImage shipmentImage = mShipmentImages.get(0);
        if (checkIfHaveFullData(shipmentImage)) {
            // The server gets the stored file name with ".jpg" appended, e.g. "abc" becomes
            // "abc.jpg", and the shipment id parsed as a long.
            SendImageRequestParam requestParam = new SendImageRequestParam(shipmentImage.getImageBase64(), shipmentImage.getFileName() + ".jpg", Long.parseLong(shipmentImage.getShipmentId()));
            UserController.getInstance().onSendImage(requestParam, new LTResponse<GenericResponse>() {
                @Override
                public void onSuccess(GenericResponse genericResponse, int code) {
                    // Only a response with codigo 200 deletes the row and continues with the next
                    // image; any other code or a null body leaves the row stored and ends the
                    // chain.
                    if (genericResponse != null && genericResponse.getCodigo() == 200) {
                        Database.getmShipmentImageDAO().deleteShipmentImageById(shipmentImage.getId());
                        checkIfHaveMoreImages();
                    }
                }
                @Override
                public void onFailure(IOException e, int code) {
                    // The error is only logged, and no further image is tried in this run.
                    Log.e("ERROR", "ERR: " + e.getMessage());
                }
            });
        } else {
            // The incomplete entry was just deleted, so reloading moves on to the next stored
            // image.
            checkIfHaveMoreImages();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e("ERROR", "Finalizando servicio de sincronización de imágenes");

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
