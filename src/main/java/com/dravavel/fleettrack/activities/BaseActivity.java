/*
 * Base screen for the app's activities, bundling the route lifecycle (start, refresh, cancel,
 * finalize), the saving of delivered or rejected shipments, photo capture and upload, progress
 * dialogs and drawer navigation. The main shared state is in StorageHelper preferences. startRoute
 * writes the "STARTED_ROUTE" id, finalizeRoute moves it to "FINALIZED_ROUTE", and the refresh,
 * menu and finalize checks read it. Route pushes arrive through broadcast receivers that onStart
 * registers and onStop unregisters; stored "UPDATE_ROUTE" and "CANCEL_ROUTE" requests are consumed
 * in onResume. Camera and scan results come back through onActivityResult, which saves a file and
 * passes it to sendImage, so mPhotoId must be set before a capture starts.
 */
package com.dravavel.fleettrack.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.CloseSessionRequestParam;
import com.dravavel.fleettrack.api.request.FinalizeRouteRequestParam;
import com.dravavel.fleettrack.api.request.RouteRequestParam;
import com.dravavel.fleettrack.api.request.SendImageRequestParam;
import com.dravavel.fleettrack.api.response.GetParametersResponse;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.BusinessHelper;
import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.IntentHelper;
import com.dravavel.fleettrack.helper.PermissionsHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.AlertType;
import com.dravavel.fleettrack.model.controller.AppController;
import com.dravavel.fleettrack.model.controller.RouteController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.model.entity.Empleado;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.Parameter;
import com.dravavel.fleettrack.model.entity.PendingJob;
import com.dravavel.fleettrack.model.entity.Route;
import com.dravavel.fleettrack.model.entity.ShipmentDetail;
import com.dravavel.fleettrack.model.entity.ShipmentImage;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.model.entity.TipoAlerta;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.receivers.NetworkChangeReceiver;
import com.dravavel.fleettrack.services.TrackerService;
import com.dravavel.fleettrack.tasks.CancelRouteTask;
import com.dravavel.fleettrack.tasks.SendJobUpdateTask;
import com.dravavel.fleettrack.tasks.UpdateRouteTask;
import com.dravavel.fleettrack.utils.Constantes;
import com.dravavel.fleettrack.utils.FontsOverride;
import com.dravavel.fleettrack.utils.LoggerWriter;
import com.scanlibrary.ScanActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Subclasses get the drawer item handler and the avatar click handler from here. Most helpers read
 * mUser and mEmployee, which onCreate loads, so subclasses must call super.onCreate before using
 * them.
 */
