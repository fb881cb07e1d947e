package com.dravavel.fleettrack.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.adapter.ShipmentAdapter;
import com.dravavel.fleettrack.helper.IntentHelper;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.Shipments;

/**
 * The "REMITO" tab of the job detail: the job's delivery notes. A tap opens a note's lines; its
 * buttons reject or confirm the whole note.
 */
public class ShipmentsFragment extends BaseFragment {

    private RecyclerView mRecyclerShipments;
    private ShipmentAdapter mAdapter;

    public ShipmentsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shipments, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The job is read again on every resume, so changes saved in the shipment details show up.
        if (getSuperActivity().mJob != null) {
            getSuperActivity().getCurrentJob(getSuperActivity().mJob.getId());
            initialize();
        }
    }

    private void initialize() {
        final Job job = getSuperActivity().mJob;
        if (job == null || job.getremitos() == null) {
            return;
        }
        mRecyclerShipments = getView().findViewById(R.id.recyclerShipments);
        mRecyclerShipments.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new ShipmentAdapter(getSuperActivity(), job.getremitos());
        mAdapter.mCallBack = new ShipmentAdapter.IShipmentCallBack() {
            @Override
            public void callbackCall(Shipments shipment, View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("SELECTED_JOB", job);
                bundle.putParcelable("SELECTED_SHIPMENT", shipment);
                IntentHelper.goToShipmentDetailsWithParams(getSuperActivity(), bundle);
            }
        };
        mRecyclerShipments.setAdapter(mAdapter);
    }

    /**
     * Rejects the whole delivery note: nothing delivered, saved locally.
     */
    public void rejectShipment(Shipments shipment) {
        getSuperActivity().saveRejection(shipment, mAdapter, getSuperActivity().mJob);
    }

    /**
     * Confirms the whole delivery note: everything delivered, saved locally.
     */
    public void confirmShipment(Shipments shipment) {
        getSuperActivity().saveConfirmation(shipment, mAdapter, getSuperActivity().mJob);
    }
}
