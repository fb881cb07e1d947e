/*
 * Runs the start-up gate of the app: permissions, then GPS, then a server version check, then the
 * main screen. onCreate stores the push and route extras and, after a short delay, calls
 * checkAndRequestPermissions. Missing permissions are requested, and onRequestPermissionsResult
 * resumes at checkIfShouldActivateGps. GPS that is on, or a failed GPS query, leads to
 * checkVersion, while a settings prompt resumes through onActivityResult. checkVersion routes by
 * the server's code: on 200 it opens the main screen with the stored extras, on 400 it forces an
 * update, and on other codes it offers an optional one. The optional dialog can be muted through a
 * stored preference.
 */
package com.dravavel.fleettrack.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravavel.fleettrack.BuildConfig;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.IntentHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.MobileApp;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.utils.Constantes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    //region DECLARATIONS
    private final int SPLASH_DISPLAY_LENGTH = 500;
    /**
     * Hidden once the version check answers, whether it succeeds or fails.
     */
    private ProgressBar mProgress;
    /**
     * The five extras read in onCreate. On a 200 response they are copied into a new bundle for
     * the main screen, or dropped when all are empty.
     */
    private String mAction;
    private String mMessage;
    private String mAutomaticStartRoute;
    private String mAutomaticEndRoute;
    private String mUpdateRoute;
    private Bundle mParams;
    //endregion

    //region OVERRIDES
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        mAction = getIntent().getStringExtra("PUSH_ACTION");
        mMessage = getIntent().getStringExtra("PUSH_MESSAGE");
        mAutomaticStartRoute = getIntent().getStringExtra("KEY_START_ROUTE");
        mAutomaticEndRoute = getIntent().getStringExtra("KEY_END_ROUTE");
        mUpdateRoute = getIntent().getStringExtra("KEY_UPDATE_ROUTE");
        // Handed on as they came when the version check fails or an optional update is declined.
        mParams = getIntent().getExtras();

        mProgress = findViewById(R.id.progressBar);

        ((TextView) findViewById(R.id.txtVersion)).setText(getString(R.string.version_title) + "2.3.6.l.69.121121");

        // The permission flow starts 500 ms later, so the splash layout is shown first. The
        // no-argument Handler posts to the looper of the calling main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndRequestPermissions();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    public void checkVersion() {
        // The build's version code is sent as a string next to the fixed app id, and the server's
        // reply code decides the route.
        MobileApp mobileApp = new MobileApp(Constantes.APP_ID,String.valueOf(BuildConfig.VERSION_CODE));
        UserController.getInstance().onCheckVersion(mobileApp,new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(final GenericResponse response, int httpStatus) {
                // The callback may not run on the main thread, so the progress bar change is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);
                    }
                });

                // A 200 continues to the main screen, a 400 forces an update, and 401 or any other
                // code offers an optional update.
                switch (response.getCodigo()) {
                    case 200:
                        // The plain main screen opens only when all five extras are null or empty.
                        // Otherwise all five keys are copied, including any that are null.
                        if(StringHelper.isEmpty(mAutomaticStartRoute) && StringHelper.isEmpty(mAutomaticEndRoute) && StringHelper.isEmpty(mUpdateRoute) && StringHelper.isEmpty(mAction) && StringHelper.isEmpty(mMessage)) {
                            IntentHelper.goToMainAndFinish(SplashActivity.this);
                        }
                        else {
                            Bundle b = new Bundle();
                            b.putString("PUSH_ACTION",mAction);
                            b.putString("PUSH_MESSAGE",mMessage);
                            b.putString("KEY_END_ROUTE", mAutomaticEndRoute);
                            b.putString("KEY_START_ROUTE", mAutomaticStartRoute);
                            b.putString("KEY_UPDATE_ROUTE", mUpdateRoute);
                            IntentHelper.goToMainAndFinishWithParams(SplashActivity.this, b);
                        }
                        break;
                    case 400:

                        // Forced update: the only ways out are the store or closing the splash.
                        shouldUpdate();

                        break;
                    case 401:
                        canUpdate();
                        break;
                    default:
                        canUpdate();
                        break;
                }
            }

            @Override
            public void onFailure(IOException error, int httpStatus) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);
                    }
                });

                // Unlike the 200 path, this forwards the whole original extras bundle, not only
                // the five keys.
                IntentHelper.goToMainAndFinishWithParams(SplashActivity.this, mParams);
            }
        });
    }

    /**
     * Empty override with no call to super, so the back key does nothing while the splash is
     * shown.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on the splash screen.
    }
    //endregion

    //region PRIVATE METHODS
    private void shouldUpdate() {
        // Declining the forced update finishes the splash without opening the main screen.
        View.OnClickListener listenerNegative = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };

        forceShowDialog(listenerNegative);
    }

    private void canUpdate() {
        View.OnClickListener listenerNegative = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.goToMainAndFinishWithParams(SplashActivity.this, mParams);
            }
        };

        // When the stored flag is true, the optional-update dialog is skipped and the main screen
        // opens directly.
        boolean showAlert = !StorageHelper.getInstance().getBoolPreferences("KEY_DONT_ASK_ME_VERSION");
        if(showAlert) {
            showDialog(listenerNegative);
        } else {
            IntentHelper.goToMainAndFinishWithParams(SplashActivity.this, mParams);
        }
    }

    /**
     * Reached from the network callback, so the dialog is built on the UI thread. Accepting opens
     * the store and closes the splash.
     */
    private void forceShowDialog(final View.OnClickListener listenerNegative) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.createConfirmationMessage(SplashActivity.this, getString(R.string.new_version), getString(R.string.update_confirm), getString(R.string.actualizar), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IntentHelper.goToPlayStore(SplashActivity.this);
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The negative listener is invoked with a null view, and both listeners
                        // ignore their argument.
                        listenerNegative.onClick(null);
                    }
                });
            }
        });

    }

    /**
     * The optional dialog offers the same store action, but either answer can lead on to the main
     * screen.
     */
    private void showDialog(final View.OnClickListener listenerNegative) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.createConfirmationMessageWithAskme(SplashActivity.this, getString(R.string.new_version), getString(R.string.update_confirm), getString(R.string.aceptar), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is read again at click time. If it became true while the dialog
                        // was open, accepting goes on to the main screen instead of opening the
                        // store.
                        boolean val = StorageHelper.getInstance().getBoolPreferences("KEY_DONT_ASK_ME_VERSION");
                        if (!val) {
                            IntentHelper.goToPlayStore(SplashActivity.this);
                            finish();
                        } else {
                            listenerNegative.onClick(null);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listenerNegative.onClick(null);
                    }
                });
            }
        });
    }


    /**
     * Collects every missing permission into one request. It returns false when a request was
     * sent, and the flow then continues in onRequestPermissionsResult. It returns true only when
     * nothing was missing and the GPS step has already run.
     */
    public boolean checkAndRequestPermissions() {

        int phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        // INTERNET is a normal permission granted at install time, so in practice it is never
        // added to the list.
        int internetPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int callPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if(cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (internetPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }
        if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Both storage permissions are requested only up to API 28 (P) and are left out on later
        // versions.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        // For example, if only CAMERA and CALL_PHONE are missing, one request with those two names
        // goes out under REQUEST_ID_MULTIPLE_PERMISSIONS, and the method returns false.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        checkIfShouldActivateGps();
        return true;
    }

    private void checkIfShouldActivateGps() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            // When GPS is already on, the flow goes straight to the version check.
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                checkVersion();
            } else {
                // When GPS is off, the flow continues only if onActivityResult later receives
                // REQUEST_CHECK_SETTINGS.
                DeviceHelper.turnOnGps(getApplicationContext(), this);
            }
        } catch (Exception e) {
            // Any exception while querying the provider, including a null LocationManager, skips
            // the GPS prompt and goes to the version check.
            checkVersion();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            // Every tracked permission is pre-filled as granted, so those left out of the request
            // (already held, or skipped on newer versions) pass the check. The loop below then
            // overwrites the entries that were actually requested.
            Map<String, Integer> perms = new HashMap<>();

            perms.put(android.Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
            perms.put(android.Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(android.Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            }

            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
            // An empty result array, as from an interrupted request, ends the method with no next
            // step, and the splash stays open.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // WRITE_EXTERNAL_STORAGE is recorded but not tested here. All seven listed
                // permissions must be granted to move on to the GPS step.
                if (perms.get(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                ) {
                    // All Permissions Granted
                    checkIfShouldActivateGps();
                }
                else {
                    // Both branches show a message and close the splash. Only the text differs,
                    // depending on whether Android would still show a rationale for any of these
                    // permissions.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.INTERNET) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        // shouldShowRequestPermissionRationale will return false if the app has requested the permissions for the first time, or if
                        // the user has denied them and checked Never ask again. We will consider that Never ask again is checked when the
                        // permissions were requested before ( we know that because we have sent a request code).
                        Toast.makeText(this, getString(R.string.settings_permissions), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // Permission has been denied by the user or android
                        Toast.makeText(this, getString(R.string.no_permissions_granted), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CHECK_SETTINGS is handled. RESULT_OK goes on to the version check,
        // RESULT_CANCELED closes with a message, and any other result leaves the splash waiting.
        if (requestCode == Constantes.REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                checkVersion();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
                Toast.makeText(this, getString(R.string.should_location_enable), Toast.LENGTH_LONG).show();
            }
        }
    }

    //endregion
}