public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Request code for the document scan screen opened by startScan; onActivityResult matches it
     * to take the "scannedResult" Uri whatever the result code.
     */
    private static final int REQUEST_CODE = 99;
    /**
     * Request code for the system camera opened by launchCamera; onActivityResult handles it
     * together with Constantes.REQUEST_SIGNATURE, and only when the result is RESULT_OK.
     */
    public static final int CAMERA_REQUEST = 1888;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Header label that first shows the version text; setupNavigationDrawer replaces it with a
     * welcome line when the user has a name.
     */
    private TextView mTxtVersion;
    private ImageView mImgAvatar;

    /**
     * Both are read once in onCreate, so they do not reflect later changes in UserController;
     * closeSession, buildRouteRequest and loadStoragedParams read the employee again from
     * UserController instead.
     */
    public User mUser;
    public Empleado mEmployee;
    public PermissionsHelper mPermissions;
    /**
     * Listens for connectivity changes only between onStart and onStop, where it is registered and
     * unregistered.
     */
    public NetworkChangeReceiver mNetworkStateReceiver = new NetworkChangeReceiver();
    /**
     * Title and description for the empty MediaStore row that launchCamera creates before the
     * camera writes the photo into it.
     */
    private ContentValues mContentValues;
    /**
     * One calendar shared by the date and time pickers. The picked date and the picked time both
     * go into it, and each picker opens with the last values chosen on this screen.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Built in two steps: saveEtaDate sets it to "dd/MM/yyyy", and confirming the time appends "
     * HH:mm:00", giving "dd/MM/yyyy HH:mm:00" before it is passed to setEtaTime.
     */
    public String mEtaManual;
    public String mJobId;
    /**
     * Shipment id for the next photo. It is part of the camera file name and is parsed as a long
     * when the image is uploaded, so it must be numeric whenever the device is online.
     */
    public String mPhotoId;
    public String mPhotoTag;

    /**
     * Reacts only when the "KEY_MAX_DRIVE_EVENT" extra carries that same text. The margin comes
     * from the "distribucion.end.margin.minutes" preference that storageParameters saves, or
     * Constantes.MAX_DEFAULT_DRIVING when that is empty. A stored "30" gives the message text
     * followed by "30". A non-numeric stored value throws in Integer.valueOf, because it is not
     * caught.
     */
    public BroadcastReceiver mAutoFinalizeTravelBroadcast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getStringExtra("KEY_MAX_DRIVE_EVENT");

            if (!StringHelper.isEmpty(action) && action.compareTo("KEY_MAX_DRIVE_EVENT") == 0) {
                int margin = !StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("distribucion.end.margin.minutes")) ?
                        Integer.valueOf(StorageHelper.getInstance().getPreferences("distribucion.end.margin.minutes")) : Constantes.MAX_DEFAULT_DRIVING;

                final String message = getApplicationContext().getString(R.string.travel_auto_finalized).concat(String.valueOf(margin));

                // The dialog has to be shown on the UI thread. The extra is removed afterwards so
                // that the same intent object does not show the message again.
                runOnUiThread(new Runnable() {
                    public void run() {
                        DialogHelper.showOkMessage(BaseActivity.this, message);
                        intent.removeExtra("KEY_MAX_DRIVE_EVENT");
                    }
                });
            }
        }
    };

    //Recibe acciones push sobre la ruta (actualizar, finalizar, iniciar)
    public BroadcastReceiver mRouteActionReceiver = new BroadcastReceiver() {

        // The "PUSH_ACTION" extra must be present, because equals is called on it directly. Each
        // of the three actions also needs a non-empty "KEY_ROUTE".
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getStringExtra("PUSH_ACTION");
            String idRoute = intent.getStringExtra("KEY_ROUTE");

            // Storing the pushed id in mUpdateRoute makes refreshRoute work on that route instead
            // of falling back to STARTED_ROUTE.
            if (action.equals("UPDATE_ROUTE") && !StringHelper.isEmpty(idRoute)) {
                mUpdateRoute = idRoute;
                refreshRoute(false);
            }

            // The route lookup checks that the pushed id exists. finalizeRoute closes the route
            // stored under STARTED_ROUTE, so it runs only when that is the pushed one. A
            // non-numeric id or any other exception is silently ignored.
            if (action.equals("END_ROUTE") && !StringHelper.isEmpty(idRoute)) {
                try {
                    Route r = Database.getRouteDao().getRouteById(Long.valueOf(idRoute));
                    if (r != null && idRoute.equals(StorageHelper.getInstance().getPreferences("STARTED_ROUTE"))) {
                        finalizeRoute();
                    }
                } catch (Exception e) {

                }
            }

            // Unlike END_ROUTE, any stored route with the pushed id is started, whether or not
            // another route is already under STARTED_ROUTE. A parse error or lookup error is
            // ignored.
            if (action.equals("START_ROUTE") && !StringHelper.isEmpty(idRoute)) {
                try {
                    Route r = Database.getRouteDao().getRouteById(Long.valueOf(idRoute));
                    if (r != null) {
                        startRoute(r);
                    }
                } catch (Exception e) {

                }
            }

            // The extras are cleared after handling so that a reused intent does not repeat the
            // action.
            intent.removeExtra("PUSH_ACTION");
            intent.removeExtra("KEY_ROUTE");
            intent.removeExtra("UPDATE_ROUTE");
        }
    };

    /**
     * Cancels the pushed route through CancelRouteTask. Long.parseLong is not caught, so the id
     * must be numeric. The extras are removed only when a cancel was actually triggered.
     */
    public BroadcastReceiver mCancelRouteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getStringExtra("PUSH_ACTION");
            String idRoute = intent.getStringExtra("KEY_ROUTE");

            if (action.equals("CANCEL_ROUTE") && !StringHelper.isEmpty(idRoute)) {
                cancelRoute(Long.parseLong(idRoute));
                intent.removeExtra("PUSH_ACTION");
                intent.removeExtra("KEY_ROUTE");
            }

        }
    };

    public String mCancelRoute;
    /**
     * Route id that refreshRoute and refreshRouteFromServer work on. It is set by a push, by
     * onResume from the stored "UPDATE_ROUTE", or it falls back to "STARTED_ROUTE" when empty.
     */
    public String mUpdateRoute;

    /**
     * Loads the logged user and employee before anything else, so subclasses that read mUser or
     * mPermissions must call this first. Fonts are replaced last for the whole process.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUser = UserController.getInstance().getUser();
        mEmployee = UserController.getInstance().getEmployee();
        mPermissions = new PermissionsHelper(this);
        // A screen recreated while the camera was open still reads the photo from its Uri.
        if (savedInstanceState != null)
            mImageUri = savedInstanceState.getParcelable("KEY_IMAGE_URI");

        changeTypeFace();
    }

    /**
     * Points all four default typeface families at the same asset font, so any text that uses a
     * default family renders with it.
     */
    private void changeTypeFace() {
        FontsOverride.setDefaultFont(this, "DEFAULT", "MyriadPro-Regular.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "MyriadPro-Regular.ttf");
        FontsOverride.setDefaultFont(this, "SERIF", "MyriadPro-Regular.ttf");
        FontsOverride.setDefaultFont(this, "SANS_SERIF", "MyriadPro-Regular.ttf");
    }

    /**
     * Without the camera permission it only asks for it on callerScreen with
     * MY_CAMERA_PERMISSION_CODE and returns. It does not launch the reader itself, so the caller
     * has to call again after the permission is granted.
     */
    public void startCamera(Activity callerScreen) {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(callerScreen, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
        } else {
            launchQRReader();
        }
    }

    /**
     * For this request code onActivityResult here finds no file, so its sendImage call does
     * nothing. Handling of the scanned code has to come from a subclass override.
     */
    public void launchQRReader(){
        Intent i = new Intent(getApplicationContext(), ScannerActivity.class);
        startActivityForResult(i, Constantes.REQUEST_QR_READER);
    }

    /**
     * finishAffinity closes the other activities of this task on API 16 and above. System.exit
     * then ends the process, so no callbacks after this point can be relied on.
     */
    public void exitApp(){
        finish();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            finishAffinity();
        }
        System.exit(0);
    }

    /**
     * getSupportActionBar must not be null, so the theme must provide an action bar or
     * setSupportActionBar must have run before this call.
     */
    public void setupActionBarWithBackButton() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The layout must contain toolbar, drawer_layout and nav_view, and the header must contain
     * txtVersion and imgNavigationAvatar. mUser must be non-null. The avatar becomes visible and
     * clickable only when avatarUrl is non-empty; onClick then opens settings.
     */
    public void setupNavigationDrawer() {
        // Add the hamburger icon and setup navigation drawer
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);
        mTxtVersion = (TextView) headerView.findViewById(R.id.txtVersion);
        // A fixed version string follows the title; it is replaced by the welcome text below when
        // userName is non-empty.
        mTxtVersion.setText(getString(R.string.version_title)+ "2.3.6.l.69.121121");

        mImgAvatar = (ImageView) headerView.findViewById(R.id.imgNavigationAvatar);
        if (!StringHelper.isEmpty(mUser.avatarUrl)) {
            mImgAvatar.setVisibility(View.VISIBLE);
            mImgAvatar.setOnClickListener(this);
        }

        if (!StringHelper.isEmpty(mUser.userName)) {
            mTxtVersion.setText(getString(R.string.bienvenido) + mUser.userName);
        }
    }

    /**
     * Alterna entre mostrar y ocultar el texto del campo de password
     */
    public void showHidePassword(ImageView button, EditText editText) {
        //Si se esta mostrando lo oculto
        if (editText.getTransformationMethod() == null){
            // A null transformation method means the text is visible, so this branch masks it and
            // sets the "show" icon, and the else branch unmasks it and sets the "hide" icon. On
            // API levels below 16 the icon goes to the button background instead of its image.
            editText.setTransformationMethod(new PasswordTransformationMethod());
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_show_text));
            } else {
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_show_text));
            }
        } else { // Sino lo muestro
            editText.setTransformationMethod(null);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_hide_text));
            } else {
                button.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_hide_text));
            }
        }
    }

    /**
     * Muestra un popup de cargando
     */
    private ProgressDialog mProgress;
    /**
     * Each call builds a new non-cancelable dialog in MyTheme and stores it in mProgress, the
     * single slot that hideProgress and onPause dismiss. Calls should be paired with hideProgress,
     * because a second show replaces the reference to the first dialog. Errors are only logged.
     */
    public void showProgress() {
        try {
            mProgress = new ProgressDialog(BaseActivity.this, R.style.MyTheme);
            if(mProgress != null) {
                if (!mProgress.isShowing()) {
                    mProgress.setCancelable(false);
                    mProgress.show();
                }
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    /**
     * Muestra un popup de cargando
     */
    public void showProgress(String message) {
        // Same as showProgress but with a message, and it shows the new dialog without checking
        // whether it is already showing.
        try {
            mProgress = new ProgressDialog(BaseActivity.this, R.style.MyTheme);
            if(mProgress != null) {
                mProgress.setMessage(message);
                mProgress.setCancelable(false);
                mProgress.show();
            }
        } catch (Exception e) {
            Log.e("ERROR", "SHOW PROGRESS ERROR " + e.getMessage());
        }
    }

    /**
     * Builds a dialog in the DialogCustom style but does not show it; the caller shows it. It is
     * also stored in mProgress, so hideProgress and onPause dismiss it too. The return value is
     * whatever mProgress holds if building fails.
     */
    public ProgressDialog getProgress(String message) {
        try {
            mProgress = new ProgressDialog(BaseActivity.this, R.style.DialogCustom);
            mProgress.setMessage(message);
            mProgress.setCancelable(false);
            mProgress.setMax(100);
            mProgress.incrementProgressBy(2);

        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
        return mProgress;
    }

    /**
     * Esconte el popup de cargando
     */
    public void hideProgress() {
        // Dismisses only a dialog that is currently showing; with no dialog, or one already
        // closed, it does nothing.
        try {
            if (mProgress != null) {
                if (mProgress.isShowing()) {
                    mProgress.hide();
                    mProgress.dismiss();
                }
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    /**
     * Verifica si debe mostrar la pantalla de login, o el paso a seguir es el main
     */
    public boolean shouldLogin() {
        // Login is needed when the session is missing, when the user or employee is absent, when
        // the user id is 0, when there is no vehicle or its id is 0, or when
        // "KEY_SAVE_LAST_VERSION" was never saved. mUser.id must parse as an integer. On true it
        // has already opened login and finished this screen, so callers should stop.
        boolean login = false;
        if (!UserController.getInstance().isUserLogged() || mUser == null || mEmployee == null || Integer.valueOf(mUser.id) == 0 || mEmployee.getVehiculo() == null || mEmployee.getVehiculo().getId() == 0) {
            login = true;
        } else {
            String lastSavedAppVerionName = StorageHelper.getInstance().getPreferences("KEY_SAVE_LAST_VERSION");
            if (StringHelper.isEmpty(lastSavedAppVerionName)) {
                login = true;
            }
        }

        if (login) {
            IntentHelper.goToLoginAndFinish(BaseActivity.this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sale de la aplicacion
     */
    public void exitConfirm() {
        // Two-press exit. The first call has no toast yet, so getView throws, the catch creates
        // the toast, and it is shown. A call while that toast is still on screen exits the app. A
        // call after it has faded just shows it again.
        try {
            if (mCloseMessage.getView().isShown()) {
                BaseActivity.this.exitApp();
            }
        } catch (Exception e) {
            mCloseMessage = Toast.makeText(this, getString(R.string.close_app), Toast.LENGTH_SHORT);
        }

        mCloseMessage.show();
    }

    /**
     * Created lazily by exitConfirm and reused for later presses.
     */
    private Toast mCloseMessage;

    /**
     * The drawer is closed first. The intent to the chat screen is shared by the chat and support
     * items, and both need the employee's OpenFire user. The deliveries map needs a STARTED_ROUTE
     * whose stored route has at least one job; otherwise a toast is shown. It always returns true,
     * so the item counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        Intent intent = new Intent(this, com.dravavel.openchat.activities.MainActivity.class);
        switch (id) {
            case R.id.nav_chat:
                intent.putExtra("userOpenFire", mEmployee.getUserOpenFire().getUsername());
                intent.putExtra("userAdminOpenFire", mEmployee.getUserOpenFire().getAdmin_username());
                startActivity(intent);

                break;
            case R.id.nav_deliveries_map:
                if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("STARTED_ROUTE"))) {
                    // The stored id must be numeric. The jobs are read separately and attached to
                    // the route so that the parcel sent to the map carries them.
                    Route route = Database.getRouteDao().getRouteById(Long.valueOf(StorageHelper.getInstance().getPreferences("STARTED_ROUTE")));

                    if (route != null) {
                        List<Job> jobs = Database.getJobDao().getJobsByRouteId(route.id);
                        route.setJobs(jobs);
                    }

                    if (route != null && route.getJobs() != null && route.getJobs().size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_ROUTE", route);
                        IntentHelper.goToDeliveryMapWithParams(BaseActivity.this, bundle);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.empty_route_or_jobs), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.empty_route_or_jobs), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.nav_settings:
                IntentHelper.goToSettings(BaseActivity.this);
                break;
            case R.id.nav_support:
                intent.putExtra("userOpenFire", mEmployee.getUserOpenFire().getUsername());
                // Support uses the fixed admin "supportadmin" and the isSupport flag, while chat
                // uses the admin from the employee's own OpenFire account.
                intent.putExtra("userAdminOpenFire", "supportadmin");
                intent.putExtra("isSupport",true);
                startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * A route counts as active only while "STARTED_ROUTE" holds a non-empty id; finalizeRoute
     * removes it.
     */
    private boolean isRouteActive() {
        return !StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("STARTED_ROUTE"));
    }

    /**
     * apiTravelId is set only when non-empty and otherwise keeps the default of Alerta. The
     * timestamp, app id and a new UUID from mUser are always filled in. The returned alert carries
     * the local row id whether or not it was sent.
     */
    public Alerta buildAlert(String apiTravelId, int tipoAlerta, String text, boolean immediate, boolean isUrgent) {
        Alerta alert = new Alerta();

        if(!StringHelper.isEmpty(apiTravelId)){
            alert.apiTravelId = apiTravelId;
        }

        alert.fechaHora = StringHelper.now();
        alert.appId = Constantes.APP_ID;
        alert.uuid = BusinessHelper.createUUID(mUser);
        alert.tipoAlerta = new TipoAlerta(tipoAlerta);
        alert.texto = text;
        // The alert is always stored locally, and it is stored before the optional immediate send,
        // keeping its row id so a successful send marks that row.
        alert.id = Database.alertDAO.addAlert(alert);

        if (immediate) {
            ResourcesHelper.sendAlert(alert, BaseActivity.this, isUrgent);
        }

        return alert;
    }

    /**
     * The cancel runs in CancelRouteTask; this method returns at once.
     */
    public void cancelRoute(long idRoute) {
        new CancelRouteTask(BaseActivity.this).execute(idRoute);
    }

    /**
     * Pending job-state changes are sent first. SendJobUpdateTask gets them flagged with
     * updateRoute and the route id, and no confirmation dialog is shown in that case. With nothing
     * pending, the user confirms, the refresh time is saved under "KEY_LAST_REFRESH_ROUTE", and
     * refreshRouteFromServer runs; the cancel button does nothing. mUpdateRoute must parse as a
     * long.
     */
    public void refreshRoute(final boolean forced) {
        if (StringHelper.isEmpty(mUpdateRoute)) {
            mUpdateRoute = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");
        }

        if (!StringHelper.isEmpty(mUpdateRoute)) {
            PendingJob pendingJob = Database.getJobStateDAO().getAllPendingJobs();
            if (pendingJob != null && pendingJob.getJobStates() != null && pendingJob.getJobStates().size() > 0) {
                Log.e("ERROR", "HAY CAMBIOS DE ESTADOS PENDIENTES");
                final SendJobUpdateTask sendStatesTask = new SendJobUpdateTask(BaseActivity.this, forced);
                pendingJob.setUpdateRoute(true);
                pendingJob.setRouteId(Long.valueOf(mUpdateRoute));
                sendStatesTask.execute(pendingJob);
            } else {
                Log.e("ERROR", "SIN CAMBIOS DE ESTADO PENDIENTES");
                // forced only changes the wording here; the same flag is passed on to the server
                // refresh.
                String message = !forced ? getString(R.string.update_route_confirmation) : getString(R.string.update_forced_route);
                DialogHelper.createConfirmationMessageNotCancelable(BaseActivity.this, getString(R.string.update_route_title), message, getString(R.string.actualizar), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Save the time of the last route refresh
                        long timestamp = System.currentTimeMillis();
                        StorageHelper.getInstance().putLongPreferences("KEY_LAST_REFRESH_ROUTE", timestamp);
                        refreshRouteFromServer(forced);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        } else {
            Log.e("ERROR", "SIN RUTA EN CURSO");
            Toast.makeText(getApplicationContext(), "No se identifica ruta activa en curso.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Holds the dialog from getProgress, so it refers to the same object as mProgress at that
     * moment; onPause dismisses both.
     */
    private ProgressDialog progressDialog;
    /**
     * The progress dialog and the UpdateRouteTask are both scheduled 8000 ms later on a Handler
     * for the current thread. A call at time t therefore closes the dialog and starts the task at
     * about t plus 8 s. The runnable reads mUpdateRoute when it runs, so a change made during the
     * wait is the id that gets refreshed.
     */
    public void refreshRouteFromServer(final boolean forced) {
        try {
            if (mUpdateRoute == null || StringHelper.isEmpty(mUpdateRoute)) {
                mUpdateRoute = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");
            }

            if(mUpdateRoute != null && !StringHelper.isEmpty(mUpdateRoute)) {
                final Runnable runnable = new Runnable() {
                    public void run() {
                        new UpdateRouteTask(forced, BaseActivity.this).execute(Long.valueOf(mUpdateRoute));
                    }
                };

                progressDialog = getProgress("Obteniendo cambios en la ruta.\nPor favor aguarde...");
                if (progressDialog != null) {
                    progressDialog.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 8000L);
                }

                Handler handler = new Handler();
                handler.postDelayed(runnable, 8000L);
            }
        } catch (Exception e){
            Log.e("ERROR", e.getMessage());
        }
    }

    /**
     * Invoca al servicio logout del API
     */
    private void logout(CloseSessionRequestParam requestParam) {
        // Both callbacks only close the progress dialog on the UI thread; the outcome is not used
        // further, and closeSession goes on without waiting for it.
        showProgress();

        UserController.getInstance().onLogout(requestParam, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int codeStatus) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailure(IOException ex, final int codeStatus) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                    }
                });
            }
        });
    }

    /**
     * Home finishes the screen. Close session is refused while a route is started or
     * TrackerService is running. Every item still ends in the super call, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch ( id ) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_close_session:

                if (isRouteActive() || Application.getInstance().isMyServiceRunning(TrackerService.class)) {
                    DialogHelper.showOkMessage(BaseActivity.this, getString(R.string.close_session_with_active_route));
                } else {
                    closeSession(false);
                }

                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The logout request is built before clearAppData and clearUserData, because those clear the
     * employee it reads. It is sent only when the employee and vehicle ids are both above zero.
     * Local data is cleared and the stop-tracking alarm is set whatever the server answers.
     */
    public void closeSession(boolean exit) {
        LoggerWriter.WriteLog( "Cerrando sesi\u00f3n...");
        if (UserController.getInstance().getEmployee() != null && UserController.getInstance().getEmployee().getId() > 0 && UserController.getInstance().getEmployee().getVehiculo() != null && UserController.getInstance().getEmployee().getVehiculo().getId() > 0) {
            logout(new CloseSessionRequestParam(UserController.getInstance().getEmployee().getId(), UserController.getInstance().getEmployee().getVehiculo().getId()));
        }

        AppController.getInstance().clearAppData();
        UserController.getInstance().clearUserData();

        ResourcesHelper.setupAlarmStopTrackingService(getApplicationContext());

        if (exit) {
            exitApp();
        } else {
            IntentHelper.goToMainAndFinish(BaseActivity.this);
        }
    }

    /**
     * The key joins the employee id and company id with no separator, so employee 12 of company 3
     * gives "parameters123". With nothing stored, Gson returns null, which storageParameters
     * checks. The employee and its company must be non-null.
     */
    public List<Parameter> loadStoragedParams() {
        Empleado employee = UserController.getInstance().getEmployee();
        String response = StorageHelper.getInstance().getPreferences("parameters" + employee.getId() + employee.getEmpresa().getId());
        Gson gson = new Gson();
        return gson.fromJson(response, new TypeToken<List<Parameter>>(){}.getType());

    }

    /**
     * Actualiza el estado local de un Shipments a rechazada - Seteando la cantidad entregadas en cero
     * @param shipments
     * @param adapter
     * @param item
     */
    public void saveRejection(Shipments shipments, RecyclerView.Adapter adapter, Job item) {
        // Wraps the single shipment in a list so that single and multiple rejections follow the
        // same path.
        List<Shipments> list = new ArrayList<>();
        list.add(shipments);
        saveMultipleRejection(list, adapter, item);
    }

    /**
     * Each shipment is marked canceled and every detail's delivered amount is set to "0" before
     * saving. The adapter is refreshed only after saveRejectionBD returns.
     */
    public void saveMultipleRejection(List<Shipments> shipments, RecyclerView.Adapter adapter, Job item){

        for (Shipments shipment:shipments){
            shipment.setEstado(Job.STATE_CANCELED);
            for(ShipmentDetail detSEnt:shipment.getdetalleremito()){
                detSEnt.setcantidadentregada("0");
                shipment.getdetalleremito().set(shipment.getdetalleremito().indexOf(detSEnt), detSEnt);
            }
            shipments.set(shipments.indexOf(shipment),shipment);
        }

        saveRejectionBD(item, shipments);
        adapter.notifyDataSetChanged();

    }

    /**
     * For each detail the delivered amount counts up to the requested amount. Delivered 2 of 5
     * adds 2, while delivered 7 of 5 adds 5 and the delivered amount is set back to "5". The total
     * runs over the whole list, so once any detail has added a positive amount, that shipment and
     * each later one are marked as partially canceled. The shipment is written once per detail, so
     * a shipment without details is not written. A non-numeric amount stops the loop and is
     * logged.
     */
    public void saveRejectionBD(Job item, List<Shipments> shipments){

        try{
        int deliveryQuantity = 0;

            for (Shipments shipment:shipments){
                shipment.setEstado(Job.STATE_CANCELED);
                for(ShipmentDetail detSEnt:shipment.getdetalleremito()){
                    if(Integer.parseInt(detSEnt.getcantidadentregada()) < Integer.parseInt(detSEnt.getcantidad())){
                        deliveryQuantity += Integer.parseInt(detSEnt.getcantidadentregada());
                    } else {
                        deliveryQuantity += Integer.parseInt(detSEnt.getcantidad());
                        detSEnt.setcantidadentregada(detSEnt.getcantidad());
                    }
                    if(deliveryQuantity > 0){
                        shipment.setEstado(Job.STATE_CANCELEDPARTIAL);
                    }
                    Database.getShipmentDAO().updateShipments(shipment, item.get_id());
                }
            }

        }catch(Exception e){
            Log.e("ERROR","Error: "+e.getMessage());
        }
    }

    /**
     * Actualiza el estado local de un Shipments a confirmada - Y setea al cantidad entregada igual a la solicitada
     * @param shipment
     * @param adapter
     * @param item
     */
    public void saveConfirmation(Shipments shipment, RecyclerView.Adapter adapter, Job item) {
        // Wraps the single shipment in a list so that single and multiple confirmations follow the
        // same path.
        List<Shipments> list=new ArrayList<Shipments>();
        list.add(shipment);
        saveMultipleConfirmations(list, adapter, item);
    }

    /**
     * Marks each shipment completed and sets every detail's delivered amount to the requested
     * amount. saveConfirmBD repeats this and writes the shipments, and then the adapter is
     * refreshed.
     */
    public void saveMultipleConfirmations(List<Shipments> shipments, RecyclerView.Adapter adapter, Job item){

        for(Shipments shipment:shipments){
            shipment.setEstado(Job.STATE_COMPLETED);
            for(ShipmentDetail detSEnt:shipment.getdetalleremito()){
                detSEnt.setcantidadentregada(detSEnt.getcantidad());
            }
        }

        saveConfirmBD(item, shipments);
        adapter.notifyDataSetChanged();

    }

    /**
     * Writes each shipment once against the job id. Any exception ends the loop silently, so
     * shipments after a failed write keep only the in-memory change.
     */
    public void saveConfirmBD(Job item, List<Shipments> shipments){
        try{

            for(Shipments shipment:shipments){
                shipment.setEstado(Job.STATE_COMPLETED);
                for(ShipmentDetail detSEnt:shipment.getdetalleremito()){
                    detSEnt.setcantidadentregada(detSEnt.getcantidad());
                }
                Database.getShipmentDAO().updateShipments(shipment, item.get_id());
            }

        }catch(Exception e){

        }
    }

    /**
     * The index counts positions in the drawer menu, not item ids; an index outside the menu
     * throws.
     */
    public void setItemDefaultSelected(int index) {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.getMenu().getItem(index).setChecked(true);
    }

    /**
     * Guarda en preferencias los parametros de plataforma almacenados
     */
    private void storageParameters() {
        // Copies only the known keys from the stored list into preferences; other keys are only
        // logged. Boolean.parseBoolean is true only for "true" in any case, so any other value is
        // stored as false. Other readers depend on these keys: "KEY_HABILITA_TRACK" gates
        // checkLocationPermissions, "distribucion.end.margin.minutes" feeds the auto-finalize
        // message, and "cierra.rutas.con.pendientes" gates checkIfCanFinalize.
        List<Parameter> parameters = loadStoragedParams();
        if (parameters != null) {
            for (Parameter parameter : parameters) {
                LoggerWriter.WriteLog("UTILIZANDO PAR\u00c1METRO DE PLATAFORMA|" + parameter.getKey() + "|" + parameter.getValue());
                if (parameter.getKey().compareTo("habilita.track") == 0) {
                    StorageHelper.getInstance().putBoolPreferences("KEY_HABILITA_TRACK", Boolean.parseBoolean(parameter.getValue()));
                }
                if (parameter.getKey().compareTo("period.position.report") == 0) {
                    StorageHelper.getInstance().putPreferences("period.position.report", parameter.getValue());
                }
                if (parameter.getKey().compareTo("crear.ruta") == 0) {
                    StorageHelper.getInstance().putBoolPreferences("crear.ruta", Boolean.parseBoolean(parameter.getValue()));
                }
                if (parameter.getKey().compareTo("modo.dashboard") == 0) {
                    StorageHelper.getInstance().putPreferences("modo.dashboard", String.valueOf(parameter.getValue()));
                }
                if (parameter.getKey().compareTo("distribucion.end.margin.minutes") == 0) {
                    StorageHelper.getInstance().putPreferences("distribucion.end.margin.minutes", String.valueOf(parameter.getValue()));
                }
                if (parameter.getKey().compareTo("track.muestra.boton.inicio.trackeo") == 0) {
                    StorageHelper.getInstance().putBoolPreferences("track.muestra.boton.inicio.trackeo", Boolean.parseBoolean(parameter.getValue()));
                }
                if (parameter.getKey().compareTo("minutos.tiempo.minimo.detencion") == 0) {
                    StorageHelper.getInstance().putPreferences("minutos.tiempo.minimo.detencion", parameter.getValue());
                }
                if (parameter.getKey().compareTo("advertencia.escaneo.remitos") == 0) {
                    StorageHelper.getInstance().putBoolPreferences("advertencia.escaneo.remitos", Boolean.parseBoolean(parameter.getValue()));
                }
                if (parameter.getKey().compareTo("tracking.minutes.after.end.route") == 0) {
                    StorageHelper.getInstance().putPreferences("tracking.minutes.after.end.route", parameter.getValue());
                }
                if (parameter.getKey().compareTo("muestra.ventanas.horarias") == 0) {
                    StorageHelper.getInstance().putBoolPreferences("muestra.ventanas.horarias", Boolean.parseBoolean(parameter.getValue()));
                }
                if (parameter.getKey().compareTo("cierra.rutas.con.pendientes") == 0) {
                    StorageHelper.getInstance().putPreferences("cierra.rutas.con.pendientes", String.valueOf(parameter.getValue()));
                }
                if (parameter.getKey().compareTo("ftrack.habilita.alerta.geocercas") == 0) {
                    StorageHelper.getInstance().putPreferences("ftrack.habilita.alerta.geocercas", String.valueOf(parameter.getValue()));
                }
                if (parameter.getKey().compareTo("agrega.paradas.permitidas") == 0) {
                    StorageHelper.getInstance().putPreferences("agrega.paradas.permitidas", String.valueOf(parameter.getValue()));
                }
                if (parameter.getKey().compareTo("ordena.ruta.manual.desde.app") == 0) {
                    StorageHelper.getInstance().putBoolPreferences("ordena.ruta.manual.desde.app", Boolean.parseBoolean(parameter.getValue()));
                }
                if (parameter.getKey().compareTo("metros.aviso.cercania.zona.cliente") == 0) {
                    // A value that is not a whole number is passed over: the stored distance stays
                    // and the parameters after this one are still stored.
                    try {
                        StorageHelper.getInstance().putLongPreferences("metros.aviso.cercania.zona.cliente", Long.parseLong(parameter.getValue()));
                    } catch (NumberFormatException e) {
                    }
                }
                if (parameter.getKey().compareTo("crea.ruta.por.scan.pedido") == 0) {
                    StorageHelper.getInstance().putBoolPreferences("crea.ruta.por.scan.pedido", Boolean.parseBoolean(parameter.getValue()));
                }
            }
        }
    }

    /**
     * Runs only for an employee with an id above zero. On a 200 code, storageParameters reads the
     * list through loadStoragedParams from preferences, not from this response object. On failure
     * a retry dialog on the UI thread calls getParameters again.
     */
    public void getParameters() {
        Empleado employee = UserController.getInstance().getEmployee();
        if (employee != null && employee.getId() > 0) {
            AppController.getInstance().onGetParameters(String.valueOf(employee.getId()), new LTResponse<GetParametersResponse>() {
                @Override
                public void onSuccess(GetParametersResponse response, int codeStatus) {
                    if (response != null && response.getResponse() != null && response.getResponse().getCodigo() == 200) {
                        storageParameters();
                    }
                }

                @Override
                public void onFailure(IOException ex, int codeStatus) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getParameters();
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Only a 200 answer commits the start. The route is marked active and saved, its id is stored
     * as STARTED_ROUTE, the job-state alarm is set, and JobActivity opens. An express-mode alert
     * is sent first. Tracking is started only when "ON_TRAVEL" is empty and the route has jobs, so
     * a trip that is already tracked is not started twice.
     */
    public void startRoute(Route route) {
        LoggerWriter.WriteLog( "Iniciando ruta ID: " + route.getId());
        final Route startedRoute = route;

        RouteRequestParam requestParam = buildRouteRequest(route);
        showProgress();
        RouteController.getInstance().onStartRoute(requestParam, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(final GenericResponse response, int codeStatus) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed before the destroyed check, so it is closed even
                        // when the screen is gone.
                        hideProgress();
                        if (BaseActivity.this.isDestroyed()) {
                            // Avoid crash of activity already destroyed
                            return;
                        }

                        if (response != null && response.getCodigo() == 200) {
                            if (StorageHelper.getInstance().getBoolPreferences("KEY_EXPRESS_MODE")) {
                                buildAlert(String.valueOf(route.id), AlertType.EXPRESS_INIT_SECTION,"", true, false);
                            }

                            startedRoute.setStatus(Route.STATUS_ACTIVE);
                            ResourcesHelper.cancelAlarmStopTrackingService(getApplicationContext());
                            Database.getRouteDao().updateRoute(startedRoute);
                            StorageHelper.getInstance().putPreferences("STARTED_ROUTE", String.valueOf(startedRoute.getId()));

                            List<Job> jobs = Database.getJobDao().getJobsByRouteId(startedRoute.id);
                            if (StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("ON_TRAVEL")) && jobs != null && jobs.size() > 0){
                                checkLocationPermissions();
                            }

                            ResourcesHelper.setupAlarmSendJobStatesService(getApplicationContext());

                            IntentHelper.goToJobActivity(BaseActivity.this);
                        } else {
                            // Any other answer goes to the failure path with its code, or with 500
                            // when there is no response, which leads to the retry dialog; a 405
                            // answer, for example, shows the already-started message.
                            int codeError = response != null ? response.getCodigo() : 500;
                            onFailure(new IOException(), codeError);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException ex, int codeStatus) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (BaseActivity.this.isDestroyed()) {
                            // Avoid crash of activity already destroyed
                            return;
                        }
                        hideProgress();
                        // Codes 400 to 406 each show a specific message and stop. Any other code
                        // offers a retry that calls startRoute again with the same route.
                        switch (codeStatus) {
                            case 400:
                                DialogHelper.showOkMessage(BaseActivity.this, getString(R.string.start_route_null));
                                break;
                            case 401:
                                DialogHelper.showOkMessage(BaseActivity.this, getString(R.string.start_route_employee_null));
                                break;
                            case 402:
                                DialogHelper.showOkMessage(BaseActivity.this, getString(R.string.start_route_route_null));
                                break;
                            case 403:
                                DialogHelper.showOkMessage(BaseActivity.this, getString(R.string.start_route_vehicle_null));
                                break;
                            case 404:
                                DialogHelper.showOkMessage(BaseActivity.this, getString(R.string.start_route_device_null));
                                break;
                            case 405:
                                DialogHelper.showOkMessage(BaseActivity.this, getString(R.string.start_route_already_started));
                                break;
                            case 406:
                                DialogHelper.showOkMessage(BaseActivity.this, getString(R.string.start_route_max_time));
                                break;
                            default:
                                DialogHelper.reintentar(BaseActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startRoute(route);
                                    }
                                });
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Construye la entidad para enviar al servicio de Iniciar Ruta
     * @return
     */
    private RouteRequestParam buildRouteRequest(Route route) {
        // The employee must have a vehicle. When DeviceHelper gives no location, the fixed
        // coordinates below are sent instead.
        RouteRequestParam requestParam = new RouteRequestParam();
        Empleado employee = UserController.getInstance().getEmployee();

        double latitude = -34.6056657;
        double longitude = -58.3786301;
        Location location = DeviceHelper.getLocation(BaseActivity.this);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        requestParam.setIdRuta(String.valueOf(route.getId()));
        requestParam.setIdVehiculo(String.valueOf(employee.getVehiculo().getId()));
        requestParam.setIdEmpleado(String.valueOf(employee.getId()));
        requestParam.setLatitud(latitude);
        requestParam.setLongitud(longitude);

        return requestParam;
    }

    /**
     * Opens in 24-hour mode at the calendar's current hour and minute. The chosen time goes into
     * mCalendar before saveEtaHour formats it.
     */
    public void showTimePickerDialog(View v) {
        TimePickerDialog.OnTimeSetListener timeDialog = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute){
                mCalendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
                mCalendar.set(Calendar.MINUTE, minute);
                saveEtaHour();
            }
        };

        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        TimePickerDialog timeDlg = new TimePickerDialog(BaseActivity.this, timeDialog, hour, minute, true);
        timeDlg.show();
    }

    /**
     * DatePicker months start at 0, like Calendar.MONTH, so the values go into mCalendar
     * unchanged. Choosing a date chains into the time picker through saveEtaDate.
     */
    public void showDatePickerDialog(final View view) {
        DatePickerDialog.OnDateSetListener dateDialog = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, month);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                saveEtaDate(view);
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(BaseActivity.this, dateDialog, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Replaces mEtaManual with the date alone, so any time appended by an earlier confirmation is
     * dropped before the time picker opens.
     */
    private void saveEtaDate(View v) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        mEtaManual = dateFormat.format(mCalendar.getTime());
        showTimePickerDialog(v);
    }

    /**
     * The time is formatted with zero seconds, so 9:05 becomes " 09:05:00". It is appended to
     * mEtaManual, and setEtaTime is called with wsCall true, only when the user confirms;
     * otherwise mEtaManual keeps the date alone.
     */
    private void saveEtaHour() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        final String time = " " + dateFormat.format(mCalendar.getTime()) + ":00";
        // Show confirmation before setting the ETA
        DialogHelper.createConfirmationMessage(this, getString(R.string.eta_confirmation_title), getString(R.string.eta_confirmation) + mEtaManual + " a las" + time + " hs?" + getString(R.string.eta_confirmation_line_2), getString(R.string.confirmar), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtaManual += time;
                setEtaTime(mEtaManual, true);
            }
        });
    }

    /* Override this method in subclasses to save the ETA
     */
    protected void setEtaTime(String etaManual, boolean wsCall) {
    }

    /**
     * Does nothing unless "KEY_HABILITA_TRACK" is true. A missing location permission is requested
     * and no tracking starts in that call. When the GPS and network providers are both off, the
     * user is asked to turn GPS on and tracking does not start. Only with permission and a
     * provider on does startTrack run.
     */
    public void checkLocationPermissions() {
        if (StorageHelper.getInstance().getBoolPreferences("KEY_HABILITA_TRACK")) {
            if (!PermissionsHelper.checkPermissionForLocation()) {
                //show dialog to ask for permissions again
                mPermissions.requestPermissionForLocation(BaseActivity.this);
            } else {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // Turn on GPS was disable
                    DeviceHelper.turnOnGps(getApplicationContext(), this);
                } else {
                    startTrack();
                }
            }
        }
    }

    /**
     * Setting "ON_TRAVEL" is what later makes startRoute skip starting tracking and makes
     * finalizeRoute set the stop-tracking alarm. TrackerService starts only when it is not already
     * running.
     */
    private void startTrack() {
        DeviceHelper.turnOnGps(getApplicationContext(), this); // enable provider
        DeviceHelper.showNotification(this); // Show notification

        // Creo el alárme para monitorear en segundo plano
        ResourcesHelper.setupAlarmDrivingService(getApplicationContext());

        // Save that I am on travel
        StorageHelper.getInstance().putPreferences("ON_TRAVEL", "ON_TRAVEL");

        if (!Application.getInstance().isMyServiceRunning(TrackerService.class)) {
            //If the API level is lower than 26, then run  .startService(Intent); otherwise run Oreo's new method .startForegroundService(Intent);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(new Intent(getApplicationContext(), TrackerService.class));
            } else {
                ContextCompat.startForegroundService(this, new Intent(getApplicationContext(), TrackerService.class));
            }
        }
    }

    /**
     * Returns false, after showing a message, when no route is started. It also returns false when
     * "cierra.rutas.con.pendientes" reads "false" in any case, for example "False", and the route
     * still has a pending job. An empty value or any other value allows the route to be closed.
     */
    private boolean checkIfCanFinalize() {
        String routeID = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");
        if (StringHelper.isEmpty(routeID)) {
            DialogHelper.showOkMessage(BaseActivity.this, getString(R.string.no_id_route));
            return false;
        }

        String closeRouteWithPendding = StorageHelper.getInstance().getPreferences("cierra.rutas.con.pendientes");

        if (!StringHelper.isEmpty(closeRouteWithPendding) && closeRouteWithPendding.toUpperCase().compareTo("FALSE") == 0) {
            Job firstPendingJob = Database.getJobDao().getFirstPendingJobByRouteId(Long.valueOf(routeID));
            if(firstPendingJob != null) {
                DialogHelper.showOkMessage(BaseActivity.this, getString(R.string.finalize_route_pendings));
                return false;
            }
        }

        return true;
    }

    /**
     * The local route is closed first. Only when exactly one row is updated does the id move from
     * STARTED_ROUTE to FINALIZED_ROUTE and the request go out; any other count leaves everything
     * as it was, with no message. The STARTED_ROUTE id must match a stored route. Both outcomes of
     * the call cancel the job-state alarm, stamp the process time and finish the screen.
     */
    public void finalizeRoute() {
        LoggerWriter.WriteLog( "Intentando finalizar Ruta");
        if (checkIfCanFinalize()) {
            final String routeID = StorageHelper.getInstance().getPreferences("STARTED_ROUTE");

            LoggerWriter.WriteLog( "Finalizando ruta ID " + routeID);

            // The stop-tracking alarm is set only when a trip was being tracked or the service is
            // still running.
            if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("ON_TRAVEL"))
                    || Application.getInstance().isMyServiceRunning(TrackerService.class)) {
                ResourcesHelper.setupAlarmStopTrackingService(getApplicationContext());
            }
            final Route lastRouteUpdated = Database.getRouteDao().getRouteById(Long.valueOf(routeID));
            lastRouteUpdated.setStatus(Route.STATUS_FINALIZE);
            lastRouteUpdated.setEndDateTime(StringHelper.now());

            int finalized = Database.getRouteDao().updateRoute(lastRouteUpdated);

            if (finalized == 1) {
                // Finalize route in local, then call WS to finalize in plateform
                // If the WS fails the route is saved as pending
                // Clean started route and save as finalized route properties
                StorageHelper.getInstance().putPreferences("FINALIZED_ROUTE", StorageHelper.getInstance().getPreferences("STARTED_ROUTE"));
                StorageHelper.getInstance().remove("STARTED_ROUTE");

                final FinalizeRouteRequestParam frrp = new FinalizeRouteRequestParam();

                Empleado employee = UserController.getInstance().getEmployee();

                double latitude = -34.6056657;
                double longitude = -58.3786301;
                Location location = DeviceHelper.getLocation(BaseActivity.this);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                frrp.setIdRuta(routeID);
                frrp.setIdVehiculo(String.valueOf(employee.getVehiculo().getId()));
                frrp.setIdEmpleado(String.valueOf(employee.getId()));
                frrp.setLatitud(latitude);
                frrp.setLongitud(longitude);

                // Jobs are attached only when the route has some, so the request for a route
                // without jobs carries none.
                List<Job> jobs = Database.getJobDao().getJobsByRouteId(Long.valueOf(routeID));
                if (jobs != null && jobs.size() > 0) {
                    frrp.setJobs(jobs);
                }

                showProgress();

                RouteController.getInstance().onFinalizeRoute(frrp, new LTResponse<GenericResponse>() {
                    @Override
                    public void onSuccess(final GenericResponse response, int codeStatus) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();

                                // Cancel send job send job states even if it fails
                                ResourcesHelper.cancelAlarmSendJobStatesService(getApplicationContext());

                                if (response != null && response.getCodigo() == 200) {
                                    LoggerWriter.WriteLog( "Ruta " + routeID + " finalizada correctamente en plataforma");
                                    Toast.makeText(BaseActivity.this, getString(R.string.finalize_route_ok), Toast.LENGTH_SHORT).show();
                                    lastRouteUpdated.setEndDateTimeProcess(StringHelper.now());
                                    Database.getRouteDao().updateRoute(lastRouteUpdated);
                                    finish();
                                } else {
                                    LoggerWriter.WriteLog( "No se pudo finalizar ruta ID: " + routeID + " en plataforma");
                                    // A non-200 answer is handled exactly like a network failure,
                                    // so the request is kept as a pending route.
                                    onFailure(new IOException(), codeStatus);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException ex, int codeStatus) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                LoggerWriter.WriteLog( "Error al intentar finalizar ruta ID: " + routeID + ex.getMessage());
                                ResourcesHelper.cancelAlarmSendJobStatesService(getApplicationContext());
                                // The full request is stored so that the finalize can be sent
                                // again later.
                                Database.pendingRouteDAO.addPendingRoute(frrp);
                                lastRouteUpdated.setEndDateTimeProcess(StringHelper.now());
                                Database.getRouteDao().updateRoute(lastRouteUpdated);
                                finish();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Shared by startCamera and startCameraActivity when they request the camera permission.
     */
    public static final int MY_CAMERA_PERMISSION_CODE = 100;

    /**
     * At most one permission is requested per call, storage before camera. The caller must call
     * again once it is granted; only with both granted does the scan screen open.
     */
    public void takePhoto() {
        if (!PermissionsHelper.checkPermissionForExternalStorage()) {
            mPermissions.requestPermissionForExternalStorage(BaseActivity.this);
        } else if (!PermissionsHelper.checkPermissionForCamera()) {
            mPermissions.requestPermissionForCamera(BaseActivity.this);
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        // Open the scan screen using the camera
        startScan(4);
    }


    /**
     * The preference value goes to ScanActivity as "selectContent", and the result comes back
     * under REQUEST_CODE.
     */
    protected void startScan(int preference) {
        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("selectContent", preference);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Saves the image for a later upload under mPhotoId. The lookup is given imgBase64, and any
     * match prevents a second insert and shows the already-saved toast. A new row id above zero
     * shows the saved toast. Toasts are posted to the UI thread, so this can run from a callback
     * thread.
     */
    public void persistImageDB(String imgBase64, String name) {
        ShipmentImage shipmentImage=new ShipmentImage();
        shipmentImage.setShipmentId(mPhotoId);
        shipmentImage.setImageBase64(imgBase64);
        shipmentImage.setFileName(name);
        shipmentImage.setFechaHora(StringHelper.now());
        List<ShipmentImage> shipmentImageList = Database.getmShipmentImageDAO().getShipmentsImageByName(imgBase64);
        if(shipmentImageList == null || shipmentImageList.size() == 0) {
            long resultado = Database.getmShipmentImageDAO().insertShipmentImage(shipmentImage);
            if (resultado > 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.image_off_saved), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.image_off_already_saved), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * The file name is sent with ".jpg" appended. Only a response with code 200 counts as sent; a
     * null response, another code or a network failure all go to sendImageError, which keeps the
     * image locally.
     */
    public void sendImageBase64(Activity activity, final String imgBase64, final String fileName, long shipmentId) {
        SendImageRequestParam requestParam = new SendImageRequestParam(imgBase64, fileName + ".jpg", shipmentId);
        UserController.getInstance().onSendImage(requestParam, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(GenericResponse response, int i) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(response != null){
                            if(response.getCodigo() == 200 ){
                                Toast.makeText(getApplicationContext(), getString(R.string.image_sended_ok), Toast.LENGTH_LONG).show();
                            }else{
                                sendImageError(imgBase64, fileName);
                            }
                        } else {
                            sendImageError(imgBase64, fileName);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int i) {
                sendImageError(imgBase64, fileName);
            }
        });
    }

    /**
     * Both steps run on the UI thread. persistImageDB posts its own toast as well, so the user
     * sees two messages.
     */
    private void sendImageError(final String imgBase64, final String fileName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                persistImageDB(imgBase64, fileName);
                Toast.makeText(getApplicationContext(), getString(R.string.capture_image_err), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The scan path needs data with extras but does not check the result code; the camera and
     * signature paths need RESULT_OK. Any error only logs, leaving file null. sendImage is called
     * for every request code and does nothing when no file was produced.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        File file = null;
        // Default name "<millis>_"; the scan path prefixes it with "IMAGE_" and the camera path
        // replaces it with "IMG_<mPhotoId>_<millis>".
        String fileName = System.currentTimeMillis() + "_";
        if (requestCode == REQUEST_CODE && data != null && data.getExtras() != null) {

            Uri imageUri = data.getExtras().getParcelable("scannedResult");
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // The bitmap is rotated to its stored orientation and compressed into baos before
                // the source entry is deleted, so the scanned image survives only in the saved
                // file.
                Bitmap bmap = ResourcesHelper.getOrientedAndCompressBitmap(ResourcesHelper.getRealPathFromURI(imageUri, this), baos);

                getContentResolver().delete(imageUri, null, null);

                // Generate the image randon name for the file
                String millis = String.valueOf(System.currentTimeMillis());
                fileName = "IMAGE_" + fileName;

                // Guardo el archivo de la imagen
                file = ResourcesHelper.persistImage(bmap, fileName, BaseActivity.this);

            } catch (Exception e) {
                LoggerWriter.WriteLog( "ERROR EN SCAN " + e.getMessage());
            }
        }

        if ((requestCode == CAMERA_REQUEST || requestCode == Constantes.REQUEST_SIGNATURE) && resultCode == RESULT_OK) {
            try {
                Bitmap bmp;

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // I get the Uri because it was invoked by the system to make the picture
                if (mImageUri == null) {
                    // The "imageUri" extra is read only when no Uri is held from launchCamera or
                    // from a saved state.
                    mImageUri = Uri.parse(data.getStringExtra("imageUri"));
                }

                InputStream is = getContentResolver().openInputStream(mImageUri);

                // Get the bitmap 8kb at a time to avoid memory defects
                bmp = BitmapFactory.decodeStream(new BufferedInputStream(is, 8*1024));
                is.close();

                // Generate the image randon name for the file
                fileName = "IMG_" + mPhotoId + "_" + System.currentTimeMillis();

                // Save the image file
                file = ResourcesHelper.persistImage(bmp, fileName, BaseActivity.this);

            } catch (Exception e) {
                LoggerWriter.WriteLog( "ERROR EN SCAN 2 " + e.getMessage());
            }
        }

        // Reached for every result, including ones this class does not handle, where file is null
        // and sendImage returns without doing anything.
        sendImage(file, fileName);
    }

    /**
     * Nothing happens without a file and a non-empty name. The file is converted to Base64; with
     * no internet it is stored for later, otherwise it is uploaded with mPhotoId parsed as a long,
     * which throws when that id is not numeric.
     */
    public void sendImage(File file, String fileName) {
        if (file != null && !StringHelper.isEmpty(fileName)) {
            String imgBase64 = ResourcesHelper.uriToBase64(Uri.fromFile(file), getContentResolver(), true);
            if(!DeviceHelper.isInternetAvailable(getApplicationContext())) {
                persistImageDB(imgBase64, fileName);
            }else {
                sendImageBase64(this,imgBase64, fileName,Long.parseLong(BaseActivity.this.mPhotoId));
            }
        }
    }
    /**
     * Same permission handling as startCamera, but it opens the system camera instead of the QR
     * reader.
     */
    public void startCameraActivity(Activity callerScreen) {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(callerScreen, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_PERMISSION_CODE);
        } else {
            launchCamera();
        }
    }
    /**
     * Set by launchCamera and restored in onCreate after the screen is recreated. It is not
     * cleared after use, and while it is non-null it takes precedence over the "imageUri" extra in
     * onActivityResult.
     */
    public Uri mImageUri;

    /**
     * Saving the Uri lets a camera result that arrives after the screen was recreated still find
     * the photo.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("KEY_IMAGE_URI", mImageUri);
    }

    /**
     * The new MediaStore entry's Uri is passed as EXTRA_OUTPUT, so the camera app writes the full
     * image there and onActivityResult reads it from mImageUri.
     */
    private void launchCamera() {
        mContentValues = new ContentValues();
        mContentValues.put(MediaStore.Images.Media.TITLE, "Foto");
        mContentValues.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");

        mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mContentValues);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    /**
     * On Navigation avatar clicked
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the drawer avatar is handled; it is the only view that setupNavigationDrawer gives
        // this listener.
        switch (v.getId()) {
            case R.id.imgNavigationAvatar:
                IntentHelper.goToSettings(BaseActivity.this);
                break;
        }
    }

    /**
     * The stored update request is removed before refreshing, so one stored request leads to one
     * refresh. mUpdateRoute is overwritten here on every resume, even with an empty value.
     */
    @Override
    public void onResume() {
        super.onResume();
        mUpdateRoute = StorageHelper.getInstance().getPreferences("UPDATE_ROUTE");
        if (!StringHelper.isEmpty(mUpdateRoute)) {
            StorageHelper.getInstance().remove("UPDATE_ROUTE");
            refreshRoute(false);
        }
        // Like UPDATE_ROUTE, CANCEL_ROUTE is removed before cancelling, so one stored request
        // triggers only one cancel. The value must parse as a long.
        mCancelRoute = StorageHelper.getInstance().getPreferences("CANCEL_ROUTE");
        if (!StringHelper.isEmpty(mCancelRoute)) {
            StorageHelper.getInstance().remove("CANCEL_ROUTE");
            cancelRoute(Long.parseLong(mCancelRoute));
        }
    }

    /**
     * The two route receivers accept only broadcasts from inside the app, for the actions
     * "KEY_UPDATE_ROUTE" and "KEY_CANCEL_ROUTE". The three registrations here match the three
     * removals in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(this.mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ContextCompat.registerReceiver(this, this.mRouteActionReceiver, new IntentFilter("KEY_UPDATE_ROUTE"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, this.mCancelRouteReceiver, new IntentFilter("KEY_CANCEL_ROUTE"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Both dialog slots are dismissed so that no dialog stays attached while the screen is paused.
     * The delayed dismiss from refreshRouteFromServer may still run later on the same dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Remove progress dialog
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if(mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    public void onStop() {
        // Unregisters the same three receivers that onStart registered, so pushes and network
        // changes are handled only while the screen is started.
        unregisterReceiver(this.mNetworkStateReceiver);
        unregisterReceiver(this.mRouteActionReceiver);
        unregisterReceiver(this.mCancelRouteReceiver);
        super.onStop();
    }
}
