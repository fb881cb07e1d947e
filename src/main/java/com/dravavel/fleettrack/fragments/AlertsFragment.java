/*
 * Lists the stored alerts for the host activity's current job, under the map that BaseMapFragment
 * sets up. On each resume it first asks the host JobDetailActivity to refresh the current job. It
 * then finds the list view, hides the activity's floating buttons and loads that job's alerts from
 * the database into an AlertaAdapter.
 */
package com.dravavel.fleettrack.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.adapter.AlertaAdapter;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.persistence.Database;

import java.util.List;

public class AlertsFragment extends BaseMapFragment {
    private RecyclerView mRecyclerAlerts;
    private AlertaAdapter mAdapter;

    public static AlertsFragment newInstance() {
        return new AlertsFragment();
    }

    public AlertsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alerts, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initialize() {
        // The list is looked up in the activity's view tree, not in this fragment's own view; this
        // runs from onResume, after the layout is attached.
        mRecyclerAlerts = getActivity().findViewById(R.id.recyclerAlerts);
        getSuperActivity().hideFabButtons();
        getDetentionAlerts();
    }

    private void getDetentionAlerts() {
        List<Alerta> lstAlerts = Database.getAlertDAO().fetchAlertsByJob(String.valueOf(getSuperActivity().mJob.getId()));
        // A null or empty result leaves the list without an adapter, so no rows are drawn.
        if (lstAlerts != null && lstAlerts.size() > 0)
            showRecycler(lstAlerts);
    }

    private void showRecycler(List<Alerta> lstAlerts) {
        mRecyclerAlerts.setHasFixedSize(true);
        // A staggered grid with a single span lays the alerts out as a plain vertical list.
        StaggeredGridLayoutManager mgr = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerAlerts.setLayoutManager(mgr);

        mAdapter = new AlertaAdapter(lstAlerts, getContext());
        mRecyclerAlerts.setAdapter(mAdapter);
        mAdapter.mCallBack = new AlertaAdapter.IAlertCallBack() {
            @Override
            public void callbackCall(Alerta alerta, View v) {
                if (null == alerta) return;
                long locationId = alerta.locationId;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // getCurrentJob runs with the id taken from mJob before initialize reads mJob again to
        // query that job's alerts.
        getSuperActivity().getCurrentJob(getSuperActivity().mJob.getId());
        initialize();
    }
}
