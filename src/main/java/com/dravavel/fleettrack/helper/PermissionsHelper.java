/*
 * Checks and requests the runtime permissions for external storage writes, the camera and
 * location. The static check methods need no instance because they ask the application context,
 * while each request method uses the activity given to the constructor for both the rationale test
 * and the system request. Each request goes one of two ways: if the platform says a rationale
 * should be shown, a dialog is opened instead; otherwise the system prompt is launched with the
 * request code matching that permission.
 */
package com.dravavel.fleettrack.helper;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravavel.fleettrack.application.Application;

public class PermissionsHelper {
    /**
     * Activity held from construction, used as the host for every rationale check and permissions
     * request.
     */
    private AppCompatActivity activity = null;
    /**
     * Request codes are handed back in the activity's permission result callback so callers can
     * tell which request answered.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;

    public PermissionsHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    public static boolean checkPermissionForExternalStorage() {
        int result = ContextCompat.checkSelfPermission(Application.getInstance().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PERMISSION_GRANTED;
    }

    public void requestPermissionForExternalStorage(AppCompatActivity activity) {
        // The dialog receives the method argument, while the rationale test and the request use
        // the stored activity.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            DialogHelper.createPermissionDialog(activity);
        } else {
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }
    public static boolean checkPermissionForCamera() {
        int result = ContextCompat.checkSelfPermission(Application.getInstance().getApplicationContext(), Manifest.permission.CAMERA);
        return result == PERMISSION_GRANTED;
    }

    public void requestPermissionForCamera(AppCompatActivity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.CAMERA)) {
            DialogHelper.createPermissionDialog(activity);
        } else {
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    public void requestPermissionForLocation(AppCompatActivity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            DialogHelper.createPermissionDialog(activity);
        } else {
            // Coarse and fine location are requested together under one code, although the
            // rationale test looks only at coarse.
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    public static boolean checkPermissionForLocation() {
        // Only coarse location is checked, so this returns true even when fine location was
        // refused.
        int result = ContextCompat.checkSelfPermission(Application.getInstance().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        return result == PERMISSION_GRANTED;
    }

}
