/*
 * Shows how many alerts, locations, job states and shipment images are still waiting to be sent,
 * and starts the sync on request. initialize binds the views and reads the counts once through
 * retrieveDataSync, and showData writes them out. The sync button first checks connectivity, then
 * syncData uses those stored counts to decide whether to do anything. Each background service is
 * started only when Application reports that it is not already running.
 */
package com.dravavel.fleettrack.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.model.entity.PendingJob;
import com.dravavel.fleettrack.model.entity.ShipmentImage;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.services.SendStoredImagesService;
import com.dravavel.fleettrack.services.SyncDataService;

import java.util.List;

public class SyncActivity extends BaseActivity implements View.OnClickListener {
    //region DECLARATIONS
    private TextView mAlertsValue;
    private TextView mLocationsValue;
    private TextView mStatesValue;
    private TextView mImagesValue;
    private TextView mHosValue;
    private TextView mDiscardedTravelsValue;
    private TextView mClosedTravelsValue;
    private TextView mTravelsValue;
    private FloatingActionButton mFabSync;

    /**
     * A snapshot from the last retrieveDataSync, shared by showData and syncData; it is not
     * refreshed automatically.
     */
    private int mAlertCount;
    private int mLocationCount;
    private int mStatesCount;
    private int mImagesCount;
    //endregion

    //region OVERRIDES
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);

        setupActionBarWithBackButton();

        initialize();
    }
    //endregion

    //region PRIVATE METHODS
    private void initialize() {
        mAlertsValue = findViewById(R.id.alertsValue);
        mLocationsValue = findViewById(R.id.locationsValue);
        mStatesValue = findViewById(R.id.statesValue);
        mImagesValue = findViewById(R.id.imagesValues);
        mFabSync = findViewById(R.id.fabSync);

        mFabSync.setOnClickListener(this);

        // The counts are read once, when the screen is created.
        retrieveDataSync();
    }

    /**
     * Each count comes straight from its DAO on the calling thread. A null image list counts as 0.
     */
    private void retrieveDataSync() {
        mAlertCount = Database.getAlertDAO().fetchNotProcessedAlertsCount();
        mLocationCount = Database.getLocationDAO().fetchNotProcessedLocationsCount();

        mImagesCount = 0;
        List<ShipmentImage> shipmentsImages = Database.getmShipmentImageDAO().getShipmentsImage();
        if (shipmentsImages != null) {
            mImagesCount = shipmentsImages.size();
        }


        mStatesCount = 0;
        // All pending states sit under one PendingJob object, and a null job or a null state list
        // counts as 0.
        PendingJob pendingJob = Database.getJobStateDAO().getAllPendingJobs();
        if (pendingJob != null && pendingJob.getJobStates() != null)
        {
            mStatesCount = pendingJob.getJobStates().size();
        }

        showData();
    }

    /**
     * Re-reads and redisplays the counts. Any exception from the reads is swallowed, so the shown
     * values stay as they were.
     */
    private Runnable refreshView = new Runnable() {
        @Override
        public void run() {
            try {
                retrieveDataSync();
            } catch (Exception e) {
                return;
            }
        }
    };

    private void showData() {
        setTextView(mAlertsValue, mAlertCount);
        setTextView(mLocationsValue, mLocationCount);
        setTextView(mStatesValue, mStatesCount);
        setTextView(mImagesValue, mImagesCount);
    }

    private void syncData() {
        // The decision uses the stored counts, not a fresh query, and nothing is started when all
        // four are zero.
        if (mAlertCount == 0 && mLocationCount == 0 && mStatesCount == 0 && mImagesCount == 0) {
            Toast.makeText(getApplicationContext(), "No hay datos por sincronizar.", Toast.LENGTH_LONG).show();
        }
        else {
            //Si no está corriendo el Servicio de Envio de Imagenes de remitos, se inicia.
            if (!Application.getInstance().isMyServiceRunning(SendStoredImagesService.class)) {
                // The image sender is started through an alarm set up by ResourcesHelper, not by
                // starting the service here.
                ResourcesHelper.setupAlarmSendImagesService(getApplicationContext());
            }
            else {
                Toast.makeText(getApplicationContext(), "Ya se está ejecutando el proceso de sincronización de imágenes de Remitos.\nPor favor aguarde...", Toast.LENGTH_LONG).show();
            }
            //Si no está corriendo el servicio de Sincronizar datos de Alertas, posiciones y estados de Viaje, se lo inicia.
            if (!Application.getInstance().isMyServiceRunning(SyncDataService.class)) {
                Toast.makeText(getApplicationContext(), "Iniciando proceso de sincronización.", Toast.LENGTH_LONG).show();
                Intent i = new Intent(getApplicationContext(), SyncDataService.class);
                // Below API 26 (O) a plain startService is used. From O on, startForegroundService
                // is required for this start, and the service must then call startForeground
                // within a short time.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    startService(i);
                } else {
                    ContextCompat.startForegroundService(getApplicationContext(), i);
                }
            }
            else {
                Toast.makeText(getApplicationContext(), "Ya se está ejecutando el proceso de sincronización.\nPor favor aguarde...", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the integer as plain decimal text.
     */
    private void setTextView(TextView textView, int value) {
        textView.setText(String.valueOf(value));
    }
    //endregion

    //region OVERRIDE METHODS
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabSync: {
                // Sync runs only when DeviceHelper reports connectivity; offline, only a message
                // is shown.
                if (DeviceHelper.isInternetAvailable(getApplicationContext()))
                    syncData();
                else
                    Toast.makeText(getApplicationContext(), "No se puede sincronizar.\nDispositivo operando offline", Toast.LENGTH_LONG).show();

                break;
            }
        }
    }
    //endregion
}
