/*
 * Captures a handwritten signature for a shipment and turns it into image files. onCreate reads
 * the shipment id extra, asks for the legacy write-storage permission and wires the three buttons.
 * The send button runs saveImage, which goes through createImageAndSend and saveBitmapToJPG: the
 * drawing is flattened onto white, written as a JPEG, persisted a second time through
 * ResourcesHelper and then passed to sendImage. Any IOException in that chain shows its message
 * and a retry dialog that repeats the whole chain, while success shows a confirmation and closes
 * the screen.
 */
package com.dravavel.fleettrack.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StringHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SignActivity extends BaseActivity implements View.OnClickListener {

    //region VARIABLES
    private ImageView mImgClose;
    private ImageView mImgSend;
    private ImageView mImgClear;
    private SignaturePad mSignaturePad;
    //endregion

    //region OVERRIDES
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);

        // The check runs before the views are bound; the user's answer arrives later in
        // onRequestPermissionsResult, so nothing here waits for it.
        verifyStoragePermissions(this);

        // The shipment id from the launching intent is kept in mPhotoId; a null or empty value
        // shows a message and closes the screen.
        mPhotoId = getIntent().getStringExtra("KEY_SHIPMENT");
        if (StringHelper.isEmpty(mPhotoId)) {
            Toast.makeText(getApplicationContext(), getString(R.string.signature_without_shipment_id), Toast.LENGTH_LONG).show();
            finish();
        }

        // finish() only schedules the close, so initialize still runs and the views are bound even
        // when the id was missing.
        initialize();
    }

    //endregion

    //region METHODS

    private void initialize() {
        mImgClose = findViewById(R.id.imgClose);
        mImgSend = findViewById(R.id.imgSend);
        mImgClear = findViewById(R.id.imgClear);

        mSignaturePad = findViewById(R.id.signature);

        mImgClose.setOnClickListener(this);
        mImgSend.setOnClickListener(this);
        mImgClear.setOnClickListener(this);
    }

    /**
     * Request code used by verifyStoragePermissions; onRequestPermissionsResult reacts only to
     * this value.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks if the app has permission to write to device storage
     * <p>
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // From API 29 (Q) on, no request is made, so on those versions onRequestPermissionsResult
        // never receives code 1 from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return;

        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // A request is sent only when the permission is missing, and the result is delivered
        // asynchronously to onRequestPermissionsResult.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    private void saveImage() {
        final Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
        // A false result means an IOException was caught and already shown in a toast. The retry
        // dialog then calls saveImage again, which takes a fresh bitmap of whatever is on the pad
        // at that moment.
        if (!createImageAndSend(signatureBitmap)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.reintentar(SignActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveImage();
                        }
                    });
                }
            });
        } else {
            // On success the confirmation and finish are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SignActivity.this, getString(R.string.sign_sended_ok), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    public boolean createImageAndSend(Bitmap bitmap) {
        boolean success = true;
        File fileName = null;
        try {
            // The file goes into the app-specific external files directory, named with the current
            // time in milliseconds, as Signature_ followed by that number and .jpg.
            fileName = new File(getExternalFilesDir(null), String.format("Signature_%d.jpg", System.currentTimeMillis()));
            saveBitmapToJPG(bitmap, fileName);
        } catch (final IOException ex) {
            success = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
        return success;
    }

    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        // The pad's bitmap is drawn onto a fresh ARGB_8888 bitmap filled with white, so
        // transparent pixels become white, since JPEG stores no alpha channel.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream stream = new FileOutputStream(photo);
        // JPEG at quality 80 out of 100, written to the Signature_ file.
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();

        File imageFile = null;

        // The second copy gets its own time-based name with no extension. That same name goes to
        // persistImage and to sendImage, so both calls refer to one image.
        String nombreImagen = "IMG_" + System.currentTimeMillis();
        imageFile = ResourcesHelper.persistImage(newBitmap, nombreImagen, this);
        sendImage(imageFile, nombreImagen);
    }

    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 1 is handled. A cancelled request (empty array) or a denial just
            // shows a message, and the screen stays open.
            case REQUEST_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Debe otorgar permiso de escritura para poder generar la imagen de la firma", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; any other id is ignored.
        switch (v.getId()) {
            case R.id.imgClose:
                finish();
                break;
            case R.id.imgSend:
                saveImage();
                break;
            case R.id.imgClear:
                // Clearing only wipes the pad, because nothing is written until send is pressed.
                mSignaturePad.clear();
                break;
        }
    }
}
