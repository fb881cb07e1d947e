/*
 * Shows a dialog with two searchable spinners, one for drivers and one for vehicles, and reports
 * the chosen pair of IDs through PopupCallBack. onCreate inflates the layout, wires the confirm
 * and close controls, then loadSpinners turns each list into display strings plus a string-to-key
 * map kept in mSelectionMap. On confirm, validate flags any spinner still on the placeholder
 * entry, and onEvent looks the chosen strings back up in those maps before calling the callback.
 */
package com.dravavel.fleettrack.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Spin;
import com.dravavel.fleettrack.model.entity.VehicleEmployee;
import com.dravavel.fleettrack.model.entity.Vehiculo;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopupSpinner extends Dialog implements View.OnClickListener {

    /**
     * Not set by this class; it has to be assigned before the user confirms a valid selection,
     * since onEvent calls it directly.
     */
    public PopupCallBack callback;
    private Activity mActivity;
    private ImageView mImgClose;
    private SearchableSpinner mSpinner, mSpinner2;
    private ArrayAdapter<String> mSpn1ArrayAdapter, mSpn2ArrayAdapter;
    private List<Vehiculo> mVehicles;
    /**
     * One map per spinner, appended in loadSpinners order: index 0 holds driver entries and index
     * 1 vehicle entries, which onEvent relies on.
     */
    private List<HashMap<String, Long>> mSelectionMap;
    private List<VehicleEmployee> mChoferes;
    private Button mConfirmButton;
    private Long mSelectedVehicle;
    private Long mSelectedChofer;
    private TextInputLayout mSpn1Layout;
    private TextInputLayout mSpn2Layout;

    /**
     * The lists are only read when onCreate builds the adapters.
     */
    public PopupSpinner(Activity context, List<VehicleEmployee> choferes, List<Vehiculo> vehicles) {
        super(context);
        mActivity = context;
        mChoferes = choferes;
        mVehicles = vehicles;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_spinner);

        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mSpinner = (SearchableSpinner) findViewById(R.id.spn1);
        mSpinner2 = (SearchableSpinner) findViewById(R.id.spn2);
        mSpn1Layout = (TextInputLayout) findViewById(R.id.spn1Layout);
        mSpn2Layout = (TextInputLayout) findViewById(R.id.spn2Layout);
        mSpinner.setTitle(mActivity.getString(R.string.select_chofer));
        mSpinner.setPositiveButton(mActivity.getString(R.string.seleccionar));

        mSpinner2.setTitle(mActivity.getString(R.string.select_vehicle));
        mSpinner2.setPositiveButton(mActivity.getString(R.string.seleccionar));

        mConfirmButton = (Button) findViewById(R.id.btnConfirmar);
        mConfirmButton.setOnClickListener(this);

        mImgClose.setOnClickListener(this);

        loadSpinners();
    }

    /**
     * Both spinners are checked without stopping at the first failure, so both errors can show at
     * once; a spinner passes only when its selection is non-empty and differs from the placeholder
     * text.
     */
    private boolean validate() {
        boolean isCorrect = true;

        if (mSpinner != null && mSpinner.getSelectedItem() != null
                && !StringHelper.isEmpty(mSpinner.getSelectedItem().toString()) &&
                mSpinner.getSelectedItem().toString().compareTo(mActivity.getString(R.string.empty_select)) != 0) {
            mSpn1Layout.setError("");
        } else {
            mSpn1Layout.setError(mActivity.getString(R.string.empty_chofer));
            isCorrect = false;
        }

        if (mSpinner2 != null && mSpinner2.getSelectedItem() != null
                && !StringHelper.isEmpty(mSpinner2.getSelectedItem().toString()) &&
                mSpinner2.getSelectedItem().toString().compareTo(mActivity.getString(R.string.empty_select)) != 0) {
            mSpn2Layout.setError("");
        } else {
            mSpn2Layout.setError(mActivity.getString(R.string.empty_vehicle));
            isCorrect = false;
        }

        return isCorrect;
    }

    /**
     * Puts the placeholder first, then each item's value, and appends a value-to-key map for the
     * same items; the placeholder gets no key. Example: "Truck 1" (key 12) and "Truck 2" (key 15)
     * give ["<placeholder>", "Truck 1", "Truck 2"] and {"Truck 1"=12, "Truck 2"=15}. A repeated
     * value keeps the later key.
     */
    private List<String> getNormalizeArray(List<Spin> spins) {
        List<String> result = new ArrayList<>();

        if (mSelectionMap == null) mSelectionMap = new ArrayList<>();
        HashMap<String, Long> map = new HashMap<>();
        result.add(mActivity.getString(R.string.empty_select));

        for (Spin spin : spins) {
            result.add(spin.getValue());
            map.put(spin.getValue(), spin.getKey());
        }
        mSelectionMap.add(map);
        return result;
    }

    private void loadSpinners() {
        // Drivers are loaded before vehicles so their map lands at index 0.
        mSpn1ArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                getNormalizeArray(new ArrayList<Spin>(mChoferes)));
        mSpn1ArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mSpn1ArrayAdapter);

        mSpn2ArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                getNormalizeArray(new ArrayList<Spin>(mVehicles)));
        mSpn2ArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner2.setAdapter(mSpn2ArrayAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirmar:
                if (validate()) onEvent();
                break;
            case R.id.imgClose:
                // Closing only dismisses; no callback is made.
                if (this.isShowing()) dismiss();
                break;
        }
    }

    /**
     * The callback fires only when both selected texts map to positive keys; otherwise nothing
     * happens, and the dialog is not dismissed here.
     */
    void onEvent() {
        mSelectedChofer = (mSelectionMap.get(0).get(mSpinner.getSelectedItem().toString()));
        mSelectedVehicle = (mSelectionMap.get(1).get(mSpinner2.getSelectedItem().toString()));
        if (mSelectedChofer != null && mSelectedVehicle != null
                && mSelectedChofer > 0 && mSelectedVehicle > 0)
            callback.callbackCall(mSelectedChofer, mSelectedVehicle);
    }

    public interface PopupCallBack {
        void callbackCall(Long choferId, Long vehicleId);
    }

}
