/*
 * Shows the detail lines of one delivery note (remito) within a job, both taken from intent
 * extras. Floating buttons open the gallery, signature and camera screens and confirm the
 * delivery. Confirming compares each line's ordered and delivered quantities and sets the shipment
 * state to partial or rejected when they differ. It then replaces the shipment inside the job's
 * list and passes the job to a rejection or a confirmation save. Finally it leaves through
 * onBackPressed. mPhotoId is set from the shipment id and keys the gallery and signature flows,
 * and mJobId is set before the camera starts.
 */
package com.dravavel.fleettrack.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.adapter.ShipmentDetailAdapter;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.IntentHelper;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.entity.ShipmentDetail;
import com.dravavel.fleettrack.model.entity.Shipments;
import com.dravavel.fleettrack.utils.Constantes;

import java.util.ArrayList;
import java.util.List;

public class ShipmentDetailsActivity extends BaseActivity
        implements View.OnClickListener
{

    private TextView mTitle;
    private RecyclerView recyclerView;
    private ShipmentDetailAdapter mAdapter;

    private FloatingActionButton mFabScan;
    private FloatingActionButton mFabGallery;
    private FloatingActionButton mFabConfirm;
    private FloatingActionButton mFabSign;

    private Job mJob;
    private Shipments mShipment;

    public static ShipmentDetailsActivity instance;

    public static ShipmentDetailsActivity getInstance() {
        if (instance == null) {
            instance = new ShipmentDetailsActivity();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Both extras are needed to fill the title and the list. If either is missing, no adapter
        // is created and the list stays empty.
        setContentView(R.layout.fragment_shipment_details);

        mJob = getIntent().getParcelableExtra("SELECTED_JOB");
        mShipment = getIntent().getParcelableExtra("SELECTED_SHIPMENT");
        mTitle = findViewById(R.id.tvShipmentTitle);
        recyclerView = findViewById(R.id.recyclerShipmentDetails);

        mFabScan = findViewById(R.id.fabScan);
        mFabGallery = findViewById(R.id.fabGallery);
        mFabConfirm = findViewById(R.id.fabConfirmation);
        mFabSign = findViewById(R.id.fabSign);

        // The icons are set in code for all four buttons. The confirm button gets its listener in
        // loadFloatingMenuOptions rather than with the others.
        mFabConfirm.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_check_white));
        mFabScan.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_photo_camera_white));
        mFabGallery.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_gallery));
        mFabSign.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_sign));

        mFabScan.setOnClickListener(this);
        mFabGallery.setOnClickListener(this);
        mFabSign.setOnClickListener(this);

        loadFloatingMenuOptions();

        if(mJob != null && mShipment != null){
            showDetails();
        }

        checkViewButtons();

    }

    private void checkViewButtons() {
        mFabConfirm.setVisibility(View.VISIBLE);
    }

    private void showDetails() {
        mTitle.setText("REMITO: " + mShipment.getcodigoremito());
        // The shipment id, as a string, identifies the gallery photo and the signature for this
        // shipment.
        mPhotoId = String.valueOf(mShipment.getId());
        showRecycler();
    }

    private void showRecycler() {
        // The adapter holds the shipment's detail list, and confirmEditedShipment later reads the
        // delivered quantities back from it.
        mAdapter = new ShipmentDetailAdapter(this, mShipment.getdetalleremito(), mJob);

        recyclerView.setLayoutManager(new LinearLayoutManager(Application.getInstance()));
        recyclerView.setAdapter(mAdapter);
    }

    public void loadFloatingMenuOptions() {

        mFabConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmChanges();
            }
        });
    }

    public void confirmChanges() {
        confirmEditedShipment();
    }

    public void confirmEditedShipment() {
        boolean todoEntregado = false, faltanteEntrega = false;
        //aca se recuperan los datos guardados
        List<Shipments> itemsArray = mJob.getremitos();

        for(ShipmentDetail item : mAdapter.mDataset){
            // compareTo is used so that only the numeric values are compared. A result other than
            // 0 means the delivered amount differs from the ordered one in either direction.
            if(item.getcantidad().compareTo(item.getcantidadentregada())!=0){
                // No se entrego todo lo pedido
                faltanteEntrega = true;
            }else{
                todoEntregado = true;
            }
        }
        if(faltanteEntrega){
            if(todoEntregado) {
                // Entrega Parcial
                mShipment.setEstado(Job.STATE_CANCELEDPARTIAL);
            }else{
                // Entrega rechazada
                mShipment.setEstado(Job.STATE_CANCELED);
            }
            // The state is set before the shipment is written into the job's list, so the job that
            // gets saved already carries the new state.
            saveJobShipments(itemsArray, mShipment);
            List<Shipments> itemsRechazados = new ArrayList<>();
            itemsRechazados.add(mShipment);
            saveRejectionBD(mJob, itemsRechazados);
        }else{
            saveJobShipments(itemsArray, mShipment);
            List<Shipments> itemsConfirmados = new ArrayList<>();
            itemsConfirmados.add(mShipment);
            saveConfirmBD(mJob, itemsConfirmados);
        }

        // Leaves the screen once the save has been handed off.
        onBackPressed();

    }

    /**
     * Finds the entry with the same id and replaces it with the edited shipment. list.set is not a
     * structural change, so using it while iterating does not break the loop. The list is then
     * stored back on the job.
     */
    private void saveJobShipments(List<Shipments> itemsArray, Shipments shipment){
        //aca se buscan los datos y se sobreescriben
        for(Shipments item : itemsArray){
            if(item.getId() == shipment.getId()){
                int index = itemsArray.indexOf(item);
                itemsArray.set(index, shipment);
            }
        }

        mJob.setremitos(itemsArray);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A picked image is forwarded as a URI to the full-image screen together with this
        // shipment's photo id. Other results go to the base class.
        if(requestCode == Constantes.REQUEST_PICK_GALLERY && resultCode == RESULT_OK){
            Uri selectedImage = data.getData();

            Intent intent = new Intent(ShipmentDetailsActivity.this, FullImageActivity.class);
            intent.putExtra("BitmapURI", selectedImage);
            intent.putExtra("photoId", mPhotoId);
            this.startActivity(intent);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.fabGallery:
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, Constantes.REQUEST_PICK_GALLERY);
                break;
            case R.id.fabSign:
                bundle.putString("KEY_SHIPMENT", mPhotoId);
                IntentHelper.goToSignActivity(ShipmentDetailsActivity.this, bundle);
                break;
            case R.id.fabScan:
                // mJobId is only updated for a job with a positive id, so otherwise any earlier
                // value is kept when the camera opens.
                if (mJob != null && mJob.id > 0) {
                    mJobId = String.valueOf(mJob.id);
                }
                startCameraActivity(ShipmentDetailsActivity.this);
                break;
        }
    }
}
