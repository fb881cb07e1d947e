package com.dravavel.fleettrack.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.Result;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.PermissionsHelper;
import com.dravavel.fleettrack.helper.StringHelper;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Returns a code to the caller as the "qrcode" extra with RESULT_OK. The code is either scanned or
 * typed in by hand.
 */
public class ScannerActivity extends BaseActivity
        implements ZXingScannerView.ResultHandler
        , View.OnClickListener
{

    private ZXingScannerView mScannerView;
    private String mCode;

    private EditText mEdtCode;
    private ImageView mImgSend;

    public PermissionsHelper mPermission;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_scanner);
        mEdtCode = findViewById(R.id.edtCode);
        mImgSend = findViewById(R.id.imgSend);
        mImgSend.setOnClickListener(this);

        mPermission = new PermissionsHelper(ScannerActivity.this);
        checkPermissions();
    }

    private void checkPermissions() {

        // When permission is missing, only the request is made. init() then waits for
        // onRequestPermissionsResult, so mScannerView stays null until the permission is granted.
        if(! PermissionsHelper.checkPermissionForCamera())
        {
            mPermission.requestPermissionForCamera(ScannerActivity.this);
        } else {
            init();
        }
    }

    private void init() {
        mScannerView = new ZXingScannerView(this);
        RelativeLayout container = (RelativeLayout) findViewById(R.id.relative_scan);
        container.addView(mScannerView);                // Add the scanner view into its container
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the permission there is no scanner yet; the typed code still works.
        if (mScannerView == null)
            return;
        // Register ourselves as a handler for scan results.
        try {
            // If this throws for any reason, the screen closes.
            mScannerView.setResultHandler(this);

            mScannerView.startCamera();          // Start camera on resume
        } catch (Exception e){
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scanner comes once the camera is allowed; onResume, which follows, starts it.
        if (mScannerView == null && PermissionsHelper.checkPermissionForCamera())
            init();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers the case where init() never ran.
        if (mScannerView != null) {
            mScannerView.stopCamera();           // Stop camera on pause
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        mCode = rawResult.getText();

        // An empty result leaves the screen open and returns nothing.
        if(!StringHelper.isEmpty(mCode)) {
            Intent intent = new Intent();
            intent.putExtra("qrcode", mCode);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgSend) {
            // The typed code is returned exactly as entered, without trimming.
            if (!StringHelper.isEmpty(mEdtCode.getText().toString())) {
                String codigo = mEdtCode.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("qrcode", codigo);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.scan_code_empty), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
