/*
 * Shows the jobs of the route whose id is stored under the STARTED_ROUTE preference as a
 * searchable, filterable list that can be reordered, and lets the driver confirm or reject jobs.
 * onCreate looks the route up in the local database, fetches waypoints when online, and loadJobs
 * fills the list from the database or, when no rows exist, from the server through getJobs. Every
 * list rebuild goes through showRecycler, which makes a new adapter and reapplies the filters
 * saved in preferences. Confirm and reject paths update the Job, store it, write a pending
 * JobState through buildJobState and then start SendStoredJobStatesService. Three broadcast
 * receivers, live only between onStart and onStop, push updates into the adapter.
 */
package com.dravavel.fleettrack.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.adapter.JobAdapter;
import com.dravavel.fleettrack.api.request.GetWaypointsRequestParam;
import com.dravavel.fleettrack.api.request.ScanAddJobRequestParam;
import com.dravavel.fleettrack.api.request.SendJobStatusRequestParam;
import com.dravavel.fleettrack.api.response.GetWaypointsResponse;
import com.dravavel.fleettrack.api.response.RouteDetailResponse;
import com.dravavel.fleettrack.api.response.ScanPedidoAddJobResponse;
import com.dravavel.fleettrack.api.response.SortRouteResponse;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.IntentHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.AlertType;
import com.dravavel.fleettrack.model.MessageType;
import com.dravavel.fleettrack.model.controller.AppController;
import com.dravavel.fleettrack.model.controller.RouteController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.JobState;
import com.dravavel.fleettrack.model.entity.LogisticState;
import com.dravavel.fleettrack.model.entity.PendingJob;
import com.dravavel.fleettrack.model.entity.Route;
import com.dravavel.fleettrack.model.entity.ShipmentDetail;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.model.entity.Step;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.services.SendStoredJobStatesService;
import com.dravavel.fleettrack.services.TrackerService;
import com.dravavel.fleettrack.utils.Constantes;
import com.dravavel.fleettrack.utils.SimpleItemTouchHelperCallback;
import com.dravavel.fleettrack.view.CustomEditText;
import com.dravavel.fleettrack.view.DialogConfirmationCausePicker;
import com.dravavel.fleettrack.view.DialogFilter;
import com.dravavel.fleettrack.view.DialogRejectionCausePicker;
import com.dravavel.fleettrack.view.DrawableClickListener;
import com.dravavel.fleettrack.view.PopupInputText;
import com.dravavel.fleettrack.view.RejectionDialogCallback;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * One onClick switch handles the FABs, the network speed label and the filter and status icons. It
 * ends by calling super.onClick, so BaseActivity also sees every click, including the cases
 * handled here.
 */
