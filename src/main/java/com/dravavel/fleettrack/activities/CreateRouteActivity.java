/*
 * Lets the user create a route, either from a road map picked in a spinner or from a set of
 * checked delivery points. Choosing a route type fetches road maps or deliveries through
 * RouteController, and the result fills a spinner or a list; each network callback moves its UI
 * work onto the main thread and, on failure, offers a retry that repeats the same call. The
 * confirm button builds a CreateRouteRequestParam from the date and time fields and the inherited
 * mEmployee, filters the checked stops or deliveries, and asks for confirmation. Confirming
 * creates the route; choosing to reassign fetches drivers, then vehicles, then shows a popup whose
 * choice overrides the driver and vehicle ids before creating. mSelectedRoadMap, mRoadMapAdapter
 * and mDeliveries are shared between the fetch, display and send steps.
 */
package com.dravavel.fleettrack.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.adapter.DeliveryRouteAdapter;
import com.dravavel.fleettrack.adapter.RoadMapAdapter;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.CreateRouteRequestParam;
import com.dravavel.fleettrack.api.response.DeliveriesResponse;
import com.dravavel.fleettrack.api.response.EmployeeResponse;
import com.dravavel.fleettrack.api.response.RoadMapsResponse;
import com.dravavel.fleettrack.api.response.VehiclesResponse;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.IntentHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.Delivery;
import com.dravavel.fleettrack.model.controller.AppController;
import com.dravavel.fleettrack.model.controller.RouteController;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.Geocerca;
import com.dravavel.fleettrack.model.entity.Parada;
import com.dravavel.fleettrack.model.entity.RoadMap;
import com.dravavel.fleettrack.model.entity.VehicleEmployee;
import com.dravavel.fleettrack.model.entity.Vehiculo;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.view.PopupSpinner;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both listener interfaces so that both spinners and all clickable views report to one
 * onItemSelected and one onClick, each of which branches on the view id.
 */
