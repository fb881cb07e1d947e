/*
 * Displays a map with one marker per job, coloured by job state, for either a road map or a route
 * passed in the launching intent. onCreate prefers the road map and reads the route only when
 * there is none, and it requests the map only when one of them is present. onMapReady turns the
 * road map's deliveries into pending jobs, or takes the route's jobs directly, then places the
 * markers and centres the camera on the first job. While started, the activity listens for the
 * end-margin broadcast through an inherited receiver.
 */
package com.dravavel.fleettrack.activities;

import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.model.Delivery;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.JobLocation;
import com.dravavel.fleettrack.model.entity.RoadMap;
import com.dravavel.fleettrack.model.entity.Route;

import java.util.ArrayList;
import java.util.List;

public class DeliveryMapActivity extends BaseActivity implements OnMapReadyCallback {

    private SupportMapFragment mapFragment;
    private RoadMap mSelectedRoadMap;
    private Route mRoute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_map);
        setupActionBarWithBackButton();

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        mSelectedRoadMap = getIntent().getParcelableExtra("KEY_ROAD_MAP");
        // The road map takes precedence; the route extra is read only when no road map was passed.
        if(mSelectedRoadMap == null) {
            mRoute = getIntent().getParcelableExtra("KEY_ROUTE");
        }

        // With neither extra, the map is never requested and stays empty.
        if(mSelectedRoadMap != null || mRoute != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Builds a pending job from a delivery so that deliveries and route jobs share the same marker
     * code. The latitude and longitude text is parsed with Double.valueOf, and the method returns
     * null when there is no geographic reference.
     */
    private Job deliveryToJob(Delivery delivery){
        if(delivery !=null && delivery.getReferenciaGeografica()!=null) {
            Job job = new Job();
            job.setId(delivery.getId());
            JobLocation jobLocation = new JobLocation(
                                        Double.valueOf(delivery.getReferenciaGeografica().getLatitude()),
                                        Double.valueOf(delivery.getReferenciaGeografica().getLongitude())
                                        );
            job.setLocation(jobLocation);
            job.setDescription(delivery.getDescripcion());
            job.setState(Job.STATE_PENDING);

            return job;
        }
        return null;
    }

    /**
     * Function triggered when map is ready
     *
     * @param googleMap the ready map
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        List<Job> jobs = null;
        if(mSelectedRoadMap != null){
            jobs = new ArrayList<>();
            for (Delivery d : mSelectedRoadMap.get_entregas()) {
                Job j = deliveryToJob(d);
                // deliveries without a geographic reference cannot be placed on the map
                if (j != null)
                    jobs.add(j);
            }
        }
        else if(mRoute != null){
            jobs =  mRoute.getJobs();
        }
        // An empty or absent list adds no markers and leaves the camera where it is.
        if(jobs != null && jobs.size() >0) {
            for (Job job : jobs) {
                googleMap.addMarker(new MarkerOptions().position(new LatLng(job.getLocation().getLatitude(), job.getLocation().getLongitude()))
                        .title(job.getDescription())
                        .icon(ResourcesHelper.bitmapDescriptorFromVector(this.getApplicationContext(), getMarkerByJobState(job))));
            }
            // Centres the camera on the first job at zoom 8, a regional view, instead of fitting
            // all markers.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(jobs.get(0).getLocation().getLatitude(), jobs.get(0).getLocation().getLongitude()), 8.0f));
        }
    }

    /**
     * Gets a marker by Job Status
     *
     * @param job job to place
     * @return marker drawable resource
     */
    private int getMarkerByJobState(Job job) {
        // Canceled jobs are red, completed jobs green and partially canceled jobs violet; every
        // other state, including the pending state given to converted deliveries, falls through to
        // orange.
        switch (job.getState()) {
            case Job.STATE_CANCELED:
                return R.drawable.map_marker_red;
            case Job.STATE_COMPLETED:
                return R.drawable.map_marker_green;
            case Job.STATE_CANCELEDPARTIAL:
                return R.drawable.map_marker_violet;
        }
        return R.drawable.map_marker_orange;
    }


    /**
     * onResume function
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * onStart function
     */
    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so the auto-finalize broadcast is handled only
        // while the activity is started.
        ContextCompat.registerReceiver(this, mAutoFinalizeTravelBroadcast, new IntentFilter("distribucion.end.margin.minutes"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * onStop function
     */
    @Override
    public void onStop() {
        // The receiver is unregistered before super.onStop, matching its registration after
        // super.onStart.
        unregisterReceiver(mAutoFinalizeTravelBroadcast);

        super.onStop();
    }
}