public class JobsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These flags decide which secondary FABs showFabs may toggle. initialize sets the end-section
     * and add-by-scan flags from preferences. The waypoints flag is set only after getWaypoints
     * returns at least one step.
     */
    private boolean mShouldViewAddJobScan, mShouldViewEndSection, mShouldViewWaypoints;

    /**
     * mJobs backs the current adapter and is replaced by a fresh copy on every showRecycler call.
     * mOriginalJobs holds the order as first loaded. The sort action compares it with the adapter
     * data set to decide whether a sort request is needed.
     */
    private ArrayList<Job> mJobs, mOriginalJobs;
    private RelativeLayout mRelativeNoJobs, mRelativeFilters;

    // VIEWS
    private RecyclerView mRecyclerJobs;
    /**
     * The menu FAB (fabMenu) toggles the other three through showFabs. Each secondary FAB has its
     * own onClick case.
     */
    private FloatingActionButton mFabMenu, mFabScan, mFabWaypoints, mFabEndSection;
    private ImageView mImgSearch, mImgRefreshStatus, mImgCloseFilters;
    private TextView mTvTitleCodigo;

    private CustomEditText mEdtSearch;
    /**
     * The adapter stays null until the first showRecycler call. Callbacks that can fire earlier,
     * such as the text watcher, update and the broadcast receivers, check it before use.
     */
    private JobAdapter mAdapter;
    /**
     * The route id is kept as text from preferences. It is parsed to Long or Integer in several
     * places, so onCreate checks that it is numeric before using it.
     */
    private String mRouteStartedId;
    /**
     * getWaypoints fills this list and showWaypointsOnMaps reads it to build the map waypoints.
     */
    private List<Step> mSteps;
    /**
     * Loaded from the local database in onCreate. It stays null when the lookup throws, so later
     * uses such as the menu setup and showProgressJobs check it or catch the failure.
     */
    private Route mActiveRoute;

    /**
     * loadJobs reads the route's stored jobs into this list. An empty list sends loadJobs to the
     * server instead.
     */
    private List<Job> mJobsCache;
    /**
     * The drag callback and helper are created only when showRecycler runs with sorting on. The
     * helper is kept so a later rebuild without sorting can detach it from the RecyclerView.
     */
    private ItemTouchHelper.Callback mCallback;
    private ItemTouchHelper mTouchHelper;

    /**
     * Keeps the inflated options menu so sortRoute can hide the sort item, at index 1, after a
     * successful sort.
     */
    private Menu mMenu;

    /**
     * mTxtStatus and mProgressBar show the send progress worked out in showProgressJobs.
     * mTxtNetworkSpeed receives speed-test output.
     */
    private TextView mTxtStatus, mTxtNetworkSpeed;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_job);

        setupActionBarWithBackButton();

        // STARTED_ROUTE holds the id of the route the driver started on another screen. Without it
        // there is nothing to show here.
        mRouteStartedId = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");

        mRecyclerJobs = findViewById(R.id.recyclerJobs);

        mRelativeFilters = findViewById(R.id.relativeFilters);

        mTvTitleCodigo = findViewById(R.id.tvTitleCodigo);

        mFabMenu = findViewById(R.id.fabMenu);
        mFabScan = findViewById(R.id.fabScan);
        mFabWaypoints = findViewById(R.id.fabWaypoints);
        mFabEndSection = findViewById(R.id.fabEndSection);

        mTxtStatus = findViewById(R.id.txtStatus);
        mTxtNetworkSpeed = findViewById(R.id.txtNetworkSpeed);

        mImgSearch = findViewById(R.id.imgSearch);
        mImgRefreshStatus = findViewById(R.id.imgRefreshStatus);
        mImgCloseFilters = findViewById(R.id.imgCloseFilters);

        mFabScan.setOnClickListener(this);
        mFabMenu.setOnClickListener(this);
        mFabEndSection.setOnClickListener(this);
        mTxtNetworkSpeed.setOnClickListener(this);
        mImgRefreshStatus.setOnClickListener(this);
        mImgCloseFilters.setOnClickListener(this);
        mFabWaypoints.setOnClickListener(this);

        // initialize must run before loadJobs. The search field it looks up is used by
        // refreshFilters, which showRecycler calls.
        initialize();

        mProgressBar = findViewById(R.id.progressBar);
        // Tints the progress drawable with the state_ok colour. SRC_IN keeps the drawable's shape
        // and replaces its colour.
        mProgressBar.getProgressDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.state_ok), PorterDuff.Mode.SRC_IN);

        // Recycler NO DATA
        mRelativeNoJobs = findViewById(R.id.relativeNoJobs);

        // The route id must be present and numeric before Long.valueOf. finish() only asks for the
        // activity to close, so the rest of onCreate still runs with mActiveRoute possibly null.
        // That is why the lines below check the route or the id again.
        if (!StringHelper.isEmpty(mRouteStartedId) && StringHelper.isValidNumeric(mRouteStartedId)) {
            try {
                mActiveRoute = Database.getRouteDao().getRouteById(Long.valueOf(mRouteStartedId));
            } catch (Exception e) {
                // ERROR, LA RUTA ESTA EN NULL. VOLVER
                finish();
            }
        } else { // ERROR, LA RUTA ESTA EN NULL. VOLVER
            finish();
        }

        if (mActiveRoute != null) {
            mTvTitleCodigo.setText("COD. RUTA: " + mActiveRoute.getCode());
        }

        // Waypoints are requested only with a working internet connection. When offline, no
        // request is made and the waypoint flag stays false.
        if (!StringHelper.isEmpty(mRouteStartedId) && StringHelper.isValidNumeric(mRouteStartedId)) {
            if (DeviceHelper.isInternetAvailable(getApplicationContext())) {
                GetWaypointsRequestParam param = new GetWaypointsRequestParam(Integer.valueOf(mRouteStartedId));
                getWaypoints(param);
            }
        }

        // Jobs come from the local database first; loadJobs falls back to the server only when no
        // rows exist for the route.
        loadJobs();

        // The speed test writes its result into the label. Tapping the label runs the test again
        // through onClick.
        DeviceHelper.startSpeedTest(this, mTxtNetworkSpeed);
    }

    /**
     * Reads two feature flags from preferences and wires the search field. The flags only enable
     * FABs; showFabs does the actual toggling.
     */
    private void initialize() {
        boolean isExpressMode = StorageHelper.getInstance().getBoolPreferences("KEY_EXPRESS_MODE");
        if (isExpressMode) {
            mShouldViewEndSection = true;
        }

        final boolean isActive = StorageHelper.getInstance().getBoolPreferences("crea.ruta.por.scan.pedido");
        if (isActive) {
            // BOTON ADD JOB INCLUIDO EN PRUEBA
            mShouldViewAddJobScan = true;
        }

        mEdtSearch = findViewById(R.id.edtSearch);
        // Each keystroke filters the adapter and stores the text under KEY_LAST_JOB_SEARCH.
        // refreshFilters can then restore the search after any later rebuild.
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No implementada
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the text becomes empty, the saved search is removed and showRecycler
                // rebuilds the list from mJobs. Any saved state filter is then reapplied by
                // refreshFilters, so clearing the search does not clear the state filter.
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(s.toString());
                    if (s == null || StringHelper.isEmpty(s.toString())) {
                        StorageHelper.getInstance().remove("KEY_LAST_JOB_SEARCH");
                        showRecycler(mJobs, false);
                    } else {
                        StorageHelper.getInstance().putPreferences("KEY_LAST_JOB_SEARCH", s.toString());
                    }
                    // Refreshes the right-hand close icon so it appears only while text is
                    // present.
                    enableClearSearch();
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after onTextChanged, so the adapter is notified once the
                // filter call above has been issued.
                update();
            }
        });

        // The RIGHT drawable is the close icon set by enableClearSearch. setText("") also fires
        // the watcher above, which handles the empty-text case itself.
        mEdtSearch.setDrawableClickListener(new DrawableClickListener() {

            public void onClick(DrawablePosition target) {
                switch (target) {

                    case RIGHT:
                        mEdtSearch.setText("");
                        StorageHelper.getInstance().remove("KEY_LAST_JOB_SEARCH");
                        showRecycler(mJobs, false);
                        break;
                }
            }
        });
    }

    /**
     * Thin pass-through so the adapter can ask the activity to open map options for a job. The
     * callback is forwarded unchanged.
     */
    public void showMapsOptions(Job job, View.OnClickListener callback) {
        ResourcesHelper.showMapsOptions(job, this, callback);
    }

    /**
     * Runs from onResume, but only while the static Application.isAutoTrackingChecked is false.
     * Once the popup is scheduled, the flag stops it from running again in the same process. The
     * popup shows an OK, warning or error state from network, internet and GPS checks.
     */
    private void checkStatusToStartAutomaticTrip() {
        if (!Application.isAutoTrackingChecked) {
            boolean isNetworkAvailable = DeviceHelper.isNetworkAvailable(JobsActivity.this);
            boolean isInternetAvailable = DeviceHelper.isInternetAvailable(JobsActivity.this);
            boolean isGpsEnabled = DeviceHelper.isGpsEnabled(JobsActivity.this);

            int stateIcon = R.drawable.ic_state_ok;
            String stateTitle = getString(R.string.check_automatic_trip_ok_title);
            String stateDetail = getString(R.string.check_automatic_trip_ok);
            int stateColor = R.color.green;

            // The counter starts at 3, one per check, and loses one for each failed check. The 0
            // branch shows the error popup, values in between show the warning popup, and 3 keeps
            // the OK popup.
            int nInitialChecks = 3;
            // Example: network up, internet down, GPS off. The count goes 3, stays 3, drops to 2,
            // then drops to 1, so the warning branch below runs and lists both the internet and
            // the location lines.
            int nSuccessChecks = !isNetworkAvailable ? nInitialChecks-1 : nInitialChecks;
            nSuccessChecks = !isInternetAvailable ? nSuccessChecks-1 : nSuccessChecks;
            nSuccessChecks = !isGpsEnabled ? nSuccessChecks-1 : nSuccessChecks;

            // All three checks failed. The detail always lists both the internet and the location
            // line, with the red colour and close icon.
            if (nSuccessChecks == 0) {
                stateIcon = R.drawable.ic_close_white;
                stateTitle = getString(R.string.check_automatic_trip_err_title);
                stateDetail = getString(R.string.check_automatic_trip_err)
                        + "- No se detectó conexión a Internet\n"
                        + "- Debe habilitar el sensor de ubicación\n";
                stateColor = R.color.red;
            }

            // Partial failure. Network and internet share one message line, so it is appended at
            // most once even when both fail.
            if (nSuccessChecks > 0 && nSuccessChecks < nInitialChecks) {
                stateTitle = getString(R.string.check_automatic_trip_alert_title);
                StringBuilder stateDetailBuilder = new StringBuilder(getString(R.string.check_automatic_trip_err));
                if (!isNetworkAvailable || !isInternetAvailable) {
                    stateDetailBuilder.append("- No se detectó conexión a Internet\n");
                }
                if (!isGpsEnabled) {
                    stateDetailBuilder.append("- Debe habilitar el sensor de ubicación\n");
                }
                stateDetail = stateDetailBuilder.toString();
                stateIcon = R.drawable.ic_state_alert;
                stateColor = R.color.orange;
            }

            // Copies into finals because the anonymous Runnable below can only capture effectively
            // final locals.
            final int finalStateIcon = stateIcon;
            final String finalStateTitle = stateTitle;
            final String finalStateDetail = stateDetail;
            final int finalStateColor = stateColor;

            try {
                // A Handler built with no arguments uses the current thread's looper, which here
                // is the main thread, since this runs from onResume. The popup appears 5000 ms (5
                // s) later inside relative_jobs_container.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResourcesHelper.showPopupStateInfo(JobsActivity.this, finalStateIcon,
                                finalStateTitle, finalStateDetail.toUpperCase(),
                                (RelativeLayout) findViewById(R.id.relative_jobs_container),
                                finalStateColor);
                    }
                }, 5000);

                // Set only when scheduling did not throw. A failure leaves the flag false, so the
                // check runs again on the next onResume.
                Application.isAutoTrackingChecked = true;
            } catch (Exception e) {
                //
            }
        }
    }

    /**
     * The clear icon is shown only for non-empty text, and the drawable click listener in
     * initialize reacts to its RIGHT position. Passing 0 for all four drawables removes any icon.
     */
    public void enableClearSearch() {
        if (mEdtSearch.getText().toString().length() > 0) {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black, 0);
        } else {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Uses the stored jobs when the database has any for the route, and records them as the
     * original order. Otherwise, or when no route id is stored, it asks the server through
     * getJobs.
     */
    private void loadJobs() {
        if (!StringHelper.isEmpty(mRouteStartedId)) {
            mJobsCache = Database.jobDao.getJobsByRouteId(Long.valueOf(mRouteStartedId));
            if (mJobsCache == null || mJobsCache.size() <= 0) {
                getJobs(true);
            } else {
                mOriginalJobs = new ArrayList<>(mJobsCache);
                showRecycler(mJobsCache, false);
            }
        } else {
            getJobs(true);
        }
    }

    /**
     * Requests the route detail with the STARTED_ROUTE preference and the employee id from
     * BaseActivity. Both callbacks switch to the UI thread before touching views, because they may
     * be called from another thread.
     */
    private void getJobs(final boolean reload) {
        RouteController.getInstance().onGetJobs(StorageHelper.getInstance()
                .getPreferences("STARTED_ROUTE"), String.valueOf(mEmployee.getId()), new LTResponse<RouteDetailResponse>() {
            @Override
            public void onSuccess(final RouteDetailResponse response, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is hidden whether or not the response body is usable. A null
                        // response leaves the list as it was.
                        hideProgress();
                        if (response != null) {
                            // chequeo localización.
                            if (!Application.getInstance().isMyServiceRunning(TrackerService.class)) {
                                checkLocationPermissions();
                            }

                            // The list is shown only for a route with at least one job. A missing
                            // route, a missing job list or an empty one switches to the no-jobs
                            // view.
                            if (response.getRoute() != null
                                    && response.getRoute().getJobs() != null
                                    && response.getRoute().getJobs().size() != 0) {
                                // Server jobs become the original order that the sort action
                                // compares against.
                                mOriginalJobs = new ArrayList<>(response.getRoute().getJobs());
                                showRecycler(response.getRoute().getJobs(), false);

                                // Agrego los LogisticStates
                                if (response.getRoute() != null && response.getRoute().getJobs() != null && response.getRoute().getJobs().size() > 0) {
                                    for (Job job : response.getRoute().getJobs()) {
                                        if (job.getEstadosLogisticos() != null && job.getEstadosLogisticos().size() > 0) {
                                            for (LogisticState logisticState : job.getEstadosLogisticos()) {
                                                logisticState.setJobId(String.valueOf(job.getId()));
                                                // Completo la ruta de LogoUrl
                                                logisticState.setLogoUrl("http://icons.example/iconos/" + logisticState.getLogoUrl());

                                                // Guardo en BD.
                                                Database.logisticStateDao.addLogisticState(logisticState);
                                            }
                                        }
                                    }
                                }

                            } else {
                                showNoJobs();
                            }
                            // Runs even when there are no jobs. showProgressJobs itself does
                            // nothing without an active route or when the route has zero stored
                            // jobs.
                            showProgressJobs();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // The retry dialog calls getJobs again with the same argument. Each
                        // failure opens a new dialog.
                        DialogHelper.reintentar(JobsActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getJobs(true);
                            }
                        });
                        return;
                    }
                });
            }
        });
    }

    /**
     * Shows the spinner and asks the server for the route's steps. Only a generic response code of
     * 200 with at least one step stores the steps and enables the waypoint FAB. A 200 with no
     * steps shows a toast. Any other code is ignored without a message.
     */
    private void getWaypoints(final GetWaypointsRequestParam param) {
        showProgress();
        RouteController.getInstance().onGetWaypoints(param, new LTResponse<GetWaypointsResponse>() {
            @Override
            public void onSuccess(final GetWaypointsResponse response, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (response != null && response.getGenericResponse() != null && response.getGenericResponse().getCodigo() == 200) {
                            if (response.getSteps() != null && response.getSteps().size() > 0) {
                                // Copies the steps so later changes to the response list do not
                                // reach mSteps.
                                mSteps = new ArrayList<>(response.getSteps());
                                mShouldViewWaypoints = true;
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_waypoints), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(JobsActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Retries with the same request parameter, which is why it is
                                // final.
                                getWaypoints(param);
                            }
                        });
                        return;
                    }
                });
            }
        });
    }

    /**
     * Builds the scan-add request from the scanned code, the employee id, the active route id and
     * the vehicle id. This needs mActiveRoute to be non-null. A returned job goes to
     * addJobIfNeeded. Otherwise the server message is shown, or a connection error toast when
     * there is no message.
     */
    private void addJob(final String code) {
        showProgress();
        ScanAddJobRequestParam param = new ScanAddJobRequestParam(code, UserController.getInstance().getEmployee().getId(),
                mActiveRoute.getId(), UserController.getInstance().getEmployee().getVehiculo().getId());
        RouteController.getInstance().onScanAddJob(param, new LTResponse<ScanPedidoAddJobResponse>() {
            @Override
            public void onSuccess(final ScanPedidoAddJobResponse response, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (response != null && response.getJob() != null) {
                            addJobIfNeeded(response.getJob());
                        } else {
                            if (response != null && response.getResponse() != null && !StringHelper.isEmpty(response.getResponse().getMensaje())) {
                                Toast.makeText(getApplicationContext(), response.getResponse().getMensaje(), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_conexion), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(JobsActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                addJob(code);
                            }
                        });
                        return;
                    }
                });
            }
        });
    }

    /**
     * Adds a scanned job only when no listed job has the same code after trimming. Example: an
     * existing job " A12 " and a new "A12" match, so nothing is added. When either code is empty
     * the pair is never treated as a duplicate.
     */
    private void addJobIfNeeded(Job job) {
        if (mJobs == null) {
            mJobs = new ArrayList<>();
        }

        if (mJobs.size() > 0) {
            for (Job jobEntity : mJobs) {
                if (!StringHelper.isEmpty(jobEntity.getCode()) && !StringHelper.isEmpty(job.getCode())) {
                    if ((jobEntity.getCode().trim()).compareTo(job.getCode().trim()) == 0) {
                        return;
                    }
                }
            }
        }

        // The job is added to the list first and then stored under the active route id. A later
        // loadJobs from the database will include it.
        mJobs.add(job);

        // Guarda en BD.
        Database.jobDao.insertJob(job, mActiveRoute.getId());

        // With an adapter already built on mJobs, a notify is enough. Before the first list
        // exists, showRecycler builds it.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            showRecycler(mJobs, false);
        }
    }

    /**
     * Sends the route with its jobs in the new order. On code 200 the route is marked sorted, the
     * sort menu item is hidden and the stored jobs are replaced with the server's list. On code
     * 402 the route is only marked sorted. Any other non-200 code just shows the server message,
     * if there is one.
     */
    private void sortRoute(final Route route) {
        showProgress();
        RouteController.getInstance().onSortRoute(route, new LTResponse<SortRouteResponse>() {
            @Override
            public void onSuccess(final SortRouteResponse response, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (response != null && response.getGenericResponse() != null) {
                            if (response.getGenericResponse().getCodigo() == 200) {
                                Toast.makeText(getApplicationContext(), getString(R.string.route_sorted_ok), Toast.LENGTH_LONG).show();
                                // Once KEY_SORTED_ROUTE plus the id is true, the sort action
                                // refuses to send again and onCreateOptionsMenu no longer shows
                                // the sort item.
                                StorageHelper.getInstance().putBoolPreferences("KEY_SORTED_ROUTE" + route.getId(), true);

                                if (mMenu != null) {
                                    // OCULTO EL BOTON
                                    mMenu.getItem(1).setVisible(false);
                                }

                                // Reemplazo los jobs en BD.
                                route.setJobs(response.getJobsList());
                                updateRouteDB(route);

                            } else {
                                if (response.getGenericResponse().getCodigo() == 402) {
                                    StorageHelper.getInstance().putBoolPreferences("KEY_SORTED_ROUTE" + mActiveRoute.getId(), true);
                                }
                                if (!StringHelper.isEmpty(response.getGenericResponse().getMensaje())) {
                                    Toast.makeText(getApplicationContext(), response.getGenericResponse().getMensaje(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(JobsActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sortRoute(route);
                            }
                        });
                        return;
                    }
                });
            }
        });
    }

    /**
     * Replaces a route's stored jobs. It deletes shipment details, then shipments, then jobs, and
     * then inserts route.getJobs(). Each delete runs only when the previous one returned zero or
     * more rows. Example: the detail delete returns 0 because there are no details, and the flow
     * still goes on, since 0 > -1. A -1 at any step skips the remaining deletes and the reinsert.
     */
    private void updateRouteDB(Route route) {
        long routeId = route.getId();

        int affectRows = Database.getShipmentDetailDAO().deleteShipmentDetailByRouteId(routeId);
        if (affectRows > -1) {
            affectRows = Database.getShipmentDAO().deleteShipmentsByRouteId(routeId);
        } else {
            // Da error. Interrumpo flujo.
            affectRows = -1;
        }

        if (affectRows > -1) {
            affectRows = Database.getJobDao().deleteJobsByRouteId(routeId);
        } else {
            // Da error. Interrumpo flujo.
            affectRows = -1;
        }

        if (affectRows > -1) {
            for (Job job : route.getJobs()) {
                Database.getJobDao().insertJob(job, route.getId());
            }
        }
    }

    /**
     * Builds one Location per step from its destination latitude and longitude strings. The
     * provider name is empty because only the coordinates are used. Double.parseDouble throws on a
     * coordinate string that is not a number.
     */
    private void showWaypointsOnMaps() {
        List<Location> waypoints = new ArrayList<>();
        for (Step step : mSteps) {
            Location waypoint = new Location("");
            waypoint.setLatitude(Double.parseDouble(step.getLatitudDestino()));
            waypoint.setLongitude(Double.parseDouble(step.getLongitudDestino()));
            waypoints.add(waypoint);
        }

        // Maps is opened only when there is at least one waypoint.
        if (waypoints.size() > 0) {
            ResourcesHelper.launchGoogleMapsWithWaypoints(waypoints, this);
        }
    }

    /**
     * showNoJobs and showJobs switch between the empty-state layout and the list. Only one of the
     * two is visible at a time.
     */
    public void showNoJobs() {
        mRelativeNoJobs.setVisibility(View.VISIBLE);
        mRecyclerJobs.setVisibility(View.GONE);
    }

    public void showJobs() {
        mRelativeNoJobs.setVisibility(View.GONE);
        mRecyclerJobs.setVisibility(View.VISIBLE);
    }

    /**
     * Every call copies entries into a new mJobs, resets the layout manager to a single vertical
     * column and creates a new adapter. Adapter state such as selection or in-memory filters
     * therefore starts over. The saved filter and search are restored by refreshFilters.
     */
    private void showRecycler(List<Job> entries, boolean canBeSorted) {
        mJobs = new ArrayList<>(entries);

        mRelativeNoJobs.setVisibility(View.GONE);
        mRecyclerJobs.setVisibility(View.VISIBLE);
        mRecyclerJobs.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerJobs.setLayoutManager(layoutManager);

        mAdapter = new JobAdapter(this, mJobs, canBeSorted);

        // Sorting attaches a drag helper bound to the new adapter. Without sorting, any earlier
        // helper is detached so rows can no longer be dragged.
        if (canBeSorted) {
            mCallback = new SimpleItemTouchHelperCallback(mAdapter);
            mTouchHelper = new ItemTouchHelper(mCallback);
            mTouchHelper.attachToRecyclerView(mRecyclerJobs);
        } else {
            if (mTouchHelper != null) {
                mTouchHelper.attachToRecyclerView(null);
            }
        }

        mRecyclerJobs.setAdapter(mAdapter);

        // Must run after setAdapter because it calls into mAdapter. Restoring the search text here
        // also fires the search watcher.
        refreshFilters();

        // Row taps open the job detail through viewJob.
        mAdapter.mCallBack = new JobAdapter.IJobCallBack() {
            @Override
            public void callbackCall(Job job, View v) {
                viewJob(job);
            }
        };
    }

    /**
     * Reapplies the state filter and the search text saved in preferences, and shows the filter
     * bar for each one present. Setting the search text fires the watcher, which filters again and
     * saves the same value back.
     */
    private void refreshFilters() {
        String stateFilter = StorageHelper.getInstance().getPreferences("KEY_LAST_JOB_FILTER");
        if (!StringHelper.isEmpty(stateFilter)) {
            mRelativeFilters.setVisibility(View.VISIBLE);
            mAdapter.filterByState(stateFilter);
        }

        String textFilter = StorageHelper.getInstance().getPreferences("KEY_LAST_JOB_SEARCH");
        if (!StringHelper.isEmpty(textFilter)) {
            mAdapter.getFilter().filter(textFilter);
            mEdtSearch.setVisibility(View.VISIBLE);
            mEdtSearch.setText(textFilter);
            mRelativeFilters.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only jobs with a positive id open the detail screen. The id goes through the SELECTED_JOB
     * preference rather than intent extras. The detail screen is expected to send changes back
     * through onActivityResult.
     */
    private void viewJob(Job job) {
        if (job != null && job.getId() > 0) {
            StorageHelper.getInstance().putPreferences("SELECTED_JOB", String.valueOf(job.getId()));
            IntentHelper.goToJobDetailWithParams(this, null);
        }
    }

    /**
     * Menu items are reached by index: 0 is add stop and 1 is sort, both shown only when the flags
     * allow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_jobs, menu);

        mMenu = menu;

        // The comparison is case-insensitive through toUpperCase. Example: "true" and "True" both
        // become "TRUE" and show item 0.
        String activePreference = StorageHelper.getInstance().getPreferences("agrega.paradas.permitidas");
        if (activePreference.toUpperCase().compareTo("TRUE") == 0) {
            // MUESTRO EL BOTON
            menu.getItem(0).setVisible(true);
        }

        try {
            // Item 1 appears only when manual sorting is allowed and the active route is not yet
            // marked sorted. If mActiveRoute is null, getId throws and the catch leaves item 1
            // hidden.
            if (StorageHelper.getInstance().getBoolPreferences("ordena.ruta.manual.desde.app") && !StorageHelper.getInstance().getBoolPreferences("KEY_SORTED_ROUTE" + mActiveRoute.getId())) {
                // MUESTRO EL BOTON
                menu.getItem(1).setVisible(true);
            }
        } catch (Exception e) {
            // Omito la preferencia que garantiza el acceso
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The bundle is filled only for the add-stop screen, which receives the route id under
        // KEY_ROUTE.
        Bundle bundle = new Bundle();
        switch (item.getItemId()) {
            case R.id.action_add_break:
                bundle.putString("KEY_ROUTE", mRouteStartedId);
                IntentHelper.goToAllowedStops(this, bundle);
                break;
            case R.id.action_filter:
                showFilterDialog();
                break;
            // The icon holds the sort mode and is compared to ic_unlock by ConstantState. Example:
            // the icon is ic_unlock, so shouldLock is true; the icon becomes ic_lock, the list is
            // rebuilt without drag and a sort request may be sent. Any other icon becomes
            // ic_unlock and the list is rebuilt with drag enabled.
            case R.id.action_sort:
                if (mAdapter != null && item != null) {
                    boolean shouldCanSort = false;
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_unlock);
                    boolean shouldLock = item.getIcon().getConstantState() == (getResources().getDrawable(R.drawable.ic_unlock).getConstantState());
                    if (shouldLock) {
                        drawable = getResources().getDrawable(R.drawable.ic_lock);
                    } else {
                        shouldCanSort = true;
                    }
                    // VALIDO FINALMENTE QUE LOS CAMBIOS SE DEN Y TENGA PERMISOS
                    if (shouldLock) {
                        // The sorted flag is keyed by the route id text, the same key that
                        // sortRoute writes through route.getId().
                        boolean isAlreadySorted = StorageHelper.getInstance().getBoolPreferences("KEY_SORTED_ROUTE" + mRouteStartedId);
                        if (isAlreadySorted) {
                            // ROUTE_ALREADY_SORTED
                            Toast.makeText(getApplicationContext(), getString(R.string.route_already_sorted), Toast.LENGTH_LONG).show();
                        } else {
                            // List.equals compares element by element in order, so moving any
                            // single job makes the lists differ and triggers the request. An
                            // unchanged order sends nothing.
                            if (!mOriginalJobs.equals(mAdapter.getDataSet())) {
                                // The active route's job list is replaced with the adapter order
                                // before the request is sent.
                                mActiveRoute.setJobs(mAdapter.getDataSet());
                                sortRoute(mActiveRoute);
                            }
                        }
                    }

                    item.setIcon(drawable);
                    // Rebuilding switches drag on or off, and it runs whether or not a sort
                    // request was sent.
                    showRecycler(mJobs, shouldCanSort);
                }
                break;
            case R.id.action_finalize:
                DialogHelper.createConfirmationMessage(this, getString(R.string.finalize_route_title), getString(R.string.finalize_route_confirm_message), getString(R.string.finalize_route), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalizeRoute();
                    }
                });
                break;
            case R.id.action_refresh:
                // A stored value of 0 is taken as never refreshed. Otherwise at least 300000 ms (5
                // minutes) must pass. Example: last refresh 4 minutes ago means 240000 is not
                // above 300000, so only the wait toast appears.
                long lastRefresh = StorageHelper.getInstance().getLongPreferences("KEY_LAST_REFRESH_ROUTE");
                long now = System.currentTimeMillis();

                // Minimo 5 minutos entre actualizaciones
                if (lastRefresh == 0 || now - lastRefresh > 300000) {
                    Log.e("ERROR", "ACTUALIZANDO FORZADO");
                    if (DeviceHelper.isInternetAvailable(getApplicationContext())) {
                        refreshRoute(true);
                    } else {
                        Log.e("ERROR", "SIN INTERNET");
                        Toast.makeText(getApplicationContext(), "No se puede actualizar la Ruta.\nDispositivo operando offline", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Log.e("ERROR", "DEBE ESPERAR 5 MIN");
                    Toast.makeText(getApplicationContext(), getString(R.string.min_time_update_route), Toast.LENGTH_SHORT).show();
                }
                break;
            // Unhandled items go to the superclass, but this method still returns true for every
            // item.
            default:
                super.onOptionsItemSelected(item);
                break;
        }
        return true;
    }

    /**
     * The filter dialog cannot be dismissed by back or outside taps, only through its callback. An
     * empty status or "-1" clears the saved filter and hides the filter bar. Any other value is
     * saved so refreshFilters can restore it.
     */
    public void showFilterDialog() {
        final DialogFilter dialog = new DialogFilter(JobsActivity.this);
        dialog.setCancelable(false);
        dialog.show();
        dialog.callback = new DialogFilter.PopupCallBack() {
            @Override
            public void callbackCall(String currentStatus) {
                // The adapter is filtered before the decision below, so the "-1" value also
                // reaches filterByState.
                mAdapter.filterByState(currentStatus);
                if (!StringHelper.isEmpty(currentStatus) && currentStatus.compareTo("-1") != 0) {
                    StorageHelper.getInstance().putPreferences("KEY_LAST_JOB_FILTER", currentStatus);
                    mRelativeFilters.setVisibility(View.VISIBLE);
                } else {
                    StorageHelper.getInstance().remove("KEY_LAST_JOB_FILTER");
                    mRelativeFilters.setVisibility(View.GONE);
                }
                dialog.dismiss();
            }
        };
    }

    /**
     * Opens the confirmation-cause picker. Its result arrives in
     * shipmentsConfirmationDialogCallback.
     */
    public void showConfirmDialog(Job job) {
        final DialogConfirmationCausePicker dialog = new DialogConfirmationCausePicker(JobsActivity.this, job);
        dialog.setCallBack(shipmentsConfirmationDialogCallback);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * When the delivery-note scan warning is enabled and no value is stored under the job's id,
     * the driver must confirm before the rejection picker opens. Otherwise the picker opens
     * directly.
     */
    public void rejectJob(final Job job) {
        if (StorageHelper.getInstance().getBoolPreferences("advertencia.escaneo.remitos") && StringHelper.isEmpty(StorageHelper.getInstance().getPreferences(String.valueOf(job.getId())))) {
            DialogHelper.createConfirmationMessage(this, getString(R.string.confirm_job_without_scan_title), getString(R.string.reject_job_without_scan), getString(R.string.confirmar),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JobsActivity.this.showShipmentRejectionDialog(job);
                        }
                    });
        } else {
            JobsActivity.this.showShipmentRejectionDialog(job);
        }
    }

    /**
     * Same warning gate as rejectJob, but it leads to confirm with the tapped row's holder.
     */
    public void confirmJob(final Job job, final JobAdapter.SimpleViewHolder holder) {
        if (StorageHelper.getInstance().getBoolPreferences("advertencia.escaneo.remitos") && StringHelper.isEmpty(StorageHelper.getInstance().getPreferences(String.valueOf(job.getId())))) {
            DialogHelper.createConfirmationMessage(this, getString(R.string.confirm_job_without_scan_title), getString(R.string.confirm_job_without_scan), getString(R.string.confirmar),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JobsActivity.this.confirm(job, holder);
                        }
                    });
        } else {
            confirm(job, holder);
        }
    }

    /**
     * If any configured message type is TYPE_COMPLETE, a confirmation cause is required. The cause
     * dialog then takes over, and the flow continues in shipmentsConfirmationDialogCallback.
     * Otherwise the job is confirmed directly, or every selected job in selection mode, and the
     * sync service starts without forcing.
     */
    protected void confirm(Job job, JobAdapter.SimpleViewHolder holder) {
        boolean shouldRequestConfirmationCause = false;
        List<MessageType> messageTypes = AppController.getInstance().getMessages();
        if (messageTypes != null) {
            for (MessageType messageType : messageTypes) {
                if (messageType.getType() == MessageType.TYPE_COMPLETE) {
                    shouldRequestConfirmationCause = true;
                }
            }
        }

        if (shouldRequestConfirmationCause) {
            showConfirmDialog(job);
            return;
        }

        if (mAdapter.isSelectionMode) {
            for (Job jobEntity : mAdapter.getDataSet()) {
                if (jobEntity.isSelected()) {
                    // In selection mode every selected job is confirmed with the same tapped
                    // holder. Selection checks are cleared afterwards.
                    buildConfirmation(jobEntity, holder);
                }
            }
            mAdapter.notifyDataSetChanged();
            mAdapter.clearSelectionChecks();
        } else {
            buildConfirmation(job, holder);
        }
        sendChangeStatus(false);
    }

    public void showShipmentRejectionDialog(Job job) {
        final DialogRejectionCausePicker dialog = new DialogRejectionCausePicker(JobsActivity.this, job);
        dialog.setCallBack(shipmentsRejectionDialogCallback);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "");
    }


    /* CALL BACKS */
    public RejectionDialogCallback shipmentsRejectionDialogCallback = new RejectionDialogCallback() {
        @Override
        public void getResults(Job job, String observacion, MessageType messageType) {
            if (messageType != null) {
                if (mAdapter.isSelectionMode) {
                    for (Job jobEntity : mAdapter.getDataSet()) {
                        if (jobEntity.isSelected()) {
                            messageType.observacion = observacion;
                            buildReject(jobEntity, messageType);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    mAdapter.clearSelectionChecks();
                } else {
                    messageType.observacion = observacion;
                    buildReject(job, messageType);
                }
                sendChangeStatus(false);
            }
        }

        @Override
        public void getResults(Job job, List<Shipments> newRemitos, String observacion, MessageType messageType) {
            if (messageType != null) {
                if (mAdapter.isSelectionMode) {
                    for (Job jobEntity : mAdapter.getDataSet()) {
                        if (jobEntity.isSelected()) {
                            messageType.observacion = observacion;
                            buildReject(jobEntity, messageType);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    mAdapter.clearSelectionChecks();
                } else {
                    messageType.observacion = observacion;
                    buildReject(job, messageType);
                }
                sendChangeStatus(false);
            }
        }
    };

    /**
     * Mirrors the rejection callback but calls buildConfirm, so each affected job is completed
     * with the chosen cause and observation.
     */
    public RejectionDialogCallback shipmentsConfirmationDialogCallback = new RejectionDialogCallback() {
        @Override
        public void getResults(Job job, String observacion, MessageType messageType) {
            if (messageType != null) {
                if (mAdapter.isSelectionMode) {
                    for (Job jobEntity : mAdapter.getDataSet()) {
                        if (jobEntity.isSelected()) {
                            messageType.observacion = observacion;
                            buildConfirm(jobEntity, messageType);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    mAdapter.clearSelectionChecks();
                } else {
                    messageType.observacion = observacion;
                    buildConfirm(job, messageType);
                }
                sendChangeStatus(false);
            }
        }

        @Override
        public void getResults(Job job, List<Shipments> newRemitos, String observacion, MessageType messageType) {
            if (messageType != null) {
                if (mAdapter.isSelectionMode) {
                    for (Job jobEntity : mAdapter.getDataSet()) {
                        if (jobEntity.isSelected()) {
                            messageType.observacion = observacion;
                            buildConfirm(jobEntity, messageType);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    mAdapter.clearSelectionChecks();
                } else {
                    messageType.observacion = observacion;
                    buildConfirm(job, messageType);
                }
                sendChangeStatus(false);
            }
        }
    };

    /**
     * The manual-sync extra is always set. The forced extra is added only from the status icon
     * tap. From Android O on, a background start must go through startForegroundService, and the
     * service then has to call startForeground promptly.
     */
    private void sendChangeStatus(boolean shouldSendForced) {
        Intent service = new Intent(this, SendStoredJobStatesService.class);
        service.putExtra("KEY_MANUAL_SYNC_JOB_STATUS", "KEY_MANUAL_SYNC_JOB_STATUS");
        if (shouldSendForced) {
            service.putExtra("KEY_MANUAL_FORCED_SYNC", "KEY_MANUAL_FORCED_SYNC");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(service);
        } else {
            ContextCompat.startForegroundService(getApplicationContext(), service);
        }
    }

    /**
     * Marks the job cancelled and rebuilds its delivery notes with zero delivered quantities. It
     * stores the job, refreshes the row views and filters, writes a pending JobState, then saves
     * the rejection. The state must be set before buildRemitos, which reads it.
     */
    private void buildReject(Job job, MessageType message) {
        // cambiar estado de job 8/9
        job.setState(Job.STATE_CANCELED);
        job.setremitos(buildRemitos(job));
        Database.getJobDao().updateJob(job, null);
        mAdapter.confirmRejectView();

        refreshFilters();

        // guardo el estado del job
        buildJobState(job, message);

        // guardar en BD.
        saveRejectionBD(job, job.getRemitos());
    }

    /**
     * Like buildReject, but it completes the job with full delivered quantities and stores the
     * rebuilt delivery notes along with it. No separate rejection save follows.
     */
    private void buildConfirm(Job job, MessageType message){
        // cambiar estado de job 8/9
        job.setState(Job.STATE_COMPLETED);
        job.setremitos(buildRemitos(job));
        Database.getJobDao().updateJob(job, job.getremitos());
        mAdapter.confirmCompleteView();

        refreshFilters();

        // guardo el estado del job
        buildJobState(job, message);
    }

    /**
     * Used when no confirmation cause is required. The holder view is updated first, and the
     * JobState is written with no message, so its observation and message id are null.
     */
    private void buildConfirmation(Job job, JobAdapter.SimpleViewHolder holder){
        mAdapter.confirmSimpleComplete(holder);
        // cambiar estado de job 8/9
        job.setState(Job.STATE_COMPLETED);
        List<Shipments> remitos = buildRemitos(job);
        job.setremitos(remitos);
        Database.getJobDao().updateJob(job, remitos);
        refreshFilters();

        // guardo el estado del job
        buildJobState(job, null);
    }

    /**
     * Sets each delivery note's status and each detail's delivered quantity from the job's current
     * state, changing the job's own objects, and returns a new list holding them. Example: a
     * completed job with a detail quantity of "5" gets "5" delivered; a cancelled job gets "0".
     */
    private List<Shipments> buildRemitos(Job job) {
        List<Shipments> remitosList = new ArrayList<>();

        for (Shipments shipments : job.getremitos()) {
            if (job.getState().compareTo(Job.STATE_COMPLETED) == 0) {
                shipments.setEstado(Job.STATE_COMPLETED);
            } else {
                shipments.setEstado(Job.STATE_CANCELED);
            }

            List<ShipmentDetail> detailsList = new ArrayList<>();
            for (ShipmentDetail detail : shipments.getdetalleremito()) {
                if (job.getState().compareTo(Job.STATE_COMPLETED) == 0) {
                    detail.setcantidadentregada(detail.getcantidad());
                } else {
                    detail.setcantidadentregada("0");
                }
                detailsList.add(detail);
            }
            shipments.setdetalleremito(detailsList);
            remitosList.add(shipments);
        }
        return remitosList;
    }

    /**
     * Returns the new JobState row id, or -1 when updateJobState does not report exactly one row,
     * in which case no state is written. The go-to flag is cleared first, so the adapter no longer
     * marks the job as current once it leaves the pending state.
     */
    public long buildJobState(Job job, MessageType messageType) {
        checkIfShouldRemoveGoToFlag(job);
        // actualiza el JOB
        long stateId = -1;
        boolean updated = Database.getJobDao().updateJobState(job) == 1;
        if (updated) {
            Location location = DeviceHelper.getLocation(this);
            // Fixed fallback coordinates, replaced by the device location when one is available.
            double latitude = -34.6056657;
            double longitude = -58.3786301;

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            Date date = new Date(0);
            // The current time is formatted in UTC as ddMMyyHHmmss and parsed back with a
            // formatter in the device zone. Example: at UTC-3, 15:00 local formats as 18:00 and
            // parses as 18:00 local, so the Date passed on carries the UTC clock reading.
            SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyHHmmss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String currentDate = dateFormat.format(new Date(System.currentTimeMillis()));
            SimpleDateFormat formater = new SimpleDateFormat("ddMMyyHHmmss");
            try {
                date = formater.parse(currentDate);
            } catch (ParseException pe) {
                // Ignore
            }

            SendJobStatusRequestParam requestParam = new SendJobStatusRequestParam();
            requestParam.setdateTime(StringHelper.getApiDateTime(date));

            // saveState(false) marks the state as not yet sent, which is what getAllPendingJobs
            // counts. Integer.parseInt throws if the message code is not numeric.
            JobState state = new JobState()
                    .setdateTimeTimeStapupdate(StringHelper.getApiDateTime(date))
                    .setremitos(job.getremitos())
                    .setJobId(job.getId())
                    .setsaveState(false)
                    .setJobStatus(job.getState())
                    .setLatitude(latitude)
                    .setLongitude(longitude)
                    .setobservacion(messageType != null ? messageType.observacion : null)
                    .setMessageId(messageType != null ? Integer.parseInt(messageType.getCode()) : null)
                    .setdateTime(StringHelper.getApiDateTime(date));
            // Job_id takes the job's local row id (get_id), while JobId takes its server id.
            state.setJob_id(job.get_id());

            // Guardo el cambio como pendiente antes de mandarlo.
            stateId = Database.getJobStateDAO().insertJobState(state);
            // The stored row id is copied back onto the state object.
            state.setJobStateId(stateId);

            // The progress line is refreshed so the new pending state shows at once.
            showProgressJobs();

        }
        return stateId;
    }

    /**
     * Clears the current-job marker when the job being changed is the one stored in
     * KEY_CURRENT_JOB and its new state is not pending. Example: the stored value is "42" and job
     * 42 is completed, so the flag and preference are cleared. Job 42 still pending keeps them.
     */
    private void checkIfShouldRemoveGoToFlag(Job job) {
        // Si estoy marcando otro destino
        if (job != null && job.getState() != null && job.getId() != null) {
            String currentJobId = StorageHelper.getInstance().getPreferences("KEY_CURRENT_JOB");
            if (!StringHelper.isEmpty(currentJobId) && job.getState().compareTo(Job.STATE_PENDING) != 0 && String.valueOf(job.getId()).compareTo(currentJobId) == 0) {
                job.setCurrentJob(false);
                StorageHelper.getInstance().remove("KEY_CURRENT_JOB");
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A modal message that only its OK button closes. Used for rejection notices that arrive by
     * push.
     */
    private void displayMessage(String text) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(text);
        builder1.setCancelable(false);

        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Redraws rows without rebuilding the adapter. Nothing happens before the first list exists.
     */
    public void update() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * unsentJobs counts every pending JobState, and the variable named pending holds the route's
     * fetchNotPendingJobs count. sent is their difference, floored at 0. Example: total 10, count
     * 4, unsent 1 gives sent 3 and 300/10 = 30, shown as "Enviados 3 de 4 / Total 10 (30.00%)".
     */
    public void showProgressJobs() {
        if (mActiveRoute != null && mActiveRoute.getId() > 0) {
            PendingJob pendingJobs = Database.getJobStateDAO().getAllPendingJobs();

            int unsentJobs = 0;
            if (pendingJobs != null && pendingJobs.getJobStates() != null && pendingJobs.getJobStates().size() > 0) {
                unsentJobs = pendingJobs.getJobStates().size();
            }

            int total = 0, pending = 0, sent = 0;
            List<Job> jobs = Database.getJobDao().getJobsByRouteId(mActiveRoute.getId());
            if (jobs != null) {
                total = jobs.size();
            }

            pending = Database.getJobDao().fetchNotPendingJobs(mActiveRoute.getId());
            sent = pending - unsentJobs;

            if (total > 0) {
                double result = 0;

                if (sent < 0) {
                    sent = 0;
                }

                if (sent > 0 ) {
                    // Integer division happens before the value is stored as a double. Example:
                    // sent 3 of total 7 gives 300/7 = 42, shown as 42.00%.
                    result = (sent*100)/total;
                }

                // String.format uses the device locale, so the decimal separator follows it.
                // Html.fromHtml renders the bold tags.
                String status = "Enviados <b>" + sent + " de " + pending + " / Total " + total + " (" + String.format("%.2f", result) +"%)</b> ";

                setStatusIndicator(unsentJobs);
                mProgressBar.setProgress((int)result);
                mTxtStatus.setText(Html.fromHtml(status));
            }
        }
    }

    /**
     * The cloud is red while any state is waiting to be sent and green only at zero.
     */
    private void setStatusIndicator(int pendingJobs) {
        Drawable icon = getResources().getDrawable(R.drawable.ic_cloud_red);
        if (pendingJobs == 0) {
            icon = getResources().getDrawable(R.drawable.ic_cloud_green);
        }
        mImgRefreshStatus.setImageDrawable(icon);
    }

    /* FUNCTION TO SHOW FABS ON CLICK OF MAIN FAB */
    private void showFabs(){
        // Each enabled FAB flips between VISIBLE and INVISIBLE on every menu tap. When no feature
        // is enabled, the menu FAB hides itself instead.
        if (mShouldViewAddJobScan) {
            mFabScan.setVisibility(getNewVisibility(mFabScan.getVisibility()));
        }

        if (mShouldViewEndSection) {
            mFabEndSection.setVisibility(getNewVisibility(mFabEndSection.getVisibility()));
        }

        if (mShouldViewWaypoints) {
            mFabWaypoints.setVisibility(getNewVisibility(mFabWaypoints.getVisibility()));
        }

        if (!mShouldViewWaypoints && !mShouldViewEndSection && !mShouldViewAddJobScan) {
            mFabMenu.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // The detail screen returns the changed job, and it replaces the list entry with the same
        // id. set() does not change the list's size, so it is allowed while iterating with the
        // for-each loop.
        if (requestCode == Constantes.REQUEST_JOB_DETAIL) {
            if (resultCode == RESULT_OK) {
                Job job = returnedIntent.getParcelableExtra("KEY_JOB_CHANGED");
                if (job != null && mJobs != null && mJobs.size() > 0) {
                    for (Job jobToFind : mJobs) {
                        if (jobToFind != null) {
                            if (jobToFind.getId().compareTo(job.getId()) == 0) {
                                mJobs.set(mJobs.indexOf(jobToFind), job);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        } else if (requestCode == Constantes.REQUEST_QR_READER) {
            // A non-empty scanned code is sent to addJob. onActivityResult already runs on the
            // main thread, so runOnUiThread executes the Runnable at once.
            if (resultCode == RESULT_OK) {
                if (returnedIntent != null) {
                    final String qr = returnedIntent.getStringExtra("qrcode");
                    if (!StringHelper.isEmpty(qr)){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addJob(qr);
                            }
                        });
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, returnedIntent);
        }
    }

    /**
     * Collects a free-text comment and sends it with the route id as an express end-of-section
     * alert through buildAlert.
     */
    private void endSection(){
        PopupInputText dialog = new PopupInputText(this);
        dialog.show();
        dialog.callback = new PopupInputText.PopupInputCallBack() {
            @Override
            public void callbackCall(String comment) {
                buildAlert(mRouteStartedId, AlertType.EXPRESS_END_SECTION, comment, true, true);
            }
        };
    }

    /* FUNCTION TO RETURN INVISIBLE IF FAB IS VISIBLE AND VICE VERSA */
    private int getNewVisibility(int currentVisibility) {
        // Only INVISIBLE turns into VISIBLE. VISIBLE and GONE both become INVISIBLE.
        if(currentVisibility==View.INVISIBLE){
            return View.VISIBLE;
        }else{
            return View.INVISIBLE;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fabMenu:
                showFabs();
                break;

            case R.id.fabScan:
                launchQRReader();
                break;

            case R.id.fabWaypoints:
                showWaypointsOnMaps();
                break;

            case R.id.fabEndSection:
                endSection();
                break;

            case R.id.txtNetworkSpeed:
                DeviceHelper.startSpeedTest(this, mTxtNetworkSpeed);
                break;

            // The saved filter keys are removed before the text is cleared. The search watcher's
            // rebuild in showRecycler then finds nothing for refreshFilters to reapply.
            case R.id.imgCloseFilters:
                StorageHelper.getInstance().remove("KEY_LAST_JOB_FILTER");
                StorageHelper.getInstance().remove("KEY_LAST_JOB_SEARCH");
                StorageHelper.getInstance().remove("deliveries_filter");
                mEdtSearch.setText("");
                mRelativeFilters.setVisibility(View.GONE);
                break;

            // A forced sync starts only when stored states are waiting to be sent. Otherwise a
            // toast reports there is nothing pending.
            case R.id.imgRefreshStatus:
                PendingJob pendingJobs = Database.getJobStateDAO().getAllPendingJobs();
                if (pendingJobs == null ||  pendingJobs.getJobStates() == null ||  pendingJobs.getJobStates().size() == 0) {
                    Toast.makeText(getApplicationContext(), "Sin cambios de estado pendientes de envío.", Toast.LENGTH_SHORT).show();
                } else {
                    sendChangeStatus(true);
                }
                break;

            default:
                break;
        }

        super.onClick(view);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-select mode, and only a second press leaves the screen.
        if (mAdapter != null && mAdapter.isSelectionMode) {
            mAdapter.clearSelectionChecks();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // UPDATE_ROUTE is read once per resume and removed before refreshRoute(false) runs, so the
        // same request is never handled twice.
        mUpdateRoute = StorageHelper.getInstance().getPreferences("UPDATE_ROUTE");
        if (!StringHelper.isEmpty(mUpdateRoute)) {
            StorageHelper.getInstance().remove("UPDATE_ROUTE");
            refreshRoute(false);
        }

        // Me fijo si vengo de un estado manual.
        String lastJobFound = StorageHelper.getInstance().getPreferences("KEY_CURRENT_JOB");
        // KEY_CURRENT_JOB holds the job being driven to, and the adapter highlights it. Before the
        // first list exists, nothing is highlighted.
        if (!StringHelper.isEmpty(lastJobFound)) {
            Log.e("ERROR", "Entrega encontrada " + lastJobFound);
            if (mAdapter != null) {
                mAdapter.showCurrentJob(lastJobFound);
            }
        }

        // The automatic-trip check and progress refresh run on every resume. The check itself runs
        // only once per process.
        Application.getInstance().setCurrentActivity(this);
        checkStatusToStartAutomaticTrip();
        showProgressJobs();
        hideProgress();
    }

    @Override
    public void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED limits these receivers to broadcasts from the app itself. Each
        // registration here is matched by an unregister in onStop.
        ContextCompat.registerReceiver(this, mAutoFinalizeTravelBroadcast,
                new IntentFilter("distribucion.end.margin.minutes"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mPushReceiver,
                new IntentFilter("PUSH"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, mGoToBroadcastReceiver,
                new IntentFilter("ACTION_JOB"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Unregistering in onStop keeps the receivers from firing while the screen is not visible.
        unregisterReceiver(mAutoFinalizeTravelBroadcast);
        unregisterReceiver(mPushReceiver);
        unregisterReceiver(mGoToBroadcastReceiver);
        super.onStop();
    }

    /**
     * Handles two push actions: STATUS_CONTROL redraws rows, and REJECT_NOTIFICATION also shows
     * the KEY_ROUTE text as a modal. Any exception, including one from a missing PUSH_ACTION
     * extra, is swallowed, so a malformed push does nothing.
     */
    public BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                String action = intent.getStringExtra("PUSH_ACTION");
                final String message = intent.getStringExtra("KEY_ROUTE");

                if (mAdapter != null) {
                    // Actualizo estados forzado.
                    if (action.equals("STATUS_CONTROL")) {
                        mAdapter.notifyDataSetChanged();
                    }

                    // Envio alerta en ruta.
                    if (action.equals("REJECT_NOTIFICATION")) {
                        mAdapter.notifyDataSetChanged();
                        if (!StringHelper.isEmpty(message)) {
                            // The extra is removed after display, so the same intent object does
                            // not show the message again.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    displayMessage(message);
                                    intent.removeExtra("KEY_ROUTE");
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Ignored - por mensajes que no llegan bien.
            }
        }
    };

    /**
     * Moves the current-job highlight to the id in the broadcast. It does nothing when the id is
     * empty or no adapter exists yet.
     */
    public BroadcastReceiver mGoToBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String lastJobFound = intent.getStringExtra("KEY_CURRENT_JOB");
            if (!StringHelper.isEmpty(lastJobFound) && mAdapter != null) {
                mAdapter.showCurrentJob(lastJobFound);
            }
        }
    };
}
