/*
 * A full-screen driver dashboard that appears over the lock screen. It shows the end time of the
 * first pending job, the latest ETA and a traffic-light deviation icon, and offers a panic button
 * and a sound toggle. onCreate wires the views and restores the per-user sound setting, then
 * initialize loads the active route's job and the last stored ETA values. While the activity is
 * started, a broadcast receiver updates location, speed, ETA and deviation, saving each value to
 * preferences so initialize can restore it next time. The panic button builds an alert from the
 * last location and the current job, stores it locally, then posts it to the server.
 */
package com.dravavel.fleettrack.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.api.response.PersistenceResponse;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.BusinessHelper;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.AlertType;
import com.dravavel.fleettrack.model.controller.TravelController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.TipoAlerta;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.utils.Constantes;

import java.io.IOException;

public class DashBoardActivity extends Activity {

    private Job mJob;
    private RelativeLayout mRelativeContainer;
    private LinearLayout mLinearEtaUpdate;
    private TextView mTxtUpdateTime;
    private TextView mTxtEtd;
    private TextView mTxtEta;
    private ImageView mImgTraffic;
    private ImageView mImgVolume;
    /**
     * Sound flag. changeVolumePreferences flips it and persists it per user as "1" or "0"; the
     * receiver reads it to decide whether to ring.
     */
    private boolean mIsVolumeOn;
    private ImageView mTxtImgLock;
    private Button mBtnPanic;
    private User mUser;
    /**
     * Set only by the location receiver. It stays null until the first broadcast with non-zero
     * coordinates, so createAlert leaves coordinates and speed unset before then.
     */
    private Location mLastLocation;
    /**
     * Defaults to 0, so the call to checkIfDashboardDisplayed in onCreate always turns the screen
     * on.
     */
    private int mActualSpeed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);
        // These flags let the dashboard show over the keyguard, wake the screen and keep it on
        // while it is displayed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        mRelativeContainer = findViewById(R.id.relative_container);
        mLinearEtaUpdate = findViewById(R.id.linearEtaUpdate);
        mTxtUpdateTime = findViewById(R.id.txtUpdateTime);
        mTxtImgLock = findViewById(R.id.imgLock);
        mTxtEtd = findViewById(R.id.txtEtd);
        mTxtEta = findViewById(R.id.txtEta);
        mImgTraffic = findViewById(R.id.imgTraffic);
        mImgVolume = findViewById(R.id.imgVolume);
        mImgVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeVolumePreferences();
            }
        });

        mBtnPanic = findViewById(R.id.btnPanicButton);
        mBtnPanic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alerta alerta = createAlert(AlertType.TYPE_PANIC_BUTTON);
                // The local id returned by addAlert is stored before sending, so that updateAlert
                // after a successful post targets the same stored row.
                alerta.id = Database.alertDAO.addAlert(alerta);
                saveAlertOnServer(alerta);
            }
        });

        // Starts as true because changeVolumePreferences toggles from the current value; a stored
        // "0" therefore flips it to false and shows the muted icon.
        mIsVolumeOn = true;
        mUser = UserController.getInstance().getUser();

        // Returning true consumes every touch so the detector receives the full event sequence it
        // needs to recognise a double tap, which closes the dashboard.
        mRelativeContainer.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector = new GestureDetector(DashBoardActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    finish();
                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // The lock icon gets the same double-tap-to-close behaviour, since it would otherwise
        // consume touches that miss the container.
        mTxtImgLock.setOnTouchListener(new View.OnTouchListener() {

            private GestureDetector gestureDetector = new GestureDetector(DashBoardActivity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    finish();
                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // The key is the user id followed by NOTIFICATION_MODE, so mUser must be loaded first;
        // only an explicit "0" mutes, and an empty value or "1" leaves sound on.
        String isVolumeOn = StorageHelper.getInstance().getPreferences(mUser.id + "NOTIFICATION_MODE");
        if(!StringHelper.isEmpty(isVolumeOn)  && isVolumeOn.compareTo("0")==0){
            changeVolumePreferences();
        }

        initialize();
        checkIfDashboardDisplayed();
    }

    /**
     * Load the first pending job of the current route and the last stored ETA info
     */
    private void initialize() {
        // Uses the started route when one is stored and otherwise falls back to the finalized
        // route; the stored value is parsed as the numeric route id.
        String keyStartedRoute = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");
        if(StringHelper.isEmpty(keyStartedRoute)) {
            keyStartedRoute = StorageHelper.getInstance().getPreferences("FINALIZED_ROUTE");
        }
        mJob = Database.getJobDao().getFirstPendingJobByRouteId(Long.valueOf(keyStartedRoute));

        if(mJob != null) {
            // For an end date ending in "14:35:00", the indices length-8 to length-3 select
            // "14:35".
            if(!StringHelper.isEmpty(mJob.getEndDate())) {
                // time part (HH:mm) of the end date
                mTxtEtd.setText(mJob.getEndDate().substring(mJob.getEndDate().length() - 8, mJob.getEndDate().length() - 3));
            }

            // These are the values the receiver last persisted, so the screen shows the previous
            // ETA and deviation before any new broadcast arrives.
            String etaColorLight = StorageHelper.getInstance().getPreferences("KEY_LAST_ETA_DESVIATION");
            String etaLastTime = StorageHelper.getInstance().getPreferences("KEY_LAST_ETA_TIME");

            if(!StringHelper.isEmpty(etaColorLight)) {
                refreshTrafficLights(etaColorLight);
            }

            if(!StringHelper.isEmpty(etaLastTime)) {
                mTxtEta.setText(etaLastTime);
            } else {
                mTxtEta.setText("-");
            }

            // The "last update" row stays hidden until at least one deviation broadcast has stored
            // a time.
            String lastEtaUpdate = StorageHelper.getInstance().getPreferences("KEY_LAST_UPDATE_ETA");
            if(!StringHelper.isEmpty(lastEtaUpdate)) {
                mLinearEtaUpdate.setVisibility(View.VISIBLE);
                mTxtUpdateTime.setText(lastEtaUpdate);
            }
        }
    }


    /**
     * Change image preferences from volume and notification system
     */
    private void changeVolumePreferences() {
        // The icon is picked from the state before the flip: when sound is on, the off icon is
        // shown. Older platforms use the background-drawable API instead of setImageResource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (mIsVolumeOn) {
                mImgVolume.setImageResource(R.drawable.ic_volume_off);
            } else {
                mImgVolume.setImageResource(R.drawable.ic_volume_up);
            }
        } else {
            if (mIsVolumeOn) {
                mImgVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_volume_off));
            } else {
                mImgVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_volume_up));
            }
        }

        // The flag flips only after the icon is set, and the new state is persisted so the next
        // onCreate can restore it.
        mIsVolumeOn = !mIsVolumeOn;
        if(mIsVolumeOn) {
            StorageHelper.getInstance().putPreferences(mUser.id + "NOTIFICATION_MODE", "1");
        } else {
            StorageHelper.getInstance().putPreferences(mUser.id + "NOTIFICATION_MODE", "0");
        }
    }

    /**
     * Check if we should change screen depending on speed
     */
    private void checkIfDashboardDisplayed(){
        // A speed of exactly 0 turns the screen on and any other speed turns it off. This runs at
        // creation and after each valid location update.
        if (mActualSpeed == 0) {
            DeviceHelper.turnScreenOn(this);
        } else {
            DeviceHelper.turnScreenOff(this);
        }
    }

    /**
     * Create an alert
     * @param tipoAlertaID alert type id
     * @return the new alert
     */
    private Alerta createAlert(int tipoAlertaID) {
        Alerta alerta = new Alerta();
        alerta.tipoAlerta = new TipoAlerta(tipoAlertaID);
        // Coordinates and speed are filled only once a location has been received.
        if(mLastLocation != null) {
            alerta.latitud = mLastLocation.getLatitude();
            alerta.longitud = mLastLocation.getLongitude();
            alerta.velocidad = BusinessHelper.getIntSpeed(mLastLocation.getSpeed());
        }

        alerta.fechaHora = StringHelper.now();
        alerta.uuid = BusinessHelper.createUUID(mUser);
        alerta.appId = Constantes.APP_ID;

        // The job id is stored as text in codigoEntrega and parsed back for travelId, e.g. job 42
        // gives "42" and then 42L; with no job, both stay unset.
        if(mJob != null) {
            alerta.codigoEntrega = String.valueOf(mJob.getId());
            alerta.travelId = new Long(alerta.codigoEntrega);
        }
        return alerta;
    }

    /**
     * Save alert on server
     * @param alerta alert to send
     */
    private synchronized void saveAlertOnServer(final Alerta alerta) {
        // The post is asynchronous. Only a generic response code of 200 records the server id and
        // processing time locally and shows the toast, which is posted to the UI thread. A failure
        // leaves the local alert without an apiId.
        TravelController.getInstance().onPostAlert(alerta, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse object, int httpCode) {
                if (object != null && object.getGenericResponse() != null && object.getGenericResponse().getCodigo() == 200) {
                    alerta.apiId = object.getId();
                    alerta.fechaHoraProceso = StringHelper.now();
                    Database.alertDAO.updateAlert(alerta);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DashBoardActivity.this, getString(R.string.sent_alert), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException e, int httpCode) {

            }
        });
    }

    /**
     * Refresh traffic light colors
     * @param deviationStatus deviation status code
     */
    private void refreshTrafficLights(String deviationStatus){
        // The stored deviation text is parsed as an integer code, which ResourcesHelper maps to a
        // traffic-light drawable.
        mImgTraffic.setImageResource(ResourcesHelper.getTrafficIndicator(Integer.valueOf(deviationStatus)));
    }

    /**
     * Back is swallowed so the dashboard can only be closed by a double tap.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports visibility to Application on every resume and pause so the rest of the app can
        // tell whether an activity is in the foreground.
        Application.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Application.activityPaused();
    }


    /**
     * One broadcast action carries the location, ETA and deviation extras; each extra is handled
     * independently, so a broadcast may update any subset.
     */
    private BroadcastReceiver mLocationBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Location location = intent.getParcelableExtra("LAST_LOCATIONS");
            // A zero latitude or longitude is treated as no fix and skipped, but the ETA extras
            // below are still processed.
            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {

                mLastLocation = location;
                int speed = BusinessHelper.getIntSpeed(mLastLocation.getSpeed());
                String kmh = String.valueOf(speed);

                mActualSpeed = speed;

                checkIfDashboardDisplayed();
            }

            // The ETA is persisted before it is shown so initialize can redisplay it.
            String eta = intent.getStringExtra("ETA");
            if(!StringHelper.isEmpty(eta)) {
                StorageHelper.getInstance().putPreferences("KEY_LAST_ETA_TIME", eta);
                mTxtEta.setText(eta);
            }

            // Each deviation stores its code and the current hour with an " HS" suffix, reveals
            // the update row, refreshes the icon and plays a ringtone only when sound is on.
            String etaDeviation = intent.getStringExtra("ETA_DESVIATION");
            if(!StringHelper.isEmpty(etaDeviation)) {
                StorageHelper.getInstance().putPreferences("KEY_LAST_ETA_DESVIATION", etaDeviation);
                String formatted = StringHelper.hourNow() + " HS";
                StorageHelper.getInstance().putPreferences("KEY_LAST_UPDATE_ETA", formatted);
                mLinearEtaUpdate.setVisibility(View.VISIBLE);
                mTxtUpdateTime.setText(formatted);
                refreshTrafficLights(etaDeviation);

                if(mIsVolumeOn) {
                    DeviceHelper.playRingtone();
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop so updates arrive only while visible;
        // not exported, so broadcasts from other apps are not received.
        ContextCompat.registerReceiver(this, mLocationBroadcast, new IntentFilter("LAST_LOCATIONS"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(mLocationBroadcast);
    }
}
