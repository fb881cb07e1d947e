/*
 * Loads the stops that can still be added to a route, lists them for checking, sends the checked
 * ones to the server, and shows the stops already chosen as map markers next to an arrival time.
 * onCreate binds the views and asks for the map, and onMapReady starts the first getStopsRoute
 * call. Its reply fills the list through checkIfShouldShowList and showRecycler, replaces
 * mSelectedStops, and draws markers with printMarkers. Confirming runs validate, then addNewStop,
 * which reloads through getStopsRoute on success. Every network callback posts its UI work with
 * runOnUiThread, and mStops, mSelectedStops and mAdapter are shared across these steps.
 */
package com.dravavel.fleettrack.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.adapter.StopsAdapter;
import com.dravavel.fleettrack.api.GenericResponse;
import com.dravavel.fleettrack.api.request.RouteDetailRequest;
import com.dravavel.fleettrack.api.response.StopRouteResponse;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.controller.RouteController;
import com.dravavel.fleettrack.model.entity.Parada;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllowedStopsActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {


    private RecyclerView mRecyclerStops;
    private TextView mTxtEmpty;
    private TextView mTxtEta;
    private Button mBtnConfirm;
    private Button mBtnActualizar;
    private EditText mEdtComentario;
    private RelativeLayout mRelativeComentario;
    private RelativeLayout mRelativeMap;
    /**
     * Route identifier read from the launching intent under "KEY_ROUTE". Every request built here
     * carries it, and if it is empty onMapReady loads nothing.
     */
    private String mRouteId;
    private GoogleMap mGoogleMap;
    private SupportMapFragment mapFragment;

    /**
     * Private copy of the available stops shown in the list, made in showRecycler and pruned in
     * removeNextStops.
     */
    private List<Parada> mStops;
    /**
     * Stops chosen for the trip. getStopsRoute replaces it with the server's chosen list, and
     * getSelectedStops appends to it.
     */
    private List<Parada> mSelectedStops;

    /**
     * Null until the first non-empty stop list reaches showRecycler, so getSelectedStops relies on
     * a list having been shown.
     */
    private StopsAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allowed_stops);
        setupActionBarWithBackButton();
        mRouteId = getIntent().getStringExtra("KEY_ROUTE");
        mRecyclerStops = findViewById(R.id.recyclerStops);
        mBtnConfirm = findViewById(R.id.btnConfirmar);
        mBtnActualizar = findViewById(R.id.btnActualizar);
        mEdtComentario = findViewById(R.id.edtComentario);
        mTxtEmpty = findViewById(R.id.txtEmpty);
        mTxtEta = findViewById(R.id.txtEta);
        mRelativeMap = findViewById(R.id.relative_map);
        mRelativeComentario = findViewById(R.id.relativeComentario);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        mBtnConfirm.setOnClickListener(this);
        mTxtEta.setOnClickListener(this);
        // Loading the stops waits for onMapReady, so the map exists by the time markers are drawn.
        mapFragment.getMapAsync(this);
        // The ETA text has both a click listener and this touch listener, and both can open the
        // date picker.
        setOnClickListener(mTxtEta);
    }

    /**
     * Opens the date picker when a touch is released at a raw screen X at or beyond the width of
     * the view's right compound drawable. Returning true consumes that touch. Returning false lets
     * the view's own click listener handle it.
     */
    private void setOnClickListener(TextView tv) {
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 is the right drawable, because getCompoundDrawables returns left, top,
                // right and bottom in that order.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (tv.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        showDatePickerDialog(tv);
                        return true;
                    }
                }

                return false;
            }
        });
    }

    /**
     * Builds a new single-column adapter on each call, over a copy of the given list, so later
     * removals from mStops leave the caller's list untouched.
     */
    private void showRecycler(List<Parada> mStops) {
        this.mStops = new ArrayList<>(mStops);
        mRecyclerStops.setVisibility(View.VISIBLE);
        mRecyclerStops.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerStops.setLayoutManager(layoutManager);
        mAdapter = new StopsAdapter(this.mStops, AllowedStopsActivity.this);
        mRecyclerStops.setAdapter(mAdapter);
        mAdapter.mCallBack = new StopsAdapter.IStopCallBack() {

            @Override
            public void callbackCall(Parada item, View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        };
    }

    /**
     * With a null or empty list, hides the list and the confirm button, shows the empty message
     * and drops the map's bottom margin to 0. Otherwise it shows the list and the button with a
     * 20-pixel bottom margin under the map, then rebuilds the adapter.
     */
    private void checkIfShouldShowList(List<Parada> addresses) {
        if (addresses == null || addresses.size() == 0) {
            mRecyclerStops.setVisibility(View.GONE);
            mBtnConfirm.setVisibility(View.GONE);
            mTxtEmpty.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) mRelativeMap.getLayoutParams();
            relativeParams.setMargins(0, 0, 0, 0);
            mRelativeMap.setLayoutParams(relativeParams);
        } else {
            mRecyclerStops.setVisibility(View.VISIBLE);
            mBtnConfirm.setVisibility(View.VISIBLE);
            mTxtEmpty.setVisibility(View.GONE);
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) mRelativeMap.getLayoutParams();
            relativeParams.setMargins(0, 0, 0, 20);
            mRelativeMap.setLayoutParams(relativeParams);
            showRecycler(addresses);
        }
    }


    /**
     * Shows the time underlined after the "LLEGADA: " prefix. When showComments is true it also
     * reveals the comment box, whose update button sends this same time.
     */
    @Override
    public void setEtaTime(String time, boolean showComments) {
        SpannableString content = new SpannableString(time);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mTxtEta.setText(TextUtils.concat("LLEGADA: ", content));
        if (showComments) {
            showComments(time);
        }
    }

    private void showComments(String eta) {
        // Each call replaces the button's previous listener, so the update button always sends the
        // latest ETA with the trimmed comment.
        mBtnActualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateETA(eta, mEdtComentario.getText().toString().trim());
            }
        });
        mRelativeComentario.setVisibility(View.VISIBLE);
    }

    /**
     * Blocks the send with a toast when no stop is checked. Because it goes through
     * getSelectedStops, it also appends the checked stops to mSelectedStops.
     */
    private boolean validate() {
        List<Parada> selectedStops = getSelectedStops();
        if (selectedStops == null || selectedStops.size() == 0) {
            Toast.makeText(this, getString(R.string.add_stops_without_stop), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Sends the checked stops for this route and employee. The manual ETA goes along only when it
     * is non-empty and has at least 15 characters.
     */
    private void addNewStop() {
        showProgress();
        RouteDetailRequest getRouteDetailsRequest = new RouteDetailRequest(mRouteId, String.valueOf(mEmployee.getId()));
        getRouteDetailsRequest.setSteps(getSelectedStops());

        if (!StringHelper.isEmpty(mEtaManual) && mEtaManual.length() >= 15) {
            getRouteDetailsRequest.setEtaManual(mEtaManual);
        }
        // A null success response only hides the progress indicator and shows no message.
        RouteController.getInstance().onAddStepsToTrip(getRouteDetailsRequest, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(final GenericResponse response, int httpCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (response != null) {
                            if (response.getCodigo() == 200) {
                                // Clears the manual ETA so the next send doesn't repeat it, then
                                // reloads the stops without a second spinner because hideProgress
                                // already ran.
                                mEtaManual = "";
                                Toast.makeText(getApplicationContext(), getString(R.string.stop_added_ok), Toast.LENGTH_LONG).show();
                                getStopsRoute(false);
                            } else {
                                DialogHelper.showOkMessage(getApplicationContext(), response.getMensaje());
                            }
                        }
                    }
                });
            }

            // On a network failure the selected stops stay checked in the list, unsent, and the
            // user is offered to send them again.
            @Override
            public void onFailure(IOException error, int httpCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(AllowedStopsActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry calls addNewStop from the start, so it reads the
                                // checked stops again at that moment.
                                addNewStop();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Removes from mStops every stop whose id matches a stop in mSelectedStops, then redraws the
     * list. Nothing happens when mSelectedStops is null or empty.
     */
    private void removeNextStops() {
        if (mSelectedStops != null && mSelectedStops.size() > 0) {
            for (Parada s : mSelectedStops) {
                // The iterator's remove is used because removing from mStops inside a for-each
                // over it would throw ConcurrentModificationException.
                Iterator<Parada> it = mStops.iterator();
                while (it.hasNext()) {
                    Parada x = it.next();
                    if (x.getId() == s.getId()) {
                        it.remove();
                    }
                }
            }
            checkIfShouldShowList(mStops);
        }
    }

    /**
     * Returns only the checked stops from the adapter, in adapter order, and appends each one to
     * mSelectedStops, creating that list on first use. For example, with A checked, B unchecked
     * and C checked, it returns [A, C] and mSelectedStops gains A and C.
     */
    private List<Parada> getSelectedStops() {
        List<Parada> stops = mAdapter.getParadas();
        List<Parada> steps = new ArrayList<>();

        if (stops != null && stops.size() > 0) {
            for (Parada p : stops) {
                if (p.isCkecked()) {
                    if (mSelectedStops == null) {
                        mSelectedStops = new ArrayList<>();
                    }
                    mSelectedStops.add(p);
                    steps.add(p);
                }
            }
        }
        return steps;
    }

    /**
     * Fetches the stops that are still available, the chosen stops and the ETA for this route.
     * showProgress is false when the caller already manages the spinner.
     */
    private void getStopsRoute(boolean showProgress) {
        if (showProgress) {
            showProgress();
        }
        RouteDetailRequest getRouteDetailsRequest = new RouteDetailRequest(mRouteId, String.valueOf(mEmployee.getId()));
        RouteController.getInstance().onGetNextStops(getRouteDetailsRequest, new LTResponse<StopRouteResponse>() {
            @Override
            public void onSuccess(final StopRouteResponse response, int httpCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (response != null) {
                            if (response.getGenericResponse() != null && response.getGenericResponse().getCodigo() == 200) {
                                // A null list of available stops leaves the current list as it is,
                                // while an empty one switches to the empty view.
                                if (response.getProximasParadasDisponibles() != null) {
                                    checkIfShouldShowList(response.getProximasParadasDisponibles());
                                }
                                if (response.getParadasElegidas() != null && response.getParadasElegidas().size() > 0) {
                                    // A non-empty chosen list replaces mSelectedStops entirely and
                                    // is drawn on the map. An empty or null one keeps the earlier
                                    // selection.
                                    mSelectedStops = new ArrayList<>(response.getParadasElegidas());
                                    printMarkers(mSelectedStops);
                                }
                                if (!StringHelper.isEmpty(response.getEta())) {
                                    // An ETA from the server is shown without opening the comment
                                    // box.
                                    setEtaTime(response.getEta(), false);
                                }
                            } else if (response.getGenericResponse() != null) {
                                // A non-200 code with a generic response closes the screen and
                                // toasts the server's message. A reply without a generic response
                                // does nothing beyond hiding the spinner.
                                finish();
                                Toast.makeText(getApplicationContext(), response.getGenericResponse().getMensaje(), Toast.LENGTH_LONG).show();

                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int httpCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure only hides the spinner, so the screen keeps whatever
                        // it showed before.
                        hideProgress();
                    }
                });
            }
        });
    }

    /**
     * Sends the chosen ETA and comment for this route. A 200 hides the comment box, a 500 shows a
     * fixed error dialog, and any other code toasts the server message if there is one.
     */
    private void updateETA(String eta, String comments) {
        showProgress();
        RouteDetailRequest getRouteDetailsRequest = new RouteDetailRequest(mRouteId, eta, comments);
        RouteController.getInstance().onUpdateETA(getRouteDetailsRequest, new LTResponse<GenericResponse>() {
            @Override
            public void onSuccess(final GenericResponse response, int httpCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (response != null) {
                            if (response.getCodigo() == 200) {
                                mRelativeComentario.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), getString(R.string.eta_updated_ok), Toast.LENGTH_LONG).show();
                            } else if (response.getCodigo() == 500) {
                                DialogHelper.showOkMessage(getApplicationContext(), getString(R.string.update_era_error));
                            } else {
                                if (!StringHelper.isEmpty(response.getMensaje())) {
                                    Toast.makeText(getApplicationContext(), response.getMensaje(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int httpCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });
            }
        });
    }

    /**
     * Makes the map visible and adds a green marker per stop, taking latitude and longitude parsed
     * from the stop's string fields. It then frames the camera on them. If the map isn't ready or
     * the list is empty, it adds no markers.
     */
    private void printMarkers(final List<Parada> items) {
        mRelativeMap.setVisibility(View.VISIBLE);
        try {
            // The markers wait for the next layout pass of the map container, because a bounds
            // update with padding needs the map to have a size first; one pass is enough.
            mRelativeMap.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    mRelativeMap.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    final List<Marker> mMarkers = new ArrayList<>();
                    if (items != null && items.size() > 0 && mGoogleMap != null) {
                        for (Parada i : items) {
                            Marker m = mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(i.getReferenciaGeografica().getLatitude()), Double.parseDouble(i.getReferenciaGeografica().getLongitude()))).title(i.getReferenciaGeografica().getDescripcion())
                                    .icon(ResourcesHelper.bitmapDescriptorFromVector(getApplicationContext(), R.drawable.map_marker_green)));
                            mMarkers.add(m);
                        }
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (Marker marker : mMarkers) {
                            builder.include(marker.getPosition());
                        }
                        LatLngBounds bounds = builder.build();
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        // For example, on a screen 1080 pixels wide the padding is (int) 140.4,
                        // which is 140 pixels on each side.
                        int padding = (int) (width * 0.13); // offset from edges of the map 13% of screen
                        final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                        // Bounds around a single point would leave no area to frame, so one marker
                        // gets a fixed zoom of 10 on that stop.
                        if (mMarkers.size() == 1) {
                            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(items.get(0).getReferenciaGeografica().getLatitude()), Double.valueOf(items.get(0).getReferenciaGeografica().getLongitude())), 10));
                        } else {
                            try {
                                mGoogleMap.animateCamera(cu);
                            } catch (Exception e) {
                                // If the bounds animation throws, the camera falls back to zoom 10
                                // on the first stop, which is also the first marker.
                                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(items.get(0).getReferenciaGeografica().getLatitude()), Double.valueOf(items.get(0).getReferenciaGeografica().getLongitude())), 10));
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // INVISIBLE hides the map but keeps its space in the layout.
            mRelativeMap.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map before loading so printMarkers can use it. Without a route id or
        // employee, nothing is requested.
        this.mGoogleMap = googleMap;
        if (!StringHelper.isEmpty(mRouteId) && mEmployee != null) {
            getStopsRoute(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirmar:
                if (validate()) {
                    addNewStop();
                }
                break;
            case R.id.txtEta:
                showDatePickerDialog(v);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver listens for the "distribucion.end.margin.minutes" action only while the
        // screen is started. onStop unregisters it, so these two calls must stay paired.
        registerReceiver(mAutoFinalizeTravelBroadcast,
                new IntentFilter("distribucion.end.margin.minutes"));
    }

    @Override
    public void onStop() {
        unregisterReceiver(mAutoFinalizeTravelBroadcast);
        super.onStop();
    }

}
