/*
 * Shows the signed-in employee's routes as a list and acts on the extras the activity was launched
 * with. onCreate reads push and route extras, schedules background alarms and services, and runs
 * checkIfPushActionIsNeeded, which can start or close a route or open the job screen. onResume
 * then refreshes the last-location header, loads routes and, after a delay, reveals optional menu
 * items. Routes come from the local database, either directly when offline with a usable cache or
 * after RouteController fetches them. Chat broadcasts received while the activity exists are
 * relayed as push requests, and QR results from the camera create routes by order code.
 */
package com.dravavel.fleettrack.activities;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.adapter.RouteAdapter;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.GetETARequestParam;
import com.dravavel.fleettrack.api.request.ScanNewRouteRequestParam;
import com.dravavel.fleettrack.api.request.SendPushFromXmppMessageRequest;
import com.dravavel.fleettrack.api.response.GetETAResponse;
import com.dravavel.fleettrack.api.response.RouteResponse;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.IntentHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.controller.AppController;
import com.dravavel.fleettrack.model.controller.RouteController;
import com.dravavel.fleettrack.model.controller.TravelController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.JobLocation;
import com.dravavel.fleettrack.model.entity.Route;
import com.dravavel.fleettrack.model.entity.UserOpenFireApp;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.services.CheckUpdateRouteService;
import com.dravavel.fleettrack.services.TrackerService;
import com.dravavel.fleettrack.utils.Constantes;
import com.dravavel.fleettrack.utils.LoggerWriter;
import com.dravavel.openchat.model.entity.Message;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity {
    private RecyclerView mRecyclerRoutes;
    private RelativeLayout mRelativeNoRoutes;
    /**
     * Last route list given to the adapter; set by showRecycler and, when offline, filled from the
     * database in loadRoutes.
     */
    private List<Route> mRoutesCache;
    private TextView mTxtHeaderLastLocation;
    private RouteAdapter mAdapter;
    /**
     * Route id as text from the KEY_START_ROUTE extra, parsed with Long.parseLong in
     * checkIfPushActionIsNeeded; null or empty means no automatic start.
     */
    private String mAutomaticStartRoute;
    /**
     * Route id as text from the KEY_END_ROUTE extra; compared as a string with the STARTED_ROUTE
     * preference before a route is finalized.
     */
    private String mAutomaticEndRoute;
    private SwipeRefreshLayout mRefresh;
    /**
     * Push action and message from the launching intent, kept in fields because the delayed
     * broadcast in checkIfPushActionIsNeeded reads them after the extras are removed from the
     * intent.
     */
    private String mAction;
    private String mMessage;
    /**
     * Options menu captured in onCreateOptionsMenu and used by the delayed runnable in
     * checkIfShouldShowActions; null until the menu has been created.
     */
    private Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered until onDestroy, so the chat screens in front of this one still get pushed.
        registerReceiver(mChatNotificationReceiver, new IntentFilter("KEY_CHAT"));

        mRecyclerRoutes = findViewById(R.id.recyclerRoutes);
        mRelativeNoRoutes = findViewById(R.id.relativeNoRoutes);
        mTxtHeaderLastLocation = findViewById(R.id.txtHeaderLastLocation);
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull reloads routes without the progress dialog; the spinner is cleared as
                // soon as loadRoutes returns, before any network reply arrives, and the list
                // changes later through showRecycler.
                loadRoutes(false);
                mRefresh.setRefreshing(false);
            }
        });

        // Returns before any push, route or service setup when shouldLogin reports true. The chat
        // receiver is registered above this return so the unregister in onDestroy always has a
        // matching registration, since unregisterReceiver throws IllegalArgumentException for a
        // receiver that was never registered.
        if (shouldLogin())
            return;

        LoggerWriter.WriteLog("Iniciando APP");

        setupNavigationDrawer();

        // Each of these extras may be null, which checkIfPushActionIsNeeded treats as nothing to
        // do for that step.
        mAutomaticStartRoute = getIntent().getStringExtra("KEY_START_ROUTE");
        mAutomaticEndRoute = getIntent().getStringExtra("KEY_END_ROUTE");
        mUpdateRoute = getIntent().getStringExtra("KEY_UPDATE_ROUTE");
        mAction = getIntent().getStringExtra("PUSH_ACTION");
        mMessage = getIntent().getStringExtra("PUSH_MESSAGE");

        // Must run after the extras are read into fields, since it acts only on those fields.
        checkIfPushActionIsNeeded();

        // Enviamos el token de push si hace falta
        UserController.getInstance().sendTokenIfNeeded(FirebaseInstanceId.getInstance().getToken());

        // Si no se actualizan los mensajes, actualizo
        AppController.getInstance().checkIfUpdateMessagesIfNeeded(UserController.getInstance().getEmployee());

        ResourcesHelper.setupChecTrackerService(getApplicationContext());
        ResourcesHelper.setupAlarmUpdateParamsService(getApplicationContext());
        ResourcesHelper.setupAlarmSendImagesService(getApplicationContext());

        // The route-update service is scheduled only when it is not already running, unlike the
        // alarms above, which are set up on every launch.
        if (!Application.getInstance().isMyServiceRunning(CheckUpdateRouteService.class))
            ResourcesHelper.setupCheckUpdateRouteService(getApplicationContext());

        String token = FirebaseInstanceId.getInstance().getToken();

        createDirectories();

        // The token is only logged, and only when non-empty; sending it is handled by
        // sendTokenIfNeeded above.
        if (!StringHelper.isEmpty(token))
            Log.e("ERROR", "Push token obtained");

        ResourcesHelper.setupCleanLogsAlarmService(getApplicationContext());
    }

    /**
     * Creates a README.txt entry under Downloads/folderName/ through MediaStore, which makes the
     * folder appear; skipped when that file is already found at the path. For DravavelPictures the
     * relative path is Download/DravavelPictures/. Any exception, such as from the insert, is
     * swallowed, so a failure leaves the folder absent without notice.
     */
    private void createFolder(String folderName) {
        try {
            ContentResolver resolver = Application.getInstance().getContentResolver();
            ContentValues contentValues = new ContentValues();

            String relPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
            String subDir = folderName + File.separator;
            String file = "README.txt";

            File f = new File(relPath + subDir + file);
            if (!f.exists()) {
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + folderName + File.separator);

                resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Three folders are requested in turn; createFolder catches its own exceptions, so one failing
     * does not stop the next.
     */
    private void createDirectories() {
        try {
            createFolder("DravavelPictures");
            createFolder("DravavelPicturesSent");
            createFolder("DravavelPicturesError");
        } catch (Exception ex) {

        }
    }

    /**
     * Handles launch extras in a fixed order: a REJECT_NOTIFICATION push, then an automatic route
     * start, an automatic route end and a route refresh. Each step has its own try block, so a bad
     * value in one, such as a non-numeric id making Long.parseLong throw, skips only that step.
     */
    private void checkIfPushActionIsNeeded() {
        if (!StringHelper.isEmpty(mMessage) && "REJECT_NOTIFICATION".equals(mAction)) {
            try {
                IntentHelper.goToJobActivity(this);

                // Extras are removed so they are no longer on the intent once consumed; the
                // delayed runnable below uses the copies in mAction and mMessage instead.
                getIntent().removeExtra("PUSH_ACTION");
                getIntent().removeExtra("PUSH_MESSAGE");

                // The PUSH broadcast is sent 2000 ms after the job screen is launched, carrying
                // the pushed message as KEY_ROUTE.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intentAction = new Intent("PUSH");
                        intentAction.putExtra("PUSH_ACTION", mAction);
                        intentAction.putExtra("KEY_ROUTE", mMessage);
                        sendBroadcast(intentAction);
                    }
                }, 2000);

            } catch (Exception e) {

            }
        }

        if (!StringHelper.isEmpty(mAutomaticStartRoute))
            try {
                // For a KEY_START_ROUTE of "42", route 42 is looked up in the database and started
                // only if it is found.
                Route route = Database.getRouteDao().getRouteById(Long.parseLong(mAutomaticStartRoute));

                if (route != null)
                    startRoute(route);

            } catch (Exception e) {

            }

        if (!StringHelper.isEmpty(mAutomaticEndRoute))
            try {
                // The route is fetched to check that the id exists. finalizeRoute takes no route
                // and closes the started one, so it runs only when that is the route named.
                Route route = Database.getRouteDao().getRouteById(Long.parseLong(mAutomaticEndRoute));

                // The extra's text is compared with the STARTED_ROUTE preference, so "42" closes
                // the trip only if route 42 is the one stored as started.
                if (route != null && mAutomaticEndRoute.equals(StorageHelper.getInstance().getPreferences("STARTED_ROUTE")))
                    finalizeRoute();

            } catch (Exception ignored) {

            }

        if (!StringHelper.isEmpty(mUpdateRoute))
            try {
                // mUpdateRoute is not parsed; any non-empty value triggers a refresh without a
                // progress dialog.
                refreshRoute(false);

            } catch (Exception e) {

            }
    }

    /**
     * Fills the header from KEY_LAST_LOCATION, prefixed with the last_location_title string, or
     * hides it when nothing is stored. The text branch does not set visibility, so a header hidden
     * on an earlier resume stays hidden even after a location is saved.
     */
    private void initialize() {
        String lastLocation = StorageHelper.getInstance().getPreferences("KEY_LAST_LOCATION");

        if (!StringHelper.isEmpty(lastLocation))
            mTxtHeaderLastLocation.setText(getString(R.string.last_location_title) + lastLocation);
        else
            mTxtHeaderLastLocation.setVisibility(View.GONE);
    }

    /**
     * Does nothing without an employee whose id is positive. Offline, cached routes for the
     * employee and company are shown, unless the cache is null or empty or express mode is on, in
     * which case getRoutes is still called; online, getRoutes always runs.
     */
    private void loadRoutes(boolean showProgress) {
        Empleado employee = UserController.getInstance().getEmployee();

        if (employee == null || employee.getId() <= 0)
            return;

        if (!DeviceHelper.isInternetAvailable(this)) {
            mRoutesCache = Database.getRouteDao().getRoutesByEmployeeAndCompany(employee.getId(), employee.getEmpresa().getId());

            if (mRoutesCache == null || mRoutesCache.size() <= 0 || StorageHelper.getInstance().getBoolPreferences("KEY_EXPRESS_MODE")) {
                getRoutes(showProgress);
            } else
                showRecycler(mRoutesCache);
        } else
            getRoutes(showProgress);
    }

    private void testETA() {
        GetETARequestParam param = new GetETARequestParam();
        JobLocation jobLocation = new JobLocation();
        Location actualUserLocation = new Location("");

        jobLocation.setLatitude(-34.6129401);
        jobLocation.setLongitude(-58.4017891);
        actualUserLocation.setLatitude(-34.6038278);
        actualUserLocation.setLongitude(-58.3803110);

        param.setJobLocation(jobLocation);
        param.setActualLocation(actualUserLocation);

        TravelController.getInstance().onGetETA(param, new LTResponse<GetETAResponse>() {
            @Override
            public void onSuccess(GetETAResponse response, int code) {
                if (response != null && response.getRows() != null && response.getRows().size() > 0) {
                    int seconds = 0;

                    if (response.getRows().get(0).getElements() != null && response.getRows().get(0).getElements().size() > 0) {
                        if (response.getRows().get(0).getElements().get(0).getDuration_in_traffic() != null)
                            seconds = response.getRows().get(0).getElements().get(0).getDuration_in_traffic().getValue();

                        else if (response.getRows().get(0).getElements().get(0).getDuration() != null)
                            seconds = response.getRows().get(0).getElements().get(0).getDuration().getValue();

                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.SECOND, seconds);
                        Date eta = calendar.getTime();
                        DateFormat format = new SimpleDateFormat("HH:mm");
                        String sETA = format.format(eta);
                    }
                }
            }

            @Override
            public void onFailure(IOException e, int code) {

            }
        });
    }

    /**
     * Fetches routes through RouteController for the current employee. On success the list shown
     * is read from the database as every active route of the employee's company, not from the
     * response object, and an empty result shows the no-routes panel. On failure a retry dialog
     * calls getRoutes(true). Both callbacks switch to the UI thread and hide the progress before
     * checking isDestroyed, so the dialog is dismissed even if the activity is gone.
     */
    private void getRoutes(final boolean showProgress) {
        if (showProgress)
            showProgress();

        RouteController.getInstance().onGetRoutes(UserController.getInstance().getEmployee(), new LTResponse<RouteResponse>() {
            @Override
            public void onSuccess(RouteResponse response, int code) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();

                        if (isDestroyed())
                            return;

                        List<Route> routes = Database.getRouteDao().getAllActiveRoutesByCompany(UserController.getInstance().getEmployee().getEmpresa().getId());

                        if (routes == null || routes.size() == 0) {
                            showNoRoutes();
                            return;
                        }

                        showRecycler(routes);
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();

                        if (isDestroyed())
                            return;

                        DialogHelper.reintentar(MainActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getRoutes(true);
                            }
                        });
                    }
                });
            }
        });
    }

    private void showNoRoutes() {
        mRelativeNoRoutes.setVisibility(View.VISIBLE);
        mRecyclerRoutes.setVisibility(View.GONE);
    }

    /**
     * Builds a new single-column vertical layout manager and a new adapter on every call, so the
     * list is replaced rather than updated in place, and the tap callback is attached to that new
     * adapter.
     */
    private void showRecycler(List<Route> routes) {
        mRoutesCache = routes;

        mRelativeNoRoutes.setVisibility(View.GONE);
        mRecyclerRoutes.setVisibility(View.VISIBLE);

        mRecyclerRoutes.setHasFixedSize(true);

        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerRoutes.setLayoutManager(mLayoutManager);

        mAdapter = new RouteAdapter(mRoutesCache, MainActivity.this);
        mRecyclerRoutes.setAdapter(mAdapter);

        // Taps on a null route or an id of zero or less are ignored. With a route stored as
        // STARTED_ROUTE, any tap opens the job screen, checking location permissions first only
        // when the tapped route still has jobs in the database and TrackerService is not running.
        // With no started route, the tapped route is started.
        mAdapter.mCallBack = new RouteAdapter.IRouteCallBack() {
            @Override
            public void callbackCall(Route route, View v) {
                if (route == null || route.getId() <= 0)
                    return;

                if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("STARTED_ROUTE")))
                {
                    List<Job> jobsWithoutFinish = Database.getJobDao().getJobsByRouteId(route.getId());

                    if (jobsWithoutFinish != null && jobsWithoutFinish.size() > 0 && !Application.getInstance().isMyServiceRunning(TrackerService.class))
                        checkLocationPermissions();

                    IntentHelper.goToJobActivity(MainActivity.this);
                } else
                    startRoute(route);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Kept so checkIfShouldShowActions can make items visible after the menu exists.
        mMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Each case only launches a screen or the camera; super is then called for every item, and
        // true is returned regardless of its result.
        switch (id) {
            case R.id.action_add_route:
                IntentHelper.goToCreateActivity(this);
                break;

            case R.id.action_notifications:
                IntentHelper.goToNotification(this);
                break;

            case R.id.action_create_route_qr:
                startCamera(this);
                break;
        }

        super.onOptionsItemSelected(item);

        return true;
    }

    /**
     * Asks the server through UserController to push a chat message to its recipient: the sender
     * is mEmployee, the recipient is matched by the username in message.to and the text is
     * message.msg. On failure the retry dialog resends the same message. Here isDestroyed is
     * checked before hideProgress, the reverse of getRoutes.
     */
    private void buildChatNotificationRequest(final Message message) {
        showProgress();

        SendPushFromXmppMessageRequest request = new SendPushFromXmppMessageRequest();
        request.setEmpleadoEmisor(mEmployee);

        UserOpenFireApp userApp = new UserOpenFireApp();
        userApp.setUsername(message.to);

        request.setDestinatario(userApp);
        request.setMensaje(message.msg);

        UserController.getInstance().onChatNotification(request, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int code) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed())
                            return;

                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed())
                            return;

                        hideProgress();
                        DialogHelper.reintentar(MainActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buildChatNotificationRequest(message);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Receives KEY_CHAT broadcasts carrying a Message parcelable under the same key; intents
     * without one are ignored.
     */
    private BroadcastReceiver mChatNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = intent.getParcelableExtra("KEY_CHAT");

            if (message != null) {
                // Send callback for @message
                buildChatNotificationRequest(message);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so the auto-finalize broadcast reaches this
        // activity only while it is visible.
        registerReceiver(mAutoFinalizeTravelBroadcast, new IntentFilter("distribucion.end.margin.minutes"));
    }

    /**
     * Asks the server to create a route from a scanned order code, sending the employee id and the
     * employee's vehicle id; a current employee with a vehicle is required, or building the
     * parameters throws. The server's message is shown as a toast on success, and on failure a
     * retry dialog scans the same code again.
     */
    private void scanNewRoute(final String orderCode) {
        ScanNewRouteRequestParam param = new ScanNewRouteRequestParam(orderCode, UserController.getInstance().getEmployee().getId(), UserController.getInstance().getEmployee().getVehiculo().getId());

        RouteController.getInstance().onScanNewRoute(param, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(final GenericResponse response, int code) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(getApplicationContext(), response.getMensaje(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(MainActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                scanNewRoute(orderCode);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful QR reader results with data are handled. onActivityResult already runs
        // on the main thread, so runOnUiThread runs the scan immediately.
        if (requestCode == Constantes.REQUEST_QR_READER && resultCode == RESULT_OK && intent != null) {
            final String qrCode = intent.getStringExtra("qrcode");

            if (!StringHelper.isEmpty(qrCode))
                runOnUiThread(new Runnable() {
                    public void run() {
                        scanNewRoute(qrCode);
                    }
                });
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onStop() {
        unregisterReceiver(mAutoFinalizeTravelBroadcast);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mChatNotificationReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so returning from another screen reloads the header, the route
        // list with a progress dialog and the optional menu items.
        initialize();
        loadRoutes(true);
        checkIfShouldShowActions();
        super.onResume();
    }

    /**
     * Waits 3000 ms, then shows the add-route item when crear.ruta is true and the QR item when
     * crea.ruta.por.scan.pedido is true; items are only ever shown here, never hidden. The try
     * covers posting the runnable, not its later run, which needs mMenu to be set by then.
     */
    private void checkIfShouldShowActions() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (StorageHelper.getInstance().getBoolPreferences("crear.ruta"))
                        mMenu.findItem(R.id.action_add_route).setVisible(true);

                    if (StorageHelper.getInstance().getBoolPreferences("crea.ruta.por.scan.pedido"))
                        mMenu.findItem(R.id.action_create_route_qr).setVisible(true);
                }
            }, 3000);

        } catch (Exception ignored) {

        }
    }
}
