/*
 * Shows an image URI from the intent full screen. When the confirm button is tapped, it decodes
 * the image, saves it as a file named from the photo id and the current time, and sends that file
 * with the inherited sendImage before closing. Any exception while sending shows an error toast
 * and leaves the screen open.
 */
package com.dravavel.fleettrack.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.ResourcesHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class FullImageActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mImgCheck;
    private ProgressBar mProgress;
    private FloatingActionButton mFabConfirm;
    private Uri mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mImgCheck = findViewById(R.id.imgCheck);
        mProgress = findViewById(R.id.progress);
        mFabConfirm = findViewById(R.id.fabConfirmImage);
        mFabConfirm.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_check_white));

        Intent intent = getIntent();
        mUri = intent.getParcelableExtra("BitmapURI");
        mPhotoId = intent.getStringExtra("photoId");
        if (mUri != null) {
            // Clearing with null first makes the ImageView reload even if the same URI was set
            // before.
            mImgCheck.setImageURI(null);
            mImgCheck.setImageURI(mUri);
            // The progress bar is hidden only when a URI was supplied.
            mProgress.setVisibility(ProgressBar.GONE);
        }

        mFabConfirm.setOnClickListener(this);

    }

    /**
     * Send Image to server
     */
    private void sendImageToServer() {
        // The stream is read through an 8 KiB buffer. For photo id "7" the name becomes "IMG_7_"
        // followed by the current millisecond time.
        try {
            InputStream is = getContentResolver().openInputStream(mUri);
            BufferedInputStream image = new BufferedInputStream(is,8*1024);
            Bitmap bmp = BitmapFactory.decodeStream(image);
            image.close();
            String imageName = "IMG_" + mPhotoId +"_"+ System.currentTimeMillis();
            java.io.File imageFile = ResourcesHelper.persistImage(bmp,imageName,this);
            sendImage(imageFile,imageName);
            Toast.makeText(this,getString(R.string.image_sended_ok),Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),"ERROR "+e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the confirm button triggers sending; other clicks are ignored.
        if(viewId == R.id.fabConfirmImage)
            sendImageToServer();
    }
}
