/*
 * Shows one job, loaded from the database by an id kept in preferences, as a colored state header,
 * a tabbed pager for logistic states, client and shipments, and play/stop buttons for tracking.
 * onCreate loads the job first, then builds the pager and header, then applies the preference flag
 * that can hide both buttons for good. Play goes through checkLocationPermissions and the
 * permission result handler. Stop waits for a confirmation dialog. The "ON_TRAVEL" preference,
 * written by startTrack and read in onResume, decides which button shows when the screen returns.
 * A receiver is registered in onStart and removed in onStop.
 */
package com.dravavel.fleettrack.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.adapter.ViewPagerAdapter;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.fragments.ClientFragment;
import com.dravavel.fleettrack.fragments.LogisticStateFragment;
import com.dravavel.fleettrack.fragments.ShipmentsFragment;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.PermissionsHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.LogisticState;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.services.TrackerService;

import java.util.List;

public class JobDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null when no job id is stored in preferences; getCurrentJob can replace it later.
     */
    public Job mJob;
    private TabLayout mTabLayout;
    private ViewPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private LinearLayout mLinearState;
    private RelativeLayout mRelativeFabs;
    private TextView mTvState;
    private FloatingActionButton mFabPlay, mFabStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_details);
        mLinearState = (LinearLayout) findViewById(R.id.state_layout);
        mRelativeFabs = (RelativeLayout) findViewById(R.id.relativeFabs);
        mTvState = (TextView) findViewById(R.id.tvState);
        mFabPlay = (FloatingActionButton) findViewById(R.id.fabPlay);
        mFabStop = (FloatingActionButton) findViewById(R.id.fabStop);
        mFabStop.setOnClickListener(this);
        mFabPlay.setOnClickListener(this);

        setupActionBarWithBackButton();

        // Check if there is a job saved in shared pref
        String selectedJobId = StorageHelper.getInstance().getPreferences("SELECTED_JOB");
        // An empty id leaves mJob null. A non-numeric id makes Long.valueOf throw
        // NumberFormatException. The job must be loaded before setupViewPager, because the adapter
        // and haveLogisticStates both read mJob.
        if (!StringHelper.isEmpty(selectedJobId))
            mJob = Database.getJobDao().getJobById(Long.valueOf(selectedJobId));

        // Get the view pager
        mViewPager = (ViewPager) findViewById(R.id.pager);

        // Set the view pager adapter
        setupViewPager(mViewPager);

        // Find the tab layout that shows the tabs
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Connect the tabs with the view pager (the adapter will provide
        // the tab names)
        mTabLayout.setupWithViewPager(mViewPager);

        // If is there then build header
        if (mJob != null)
            buildHeader(mJob);
        // Runs last so the flag wins. When it is false both buttons stay hidden, because
        // showViewOnTravel and showViewNoTravel check the same flag before revealing anything.
        checkIfButtonShouldBeShown();
    }

    private void checkIfButtonShouldBeShown() {
        if (!StorageHelper.getInstance().getBoolPreferences("track.muestra.boton.inicio.trackeo")) {
            mFabPlay.setVisibility(View.GONE);
            mFabStop.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the cached mJob. The pager adapter keeps the reference it was given when it was
     * built in setupViewPager.
     */
    public Job getCurrentJob(long jobId) {
        mJob = Database.getJobDao().getJobById(jobId);
        return mJob;
    }

    public void hideFabButtons() {
        mRelativeFabs.setVisibility(View.GONE);
    }

    public void showFabButtons() {
        mRelativeFabs.setVisibility(View.VISIBLE);
    }

    /**
     * True only when a job is loaded, its id is positive and the DAO returns a non-empty list.
     * Each call runs a fresh query.
     */
    private boolean haveLogisticStates() {
        if (mJob != null && mJob.getId() > 0) {
            List<LogisticState> logisticStates = Database.getLogisticStateDao()
                    .getLogisticStatesByJob(mJob.getId());
            if (logisticStates != null && logisticStates.size() > 0)
                return true;
        }
        return false;
    }

    private void setupViewPager(ViewPager viewPager) {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mJob);
        LogisticStateFragment logisticStateFragment = new LogisticStateFragment();
        ClientFragment clientFragment = new ClientFragment();
        ShipmentsFragment shipmentsFragment = new ShipmentsFragment();

        // Tab order depends on the states. With states present the tabs are ESTADOS, CLIENTE,
        // REMITO. Without them they are CLIENTE, REMITO, ESTADOS, so the states tab moves to the
        // end instead of being dropped.
        if (haveLogisticStates())
            mAdapter.addFragment(logisticStateFragment, "ESTADOS");

        mAdapter.addFragment(clientFragment, "CLIENTE");
        mAdapter.addFragment(shipmentsFragment, "REMITO");

        if (!haveLogisticStates())
            mAdapter.addFragment(logisticStateFragment, "ESTADOS");


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 is ESTADOS when the job has states and CLIENTE otherwise. The button
                // panel is visible only on that first page.
                if (position == 0) {
                    showFabButtons();
                } else {
                    hideFabButtons();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(mAdapter);
    }

    public void buildHeader(Job job) {
        // If any of these is null the activity closes. onCreate calls this only with a non-null
        // job, so a job without a state closes the screen, while having no selected job leaves the
        // screen open with no header.
        if (job != null && job.state != null && mLinearState != null && mTvState != null) {
            ResourcesHelper.setJobStateColor(job.state, mLinearState);
            ResourcesHelper.setTextState(job.state, mTvState);
        } else {
            finish();
        }
    }

    private void showViewOnTravel() {
        // Respects the same flag that checkIfButtonShouldBeShown uses, so a hidden button is never
        // shown again.
        if (StorageHelper.getInstance().getBoolPreferences("track.muestra.boton.inicio.trackeo")) {
            mFabPlay.setVisibility(View.GONE);
            mFabStop.setVisibility(View.VISIBLE);
        }
    }


    private void showViewNoTravel() {
        if (StorageHelper.getInstance().getBoolPreferences("track.muestra.boton.inicio.trackeo")) {
            mFabPlay.setVisibility(View.VISIBLE);
            mFabStop.setVisibility(View.GONE);
        }
    }

    /**
     * The buttons swap first. Then GPS, the notification and the alarm are set up, and the
     * ON_TRAVEL flag is stored so that onResume restores the stop button. The tracking service
     * starts last.
     */
    private void startTrack() {
        showViewOnTravel();
        DeviceHelper.turnOnGps(getApplicationContext(), this);
        DeviceHelper.showNotification(this);
        ResourcesHelper.setupAlarmDrivingService(getApplicationContext());
        StorageHelper.getInstance().putPreferences("ON_TRAVEL", "ON_TRAVEL");
        Intent serviceTrack = new Intent(this, TrackerService.class);
        startService(serviceTrack);
    }


    private void stopTrack() {
        // Nothing changes until the user confirms. On confirmation the play button returns and the
        // stop-tracking alarm is scheduled.
        DialogHelper.createConfirmationMessage(this, getString(R.string.finalize_travel_title), getString(R.string.finalize_travel_confirmation), getString(R.string.finalizar), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showViewNoTravel();
                ResourcesHelper.setupAlarmStopTrackingService(getApplicationContext());
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final @NonNull String[] permissions,
            final @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is ignored and no toast is shown.
        if (grantResults != null && grantResults.length > 0) {
            switch (requestCode) {
                case PermissionsHelper.LOCATION_PERMISSION_REQUEST_CODE:
                    // Only the first result is checked. When permission is granted,
                    // checkLocationPermissions runs again, the same call the play button makes.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        checkLocationPermissions();
                    } else {
                        Toast.makeText(this, getString(R.string.should_location_permission), Toast.LENGTH_LONG).show();
                    }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getInstance().setCurrentActivity(this);
        // Any non-empty ON_TRAVEL value counts as travelling. An empty value leaves the buttons as
        // onCreate set them.
        if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("ON_TRAVEL"))) {
            showViewOnTravel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the receiver is registered only while the
        // activity is started.
        registerReceiver(mAutoFinalizeTravelBroadcast, new IntentFilter("distribucion.end.margin.minutes"));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. The
        // onStart/onStop pairing means each unregister follows exactly one register.
        unregisterReceiver(mAutoFinalizeTravelBroadcast);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the two buttons are ignored.
        switch (v.getId()) {
            case R.id.fabPlay: {
                checkLocationPermissions();
                break;
            }
            case R.id.fabStop: {
                stopTrack();
                break;
            }
        }
    }
}
