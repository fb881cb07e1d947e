/*
 * Attaches a Google map to the fragment and pins each stored alert of the host activity's current
 * job on it. Once the activity is created, it reuses or adds a child SupportMapFragment tagged
 * mapFragment and requests the map asynchronously. onMapReady then sets the map type. Only when a
 * location permission is granted does it turn on the my-location layer and zoom controls and draw
 * the alerts. Each alert gets one marker, and the camera ends on the last one drawn.
 */
package com.dravavel.fleettrack.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.persistence.Database;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseMapFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener {
    private GoogleMap mGoogleMap;
    private Map<String, Location> mLocationMap;
    private Map<String, Alerta> mAlertMap;
    private RecyclerView mRecycler;
    private TextView mTxtTitle;
    private Polyline mLine;
    private RelativeLayout mAlertDetail;

    public BaseMapFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initialize();
    }

    private void initialize() {
        mRecycler = getActivity().findViewById(R.id.recyclerAlerts);

        SupportMapFragment mapFragment = null;
        FragmentManager mFragmentManager = getChildFragmentManager();
        // Looking the child up by tag first keeps a single map fragment across recreation, because
        // the child fragment manager restores fragments it already held.
        mapFragment = (SupportMapFragment) mFragmentManager.findFragmentByTag("mapFragment");

        if (null == mapFragment) {
            mapFragment = new SupportMapFragment();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.map, mapFragment, "mapFragment");
            fragmentTransaction.commit();
            // Runs the add immediately instead of waiting for the fragment manager's next pass.
            mFragmentManager.executePendingTransactions();
        }

        mapFragment.getMapAsync(this);
    }

    /**
     * Manejador de mapa de google
     *
     * @param googleMap mapa de google
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
        if (mAlertDetail != null) {
            mGoogleMap.setOnMarkerClickListener(this);
        }

        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Without either fine or coarse location permission, the method returns here. The map
        // still shows, but with no location layer, zoom controls or alert markers.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mGoogleMap.setMyLocationEnabled(true);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        showAlerts();
    }

    public void showAlerts() {
        List<Alerta> lstAlerts = Database.getAlertDAO().fetchAlertsByJob(String.valueOf(getSuperActivity().mJob.getId()));

        // Both maps are rebuilt on each call, so entries from an earlier call are dropped.
        mLocationMap = new HashMap<String, Location>();
        mAlertMap = new HashMap<String, Alerta>();

        // Null entries are skipped. Each remaining alert adds a marker and moves the camera, so
        // with three alerts the view ends centred on the third.
        for (int i = 0; i < lstAlerts.size(); i++) {
            if (lstAlerts.get(i) != null) {
                showAlertLocation(lstAlerts.get(i));
            }
        }
    }

    public void showAlertLocation(Alerta alerta) {
        if (null == alerta || null == alerta) {
            return;
        }
        LatLng currentLocation = new LatLng(alerta.latitud, alerta.longitud);
        // Requests zoom level 25; the Maps SDK clamps out-of-range zoom to the map's maximum, so
        // this gives the closest view available at that point.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 25));
        mGoogleMap.addMarker(new MarkerOptions()
                .position(currentLocation));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        LatLng position = marker.getPosition();
        // The lookup key is latitude and longitude turned to text and joined with no separator.
        // Returning true consumes the click, so the map skips its default behaviour of centring on
        // the marker and opening its info window.
        Alerta alerta = mAlertMap.get(position.latitude + "" + position.longitude);
        return true;
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }
}
