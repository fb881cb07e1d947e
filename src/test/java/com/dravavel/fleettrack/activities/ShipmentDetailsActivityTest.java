/*
 * Robolectric tests of ShipmentDetailsActivity for delivery note 90012, reached from job 1's
 * detail through the REMITO tab. Native graphics mode is used so the bitmaps the tests encode are
 * real JPEGs. openNote and reopenNote keep the detail and note controllers in mDetail and mNote,
 * so tests can stop and restart the detail or recreate the note. deliver drives a line's quantity
 * dialog, and storedNote reads the note back from the database through job 60012. The tests check
 * that edited quantities set the stored state, and that gallery, camera and signature images reach
 * the backend or are kept while offline.
 */
package com.dravavel.fleettrack.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.model.entity.ShipmentImage;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.persistence.Database;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The lines of one delivery note (opened from the REMITO tab of Farmacia Santa Fe's detail):
 * delivered quantities, and the photos and signature sent with the note (ScanRemitoV2).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShipmentDetailsActivityTest extends RouteTestSupport {

    /**
     * Kept after opening so a test can restart the detail to tap the note again.
     */
    private ActivityController<JobDetailActivity> mDetail;
    /**
     * Kept so a test can recreate the note while a camera capture is pending.
     */
    private ActivityController<ShipmentDetailsActivity> mNote;

    /** Note 0001-00060012 (id 90012: 10 Analgesico x 20, 2 Jarabe 120 ml) opened from its job. */
    private ShipmentDetailsActivity openNote() throws Exception {
        // Page index 2 of the pager is the REMITO tab, where the notes list lives.
        openStartedRoute();
        mDetail = openJob(1);
        ((ViewPager) mDetail.get().findViewById(R.id.pager)).setCurrentItem(2);
        return reopenNote();
    }

    /** The note tapped on the REMITO tab. */
    private ShipmentDetailsActivity reopenNote() throws Exception {
        RecyclerView notes = mDetail.get().findViewById(R.id.recyclerShipments);
        // The list may not be laid out yet, so the test waits until position 0 has a view holder
        // before tapping it.
        waitFor(() -> notes.findViewHolderForAdapterPosition(0) != null);
        notes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardShipment).performClick();
        // The detail is paused and stopped as it would be behind the note. This keeps its
        // lifecycle in order for the later restart().resume().
        mDetail.pause().stop();
        mNote = openStarted(ShipmentDetailsActivity.class);
        ShipmentDetailsActivity note = mNote.get();
        // Checks the opened note is 0001-00060012 before the test goes on.
        assertEquals("REMITO: 0001-00060012", ((TextView) note.findViewById(R.id.tvShipmentTitle)).getText().toString());
        return note;
    }

    private static View line(ShipmentDetailsActivity note, int position) throws Exception {
        return row(note.findViewById(R.id.recyclerShipmentDetails), position);
    }

    /** The line's delivered quantity typed into its edit dialog and accepted. */
    private static Dialog deliver(ShipmentDetailsActivity note, int position, String quantity) throws Exception {
        // The dialog opened by the edit icon is taken as the latest one shown.
        line(note, position).findViewById(R.id.ivEditQuantity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etObservation)).setText(quantity);
        dialog.findViewById(R.id.btAccept).performClick();
        // Lets work posted by the accept button run before the line or the dialog is read.
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    private static String delivered(ShipmentDetailsActivity note, int position) throws Exception {
        return ((TextView) line(note, position).findViewById(R.id.tvShipmentTotalQuantityDelivered)).getText().toString();
    }

    private static Shipments storedNote() {
        // The note is read through its job, id 60012, taking the job's first note.
        return Database.getJobDao().getJobById(60012).getremitos().get(0);
    }

    @Test
    public void editedQuantitiesDecideTheNoteState() throws Exception {
        ShipmentDetailsActivity note = openNote();
        // The first line starts with its full ordered quantity of 10 delivered.
        assertEquals("10", delivered(note, 0));

        // more than ordered is refused and the dialog stays
        assertTrue(deliver(note, 0, "11").isShowing());
        assertEquals("La cantidad ingresada no puede superar al total del remito.", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("10", delivered(note, 0));
        // so is an amount with more digits than the field takes
        assertTrue(deliver(note, 0, "123456789012").isShowing());
        assertEquals("La cantidad ingresada no puede superar al total del remito.", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();

        // part of one line: a partial delivery
        assertTrue(!deliver(note, 0, "4").isShowing());
        assertEquals("4", delivered(note, 0));
        // Confirming finishes the note and stores state 7 with "4" as the first line's delivered
        // quantity, kept as a string.
        note.findViewById(R.id.fabConfirmation).performClick();
        assertTrue(note.isFinishing());
        assertEquals(7, (int) storedNote().getEstado());
        assertEquals("4", storedNote().getdetalleremito().get(0).getcantidadentregada());

        // nothing of any line: rejected
        mDetail.restart().resume();
        note = reopenNote();
        // The reopened note shows the 4 stored by the first confirmation.
        assertEquals("4", delivered(note, 0));
        deliver(note, 0, "0");
        deliver(note, 1, "0");
        note.findViewById(R.id.fabConfirmation).performClick();
        // With 0 delivered on both lines the stored state becomes 8.
        assertEquals(8, (int) storedNote().getEstado());
    }

    /** A small photo as a JPEG file. */
    private static File photo(Context context) throws Exception {
        // A 40 by 30 solid blue bitmap compressed at JPEG quality 90. The same cache file name and
        // pixels are used on every call, so repeated picks send identical photos.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "remito.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The gallery fab, a photo picked, its preview confirmed. */
    private void sendFromGallery(ShipmentDetailsActivity note) throws Exception {
        note.findViewById(R.id.fabGallery).performClick();
        // The gallery fab starts an ACTION_PICK for a result; the reply points it at the file
        // written by photo().
        Intent pick = shadowOf(note).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(note).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(note))));
        // The picked photo opens a preview, and confirming it closes the preview.
        FullImageActivity preview = openStarted(FullImageActivity.class).get();
        preview.findViewById(R.id.fabConfirmImage).performClick();
        assertTrue(preview.isFinishing());
    }

    private static void assertImageOfTheNote(JsonObject image) {
        // Every uploaded image carries note id 90012 and a name matching IMG_*.jpg. A base64 body
        // longer than 100 characters shows real content was sent.
        assertEquals(90012, image.get("idRemito").getAsLong());
        assertTrue(image.get("nombreArchivo").getAsString(), image.get("nombreArchivo").getAsString().matches("IMG_.*\\.jpg"));
        assertTrue(image.get("imagenBase64").getAsString().length() > 100);
    }

    @Test
    public void galleryPhotoIsSentOrKeptUntilOnline() throws Exception {
        ShipmentDetailsActivity note = openNote();
        sendFromGallery(note);
        waitFor(() -> backend.images().size() == 1);
        assertImageOfTheNote(backend.images().get(0));
        // The note id follows the IMG_ prefix in the file name.
        assertTrue(backend.images().get(0).get("nombreArchivo").getAsString().startsWith("IMG_90012_"));

        // offline the photo is kept for SendStoredImagesService
        shadowOf((ConnectivityManager) note.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sendFromGallery(note);
        assertTrue(ShadowToast.showedToast(note.getString(R.string.image_off_saved)));
        List<ShipmentImage> kept = Database.getmShipmentImageDAO().getShipmentsImage();
        assertEquals(1, kept.size());
        // The kept row holds the note id as the string "90012", and the backend still has only the
        // first upload.
        assertEquals("90012", kept.get(0).getShipmentId());
        assertEquals(1, backend.images().size());

        // the same photo again is kept once
        sendFromGallery(note);
        assertTrue(ShadowToast.showedToast(note.getString(R.string.image_off_already_saved)));
        assertEquals(1, Database.getmShipmentImageDAO().getShipmentsImage().size());
    }

    /** The camera fab: the capture asked for, and the photo the camera writes where it was told. */
    private static Intent capture(ShipmentDetailsActivity note) throws Exception {
        note.findViewById(R.id.fabScan).performClick();
        // The camera fab starts ACTION_IMAGE_CAPTURE for a result, passing the Uri where the photo
        // should be written in EXTRA_OUTPUT.
        Intent capture = shadowOf(note).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        java.nio.file.Files.copy(photo(note).toPath(), jpeg);
        // Registers the JPEG bytes at that Uri, as a camera app would write them. The intent is
        // returned so its result can be delivered later, even to a recreated note.
        shadowOf(note.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg.toByteArray()));
        return capture;
    }

    @Test
    public void cameraPhotoIsSent() throws Exception {
        ShipmentDetailsActivity note = openNote();
        // Granted after opening, before the camera fab is tapped.
        shadowOf(note.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result carries no data intent, because the photo is read from the output Uri given
        // in the request.
        shadowOf(note).receiveResult(capture(note), Activity.RESULT_OK, null);
        waitFor(() -> backend.images().size() == 1);
        assertImageOfTheNote(backend.images().get(0));

        // the note recreated by Android while the camera was in front
        Intent capture = capture(note);
        // The result reaches the recreated instance, so the output Uri chosen before recreation
        // must still be known for the second image to arrive.
        note = mNote.recreate().get();
        shadowOf(note).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> backend.images().size() == 2);
        assertImageOfTheNote(backend.images().get(1));
    }

    @Test
    public void signatureIsDrawnSavedAndSent() throws Exception {
        ShipmentDetailsActivity note = openNote();
        note.findViewById(R.id.fabSign).performClick();
        SignActivity sign = openStarted(SignActivity.class).get();

        View pad = sign.findViewById(R.id.signature);
        // One stroke of down, move and up events, 50 ms apart, drawn across the pad.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 200, 60, 0));
        sign.findViewById(R.id.imgSend).performClick();
        // Lets the save and send posted by the send button run before the checks.
        shadowOf(getMainLooper()).idle();

        assertTrue(ShadowToast.showedToast(sign.getString(R.string.sign_sended_ok)));
        assertTrue(sign.isFinishing());
        // Looks for a file named Signature_ in the app's external files directory.
        assertNotNull(sign.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("Signature_")));
        waitFor(() -> backend.images().size() == 1);
        // The signature is uploaded as an image of the same note, like the photos.
        assertImageOfTheNote(backend.images().get(0));
    }
}