public class CreateRouteActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private SearchableSpinner mSpnTypeRoute;
    private RelativeLayout mRelativeRoadMaps;
    private RelativeLayout mRelativeDeliveries;
    private RelativeLayout mRelativeInfoRoadMap;
    private RelativeLayout mRelativeEmpty;
    private TextView mTxtNoRoutes;

    private SearchableSpinner mSpnRoadMaps;
    private TextView mTxtRoadMapCode;
    private TextView mTxtRoadMapKms;
    private TextView mTxtRoadMapHours;
    private TextView mTxtEtaTitle;
    private TextView mTxtEta;
    private RecyclerView mRecyclerDeliveries;
    private RecyclerView mRecyclerRoadMaps;
    private EditText mEdtFechaRuta;
    private EditText mEdtHoraRuta;
    private Button mBtnConfirm;

    private DeliveryRouteAdapter mDeliveryAdapter;
    private RoadMapAdapter mRoadMapAdapter;

    /**
     * Holds the date and time the user picked; both picker dialogs open at its current fields and
     * write back into it, so each new pick starts from the previous one.
     */
    private Calendar mCalendar = Calendar.getInstance();

    /**
     * mRoadMaps is a copy of the list from the last successful road-map fetch; mSelectedRoadMap is
     * set from the road-map spinner, cleared when deliveries are fetched, and read by build,
     * sendHdr, createRoute and the ETA setter.
     */
    private List<RoadMap> mRoadMaps;
    private RoadMap mSelectedRoadMap;

    private List<Delivery> mDeliveries;
    /**
     * Rebuilt from the checked entries of mDeliveries on each sendDeliveries call.
     */
    private List<Delivery> mSelectedDeliveries;

    private ArrayAdapter<String> mSpinnerArrayAdapter;
    /**
     * Maps each road map code to its RoadMap so the spinner's selected text can be turned back
     * into an object; entries are only added, so a code repeated across fetches keeps the latest
     * RoadMap.
     */
    private HashMap<String, RoadMap> mMapRoadMaps;

    private ImageView mImgSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_route);
        setupActionBarWithBackButton();

        // leemos los resources
        mSpnTypeRoute = (SearchableSpinner) findViewById(R.id.spnTypeRoute);
        mRelativeRoadMaps = (RelativeLayout) findViewById(R.id.relativeRoadMaps);
        mRelativeDeliveries = (RelativeLayout) findViewById(R.id.relativeDeliveries);
        mRelativeInfoRoadMap = (RelativeLayout) findViewById(R.id.relativeInfoRoadMap);

        mRelativeEmpty = (RelativeLayout) findViewById(R.id.relativeEmpty);
        mTxtNoRoutes = (TextView) findViewById(R.id.txtNoRoutes);

        mSpnRoadMaps = (SearchableSpinner) findViewById(R.id.spnRoadMaps);
        mTxtRoadMapCode = (TextView) findViewById(R.id.txtCode);
        mTxtRoadMapKms = (TextView) findViewById(R.id.txtKms);
        mTxtRoadMapHours = (TextView) findViewById(R.id.txtHours);

        mRecyclerDeliveries = (RecyclerView) findViewById(R.id.recyclerDeliveries);
        mRecyclerRoadMaps = (RecyclerView) findViewById(R.id.recyclerRoadMaps);

        mEdtFechaRuta = (EditText) findViewById(R.id.fechaValue);
        mEdtFechaRuta.setText(StringHelper.today());

        mEdtHoraRuta = (EditText) findViewById(R.id.horaValue);
        mEdtHoraRuta.setText(StringHelper.hourNow());

        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);

        // seteamos Spinners
        mSpnRoadMaps.setPositiveButton(getString(R.string.seleccionar));
        mSpnRoadMaps.setTitle(getString(R.string.select_road_map));

        mSpnTypeRoute.setTitle(getString(R.string.select_type_route));
        mSpnTypeRoute.setPositiveButton(getString(R.string.seleccionar));

        // listenners
        mTxtRoadMapCode.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        mSpnTypeRoute.setOnItemSelectedListener(this);
        mSpnRoadMaps.setOnItemSelectedListener(this);

        // monthOfYear arrives zero-based, which is the same convention Calendar.MONTH uses, so it
        // is stored unchanged before the field is reformatted.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateRoute();
            }
        };

        // Only hour and minute are set; updateTimeRoute shows just those two, and build appends
        // ":00" for the seconds.
        final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendar.set(Calendar.MINUTE, minute);
                updateTimeRoute();
            }
        };

        mEdtFechaRuta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(CreateRouteActivity.this, date, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        mEdtHoraRuta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The true argument asks for a 24-hour picker, matching the "HH:mm" pattern the
                // chosen time is shown in.
                new TimePickerDialog(CreateRouteActivity.this, time, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true).show();
            }
        });

    }


    // tomamos la referencia de las views de ETA
    private void setEta(final String eta) {
        // The ETA views are looked up here rather than in onCreate, so mTxtEta is only assigned
        // once a road map's details have been shown; setEtaTime writes to it and depends on this
        // having run first. Registering this activity as the listener sends taps on the search
        // image and the ETA text to onClick.
        mImgSearch = (ImageView) findViewById(R.id.imgSearch);
        mTxtEtaTitle = (TextView) findViewById(R.id.txtEtaTitle);
        mTxtEta = (TextView) findViewById(R.id.txtEta);

        mImgSearch.setOnClickListener(this);
        mTxtEta.setOnClickListener(this);

        // The header string is parsed as HTML so that markup in the resource is rendered instead
        // of shown as text.
        mTxtEtaTitle.setText(Html.fromHtml(getString(R.string.hdr_eta)));
        mTxtEta.setText(eta);
    }

    // ponemos la fecha seleccionada en el editText
    private void updateDateRoute() {
        String myFormat = "dd/MM/yyyy";
        // Uses the device's default locale; the text produced here is what build later reads back
        // and sends.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        mEdtFechaRuta.setText(sdf.format(mCalendar.getTime()));
    }

    // ponemos la hora seleccionada en el editText
    private void updateTimeRoute() {
        String myFormat = "HH:mm";
        // HH gives a zero-padded 24-hour value, so hour 9 and minute 5 show as "09:05"; build
        // turns that into "09:05:00".
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        mEdtHoraRuta.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Receives a newly chosen ETA text, shows it underlined across its full length, and stores it
     * on the selected road map so later reads of that object see the new value.
     */
    @Override
    public void setEtaTime(String date, boolean status) {
        SpannableString content = new SpannableString(date);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        if (mSelectedRoadMap != null) {
            mSelectedRoadMap.setEta(date);
        }

        mTxtEta.setText(content);
    }

    /**
     * getRoadMapsForRoute.
     */
    private void getRoadMapsForRoute() {

        // Shows progress, asks RouteController for the employee's road maps, and on success fills
        // the road-map spinner; the progress indicator is hidden in every branch, either here on
        // the UI thread or inside onFailed.
        showProgress();

        RouteController.getInstance().onGetRoadMaps(mEmployee, new LTResponse<RoadMapsResponse>() {
            @Override
            public void onSuccess(final RoadMapsResponse response, int code) {

                // A missing response or missing status block counts as a failure; passing a method
                // reference as the retry makes the retry dialog run this same fetch again.
                if (response == null || response.getGenericResponse() == null) {
                    onFailed(CreateRouteActivity.this::getRoadMapsForRoute);
                }

                else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            hideProgress();

                            // A status code other than 200 is not retried; the server's message is
                            // shown in the empty view instead, as it also is when the call
                            // succeeds with no road maps.
                            if (response.getGenericResponse().getCodigo() != 200) {
                                showEmpty(response.getGenericResponse().getMensaje());
                            }

                            else {

                                if (response.getHdrs() == null || response.getHdrs().size() == 0) {
                                    showEmpty(response.getGenericResponse().getMensaje());
                                }

                                else {
                                    hideEmpty();
                                    // The list is copied so later changes to the response's list
                                    // do not affect the stored road maps.
                                    mRoadMaps = new ArrayList<>(response.getHdrs());
                                    buildRoadMapForm();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException ex, int code) {
                onFailed(CreateRouteActivity.this::getRoadMapsForRoute);
            }
        });

    }

    /**
     * saveGeofences.
     */
    private void saveGeofences(RoadMap roadMap) {

        // Stores one geofence per forbidden stop that has a geographic reference, copying its
        // position, description and radius; stops without a reference are skipped. The geofence id
        // is the stop id as text, the same id associateRouteToHdr later uses to link the stop to
        // the created route.
        if (roadMap != null && roadMap.get_paradasProhibidas() != null && roadMap.get_paradasProhibidas().size() > 0) {
            for(Parada parada : roadMap.get_paradasProhibidas()) {

                if (parada.getReferenciaGeografica() != null) {
                    Geocerca geofence = new Geocerca();
                    geofence.setLatitud(parada.getReferenciaGeografica().getLatitude());
                    geofence.setLongitud(parada.getReferenciaGeografica().getLongitude());
                    geofence.setDescripcion(parada.getReferenciaGeografica().getDescripcion());
                    geofence.setRadio(parada.getReferenciaGeografica().getRadio());
                    geofence.setId(String.valueOf(parada.getId()));

                    Database.getmGeofenceDao().addGeofence(geofence);
                }
            }
        }
    }

    /**
     * Failed
     * @param retry the call that failed, made again when the user asks to retry
     */
    private void onFailed(final Runnable retry) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideProgress();

                // mostramos dialogo preguntando si queres reintentar o no.
                DialogHelper.reintentar(CreateRouteActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retry.run();
                    }
                });
            }
        });
    }

    /**
     * getAllVehicles.
     */
    private void getAllVehicles(final List<VehicleEmployee> choferesLst, final CreateRouteRequestParam request) {

        // hacemos el request de Vehicles
        showProgress();

        // The driver list and request are carried through unchanged so the reassignment popup gets
        // the drivers, the vehicles and the request to update. This call takes its employee from
        // UserController rather than from mEmployee.
        AppController.getInstance().onGetVehicles(UserController.getInstance().getEmployee(), new LTResponse<VehiclesResponse>() {
            @Override
            public void onSuccess(final VehiclesResponse response, int code) {

                // A missing response or missing vehicle list goes to the retry dialog; an empty
                // but present list only shows a toast, further down.
                if (response == null || response.getVehicleList() == null) {
                    onVehiclesFailed(choferesLst, request);
                }

                else {

                    if (response.getVehicleList().size() > 0) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                hideProgress();

                                // creamos el modelo para la pantalla de reasignación
                                List<Vehiculo> vehicles = new ArrayList<Vehiculo>();

                                for(VehicleEmployee e : response.getVehicleList()) {
                                    // The popup needs Vehiculo objects, so each VehicleEmployee is
                                    // turned into one carrying its id as an Integer and its
                                    // description.
                                    vehicles.add(new Vehiculo(Integer.valueOf(e.getId()), e.getDescripcion()));
                                }

                                showReasignPopup(choferesLst, vehicles, request);
                            }
                        });
                    }

                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                // avisamos que no hay vehiculos
                                Toast.makeText(getApplicationContext(), getString(R.string.no_vehicles), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(IOException ex, int code) {
                onVehiclesFailed(choferesLst, request);
            }
        });
    }

    /**
     * onVehiclesFailed
     * @param choferesLst
     */
    private void onVehiclesFailed(final List<VehicleEmployee> choferesLst, final CreateRouteRequestParam request) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideProgress();

                // mostramos dialogo preguntando si queres reintentar o no.
                DialogHelper.reintentar(CreateRouteActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAllVehicles(choferesLst, request);
                    }
                });
            }
        });
    }

    /**
     * getChoferes.
     */
    private void getChoferes(final CreateRouteRequestParam request) {
        // First step of reassignment: fetches the drivers and, when at least one comes back, moves
        // on to fetching vehicles, so the popup only opens after both lists have loaded.
        showProgress();

        RouteController.getInstance().onGetChoferes(mEmployee, new LTResponse<EmployeeResponse>() {
            @Override
            public void onSuccess(final EmployeeResponse response, int statusCode) {

                // Unlike the road-map and delivery fetches, a status code other than 200 is
                // treated here as a failure and offers a retry rather than an empty message.
                if ((response == null)
                || (response.getGenericReponse() == null || response.getGenericReponse().getCodigo() != 200)) {
                    onChoferesFailed(request);
                }

                else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            hideProgress();

                            if (response.getChoferesList() != null && response.getChoferesList().size() > 0) {
                                getAllVehicles(response.getChoferesList(), request);
                            }

                            else {
                                // avisamos que no hay choferes
                                Toast.makeText(getApplicationContext(), getString(R.string.no_choferes), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException ex, int code) {
                onChoferesFailed(request);
            }
        });
    }

    /**
     * onChoferesFailed
     */
    private void onChoferesFailed(final CreateRouteRequestParam request) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hideProgress();

                // mostramos dialogo preguntando si queres reintentar o no.
                DialogHelper.reintentar(CreateRouteActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getChoferes(request);
                    }
                });
            }
        });
    }

    /**
     * getDeliveriesForRoute.
     */
    private void getDeliveriesForRoute() {

        // Clearing the selection means a delivery route never links geofences in createRoute, and
        // build passes a null road map in the request.
        mSelectedRoadMap = null;

        showProgress();

        RouteController.getInstance().onGetDeliveries(mEmployee, new LTResponse<DeliveriesResponse>() {
            @Override
            public void onSuccess(final DeliveriesResponse response, int code) {

                if (response == null || response.getGenericResponse() == null) {
                    onFailed(CreateRouteActivity.this::getDeliveriesForRoute);
                }

                else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            hideProgress();

                            // A non-200 status shows the empty view with a blank message; a
                            // successful call with no delivery points shows a fixed message
                            // instead.
                            if (response.getGenericResponse().getCodigo() != 200) {
                                showEmpty("");
                            }

                            else {

                                if (response.getPuntosDeEntrega() == null || response.getPuntosDeEntrega().size() == 0) {
                                    showEmpty("No hay puntos de entrega.");
                                }

                                else {
                                    hideEmpty();
                                    // Copied into mDeliveries, the list that
                                    // showDeliveriesRecycler hands to the adapter and that
                                    // sendDeliveries later scans for checked entries.
                                    mDeliveries = new ArrayList<>(response.getPuntosDeEntrega());
                                    buildRouteDeliveries();
                                }

                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException ex, int code) {
                onFailed(CreateRouteActivity.this::getDeliveriesForRoute);
            }
        });
    }

    /**
     * confirmRouteCreation.
     */
    private void confirmRouteCreation(final CreateRouteRequestParam request) {

        // The message joins three string resources with the employee's description and the
        // vehicle's plate. Confirming creates the route with the request as built; the other
        // button starts the driver, vehicle and popup chain, which changes this same request
        // object before creating.
        DialogHelper.createConfirmationMessage(this, getString(R.string.confirm_route_creation_title), getString(R.string.confirm_route_creation_msg)
        + mEmployee.getDescripcion() + getString(R.string.confirm_route_creation_msg_ii) + mEmployee.getVehiculo().getPatente(),
                getString(R.string.confirmar), getString(R.string.reasignar), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // si confirma, creamos la route
                        createRoute(request);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getChoferes(request);
                    }
                });
    }

    /**
     * createRoute.
     */
    private void createRoute(CreateRouteRequestParam request) {

        // The route counts as created only when the response carries code 200; otherwise the retry
        // repeats createRoute with the same request object.
        showProgress();

        RouteController.getInstance().onCreateRoute(request, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(final GenericResponse response, int code) {

                if (response == null || response.getCodigo() != 200) {
                    onFailed(() -> createRoute(request));
                }

                else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // si el road map era seleccionado, asociamos
                            if (mSelectedRoadMap != null) {
                                // The id returned by the server is used to link this road map's
                                // forbidden stops to the new route before the screen closes.
                                associateRouteToHdr(response.getId());
                            }

                            hideProgress();

                            // avisamos que se guardo la info
                            Toast.makeText(CreateRouteActivity.this, getString(R.string.create_route_ok), Toast.LENGTH_LONG).show();
                            // The activity closes right after a successful creation, so the user
                            // returns to the previous screen.
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException ex, int code) {
                onFailed(() -> createRoute(request));
            }
        });
    }

    /**
     * associateRouteToHdr.
     * @param id
     */
    private void associateRouteToHdr(long id) {

        // Links every forbidden stop id of the selected road map to the given route id in the
        // geofence store; nothing happens when no road map is selected or it has no forbidden
        // stops.
        if (mSelectedRoadMap != null && mSelectedRoadMap.get_paradasProhibidas() != null && mSelectedRoadMap.get_paradasProhibidas().size() > 0) {
            for(Parada parada : mSelectedRoadMap.get_paradasProhibidas()) {
                Database.getmGeofenceDao().associateRoute(parada.getId(), id);
            }
        }
    }

    /**
     * showReasignPopup.
     * @param vehicles
     */
    private void showReasignPopup(final List<VehicleEmployee> choferesList, List<Vehiculo> vehicles, final CreateRouteRequestParam request) {

        final PopupSpinner popup = new PopupSpinner(this, choferesList, vehicles);
        popup.show();
        // The callback is attached after show(), and the popup closes only when both ids are above
        // zero; any other choice leaves it open. The chosen driver and vehicle replace the ids
        // that build took from mEmployee.
        popup.callback = new PopupSpinner.PopupCallBack() {

            @Override
            public void callbackCall(Long chofer, Long vehicle) {
                if (chofer > 0 && vehicle > 0) {

                    request.setEmpleadoId(chofer);
                    request.setVehiculoId(vehicle);

                    // hacemos el request para crear la ruta
                    createRoute(request);

                    popup.dismiss();
                }
            }
        };
    }

    /**
     * buildRouteDeliveries.
     */
    private void buildRouteDeliveries() {

        // Fills the delivery list first, then switches the visible form, and only if the type
        // spinner still shows deliveries.
        showDeliveriesRecycler();
        displayDeliveriesRouteForm();
    }

    /**
     * getNormalizeArray.
     * @param roadMaps
     */
    private List<String> getNormalizeArray(List<RoadMap> roadMaps) {

        // Returns the spinner labels: a placeholder first, then each road map's code in order, so
        // road maps with codes "A1" and "B2" give the placeholder, "A1" and "B2". The placeholder
        // is not put in the map, so selecting it resolves to null in onItemSelected and no details
        // are shown.
        List<String> lsReturn = new ArrayList<String>();

        if (mMapRoadMaps == null) {
            mMapRoadMaps = new HashMap<String, RoadMap>();
        }

        // get road maps
        lsReturn.add(getString(R.string.select));

        for(RoadMap roadMap : roadMaps) {
            lsReturn.add(roadMap.getCodigo());
            mMapRoadMaps.put(roadMap.getCodigo(), roadMap);
        }

        return lsReturn;
    }

    /**
     * buildRoadMaps
     */
    private void buildRoadMaps() {
        // A new adapter is made on each fetch, so the spinner always lists the latest road maps
        // after the placeholder.
        mSpinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getNormalizeArray(new ArrayList<>(mRoadMaps)));
        mSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnRoadMaps.setAdapter(mSpinnerArrayAdapter);
    }

    /**
     * buildRoadMapForm.
     */
    private void buildRoadMapForm() {
        buildRoadMaps();
        displayRoadMapForm();
    }

    /**
     * showRoadMapDetails.
     */
    private void showRoadMapDetails() {
        // Needs a non-null mSelectedRoadMap; kilometres and hours are formatted by StringHelper
        // with fixed " KMS" and " HS" suffixes, then the ETA views and the stops list are filled.
        mTxtRoadMapKms.setText(StringHelper.doubleFormat(mSelectedRoadMap.getKm()) + " KMS");
        mTxtRoadMapHours.setText(StringHelper.doubleFormat(mSelectedRoadMap.getHoras()) + " HS");
        setEta(mSelectedRoadMap.getEta());

        showRoadMapsRecycler();
    }

    /**
     * getDataForRoutes.
     */
    private void getDataForRoutes() {

        // The route type is found by comparing the selected text with string resources; the two
        // checks are separate, so at most one matches unless both resources have the same text.
        if (mSpnTypeRoute.getSelectedItem() != null && mSpnTypeRoute.getSelectedItem().toString().compareTo(getString(R.string.route_road_maps)) == 0) {
            getRoadMapsForRoute();
        }

        if (mSpnTypeRoute.getSelectedItem() != null && mSpnTypeRoute.getSelectedItem().toString().compareTo(getString(R.string.route_deliveries)) == 0) {
            getDeliveriesForRoute();
        }
    }

    /**
     * displayRoadMapForm.
     */
    private void displayRoadMapForm() {

        // The form switches only if the spinner still shows road maps, so a fetch that finishes
        // after the user changed the type does not bring back the wrong form.
        if (mSpnTypeRoute.getSelectedItem() != null
                && mSpnTypeRoute.getSelectedItem().toString().compareTo(getString(R.string.route_road_maps)) == 0) {
            mRelativeRoadMaps.setVisibility(View.VISIBLE);
            mRelativeDeliveries.setVisibility(View.GONE);
        }
    }

    /**
     * displayDeliveriesRouteForm.
     */
    private void displayDeliveriesRouteForm() {

        if (mSpnTypeRoute.getSelectedItem() != null
                && mSpnTypeRoute.getSelectedItem().toString().compareTo(getString(R.string.route_deliveries)) == 0) {
            mRelativeRoadMaps.setVisibility(View.GONE);
            mRelativeDeliveries.setVisibility(View.VISIBLE);
        }
    }

    /**
     * showEmpty.
     */
    private void showEmpty(String msg) {
        // Hides both forms as well as showing the message, so no stale list stays visible under
        // the empty view.
        mRelativeEmpty.setVisibility(View.VISIBLE);
        mRelativeRoadMaps.setVisibility(View.GONE);
        mRelativeDeliveries.setVisibility(View.GONE);

        mTxtNoRoutes.setText(msg);
    }

    /**
     * hideEmpty.
     */
    private void hideEmpty() {
        // Only the empty view is hidden here; the matching form is made visible afterwards by the
        // display methods.
        mRelativeEmpty.setVisibility(View.GONE);
        mTxtNoRoutes.setText("");
    }

    /**
     * showDeliveriesRecycler.
     */
    private void showDeliveriesRecycler() {

        mRecyclerDeliveries.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerDeliveries.setLayoutManager(llm);

        // The adapter gets mDeliveries itself, and sendDeliveries reads the checked flag from
        // those same Delivery objects.
        mDeliveryAdapter = new DeliveryRouteAdapter(mDeliveries, this);
        mRecyclerDeliveries.setAdapter(mDeliveryAdapter);
        mDeliveryAdapter.mCallBack = new DeliveryRouteAdapter.IDeliveryRouteCallBack() {
            @Override
            public void callbackCall(Delivery obj, View v) {

            }
        };
    }

    /**
     * showRoadMapsRecycler.
     */
    private void showRoadMapsRecycler() {

        mRecyclerRoadMaps.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerRoadMaps.setLayoutManager(llm);

        // Lists the selected road map's allowed stops; sendHdr later reads them back through
        // getParadaPermitidaLst to keep the checked ones.
        mRoadMapAdapter = new RoadMapAdapter(mSelectedRoadMap.get_paradasPermitidas(), this);
        mRecyclerRoadMaps.setAdapter(mRoadMapAdapter);
        mRoadMapAdapter.mCallBack = new RoadMapAdapter.IRoadMapCallBack() {
            @Override
            public void callbackCall(Parada obj, View v) {

            }
        };

        // The info block stays hidden until a road map has been chosen for the first time.
        mRelativeInfoRoadMap.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {

            case R.id.spnRoadMaps:
                // The spinner's text is resolved through mMapRoadMaps; the placeholder or an
                // unknown code gives null and leaves the details unchanged.
                mSelectedRoadMap = mMapRoadMaps.get(mSpnRoadMaps.getSelectedItem().toString());

                if (mSelectedRoadMap != null) {
                    showRoadMapDetails();
                }

                break;

            case R.id.spnTypeRoute:

                // Choosing road maps goes through getDataForRoutes, which checks the type again
                // before fetching; choosing deliveries fetches them directly.
                if (mSpnTypeRoute.getSelectedItem().toString().compareTo(getString(R.string.route_road_maps)) == 0) {
                    getDataForRoutes();
                }

                if (mSpnTypeRoute.getSelectedItem().toString().compareTo(getString(R.string.route_deliveries)) == 0) {
                    getDeliveriesForRoute();
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * build.
     */
    private void build() {

        // Assembles the request from the screen state and the inherited mEmployee, then hands it
        // to sendHdr or sendDeliveries.
        CreateRouteRequestParam request = new CreateRouteRequestParam();
        request.setEmployee(mEmployee);

        // seteamos la fecha y hora
        request.setFechaHora(StringHelper.now());
        // fechaHora starts as StringHelper.now() and is replaced only when both fields have text,
        // giving the date text, a space, the time text and ":00", for example a time of "09:05"
        // ends as "09:05:00".
        if (mEdtFechaRuta != null && mEdtFechaRuta.getText() != null && !StringHelper.isEmpty(mEdtFechaRuta.getText().toString())
                && mEdtHoraRuta != null && mEdtHoraRuta.getText() != null && !StringHelper.isEmpty(mEdtHoraRuta.getText().toString())) {
            String dateTime = mEdtFechaRuta.getText().toString().trim() + " " + mEdtHoraRuta.getText().toString().trim() + ":00";
            request.setFechaHora(dateTime);
        }

        // seteamos un empleado
        request.setEmpleadoId(mEmployee.getId());

        // seteamos el vehiculo
        request.setVehiculoId(mEmployee.getVehiculo().getId());

        // Set for both route types; after a delivery fetch mSelectedRoadMap is null, so a delivery
        // request carries no road map.
        request.setHdr(mSelectedRoadMap);

        // Any type other than the road-map text goes to the deliveries branch.
        if (mSpnTypeRoute.getSelectedItem().toString().compareTo(getString(R.string.route_road_maps)) == 0) {
            sendHdr(request);
        }

        else {
            sendDeliveries(request);
        }
    }

    /**
     * sendHdr.
     * @param request
     */
    private void sendHdr(CreateRouteRequestParam request) {

        // Nothing is sent until a road map has been selected, because the stops adapter is only
        // made then, nor while the placeholder is selected again.
        if (mRoadMapAdapter == null || mSelectedRoadMap == null) {
            return;
        }

        // Geofences for the forbidden stops are stored before the confirmation dialog, so they are
        // saved even if the user then cancels it.
        if (mSelectedRoadMap != null) {
            saveGeofences(mSelectedRoadMap);
        }

        // buscamos los chekeados
        List<Parada> waypointLst = new ArrayList<>();
        // Keeps only stops that are checked and have a non-empty duration, then replaces the road
        // map's allowed stops with that filtered list.
        for(Parada permitida : mRoadMapAdapter.getParadaPermitidaLst()) {
            if (permitida.isCkecked() && !StringHelper.isEmpty(permitida.getDuracion())) {
                waypointLst.add(permitida);
            }
        }

        mSelectedRoadMap.set_paradasPermitidas(waypointLst);

        Gson json = new Gson();
        String info = json.toJson(request);

        // confirmar y reasignar ruta
        confirmRouteCreation(request);
    }

    /**
     * sendDeliveries.
     * @param request
     */
    private void sendDeliveries(CreateRouteRequestParam request) {

        // With no deliveries loaded the method returns without a message; with deliveries but none
        // checked, a toast explains why nothing is sent.
        if (mDeliveries == null || mDeliveries.size() == 0) {
            return;
        }

        mSelectedDeliveries = new ArrayList<>();
        for(Delivery delivery : mDeliveries) {
            if (delivery.isCkecked()) {
                mSelectedDeliveries.add(delivery);
            }
        }

        if (mSelectedDeliveries == null || mSelectedDeliveries.size() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.route_without_deliveries), Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the checked deliveries go into the request; the confirmation dialog then decides
        // whether to create or reassign.
        request.setEntregas(mSelectedDeliveries);

        Gson json = new Gson();
        String info = json.toJson(request);

        // confirmar y reasignar ruta
        confirmRouteCreation(request);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // build runs only when validate returns true.
            case R.id.btnConfirm:

                // validamos que todos los campos esten completos y sean validos
                if (validate()) {
                    build();
                }
                break;

            case R.id.imgSearch:
            case R.id.txtCode:

                // enviamos a la pantalla de delivery map con el road map seleccionado
                Bundle bundle = new Bundle();
                // The selected road map goes to the map screen under the key "KEY_ROAD_MAP"; it is
                // null if none has been chosen.
                bundle.putParcelable("KEY_ROAD_MAP", mSelectedRoadMap);
                IntentHelper.goToDeliveryMapWithParams(this, bundle);
                break;

            case R.id.txtEta:
                // The ETA text opens the base class's date picker, passing the tapped view.
                showDatePickerDialog(v);
                break;

            default:
                break;
        }

    }

    /**
     * validate.
     * @return siempre true
     */
    private boolean validate() {

        // TODO: chequeo
        return true;
    }
}
