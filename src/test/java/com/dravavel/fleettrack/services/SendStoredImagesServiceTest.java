/*
 * Checks that photos kept on the device are uploaded and then deleted. The test logs a driver in,
 * stores three images through the image DAO, and schedules and fires the send alarm. It then runs
 * the service the alarm started and waits until the local table is empty and the fake backend
 * holds two uploads. The row with an empty shipment id must leave the table without reaching the
 * backend, so three rows go in and only two come out.
 */
package com.dravavel.fleettrack.services;

import static org.junit.Assert.assertEquals;

import com.dravavel.fleettrack.AppTestSupport;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.ShipmentImage;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.receivers.AlarmSendStoredImagesService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SendStoredImagesServiceTest extends AppTestSupport {

    /** A delivery note's photo kept on the device, as BaseActivity.persistImageDB stores it. */
    private static void storeImage(String shipmentId, String imageBase64, String name) {
        ShipmentImage image = new ShipmentImage();
        image.setShipmentId(shipmentId);
        image.setImageBase64(imageBase64);
        image.setFileName(name);
        image.setFechaHora(StringHelper.now());
        Database.getmShipmentImageDAO().insertShipmentImage(image);
    }

    @Test
    public void storedPhotosAreUploadedAndRemoved() throws Exception {
        loginDriver();
        storeImage("90012", "aW1hZ2VuIGRlbCByZW1pdG8=", "remito_90012");
        // one without its delivery note cannot be sent and is dropped
        storeImage("", "b3RyYSBpbWFnZW4=", "remito_sin_id");
        storeImage("90013", "c2VndW5kYSBpbWFnZW4=", "remito_90013");
        // as MainActivity sets it up
        ResourcesHelper.setupAlarmSendImagesService(RuntimeEnvironment.getApplication());

        fireAlarm(AlarmSendStoredImagesService.class);
        runStarted(SendStoredImagesService.class);

        // Both conditions are awaited: the local rows are deleted and the uploads are recorded,
        // and these need not happen in the same step.
        waitFor(() -> Database.getmShipmentImageDAO().getShipmentsImage().isEmpty());
        waitFor(() -> backend.images().size() == 2);
        // The first upload is the first stored row. The backend sees the file name with ".jpg"
        // appended and the shipment id as a number, so "remito_90012" and "90012" become
        // "remito_90012.jpg" and 90012, while the image text arrives unchanged.
        JsonObject first = backend.images().get(0);
        assertEquals("remito_90012.jpg", first.get("nombreArchivo").getAsString());
        assertEquals(90012, first.get("idRemito").getAsLong());
        assertEquals("aW1hZ2VuIGRlbCByZW1pdG8=", first.get("imagenBase64").getAsString());
    }
}
