/*
 * Shows a dialog with one searchable spinner of vehicles and passes the chosen vehicle's ID to
 * PopupCallBack. onCreate inflates the layout, wires the confirm and close controls and calls
 * loadSpinners, which builds the display strings and a matching string-to-key map. On confirm,
 * validate rejects the placeholder entry and onEvent maps the chosen text back to its key before
 * calling the callback.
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
import com.dravavel.fleettrack.model.entity.Vehiculo;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PopupSpinnerVehicle extends Dialog implements View.OnClickListener {

    /**
     * Has to be assigned before a valid confirmation, as onEvent calls it directly.
     */
    public PopupCallBack callback;
    private Activity mActivity;
    private ImageView mImgClose;
    private SearchableSpinner mSpinner2;
    private ArrayAdapter<String> mSpn2ArrayAdapter;
    private List<Vehiculo> mVehicles;
    /**
     * Holds a single map at index 0, added by the one getNormalizeArray call in loadSpinners.
     */
    private List<HashMap<String, Long>> mSelectionMap;
    private Button mConfirmButton;
    private Long mSelectedVehicle;
    private TextInputLayout mSpn2Layout;

    public PopupSpinnerVehicle(Activity context, List<Vehiculo> vehicles) {
        super(context);
        mActivity = context;
        mVehicles = vehicles;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_spinner_vehicle);

        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mSpinner2 = (SearchableSpinner) findViewById(R.id.spn2);
        mSpn2Layout = (TextInputLayout) findViewById(R.id.spn2Layout);

        mSpinner2.setTitle(mActivity.getString(R.string.select_vehicle));
        mSpinner2.setPositiveButton(mActivity.getString(R.string.seleccionar));

        mConfirmButton = (Button) findViewById(R.id.btnConfirmar);
        mConfirmButton.setOnClickListener(this);

        mImgClose.setOnClickListener(this);

        loadSpinners();
    }

    /**
     * A selection passes only when it is non-empty and not the placeholder text; otherwise the
     * layout shows the empty-vehicle error and false is returned.
     */
    private boolean validate() {
        boolean isCorrect = true;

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
     * Puts the placeholder first, then each vehicle's value, while mapping each value to its key;
     * the placeholder has no key, and a repeated value keeps the later key. Example: "Van A" (key
     * 4) gives ["<placeholder>", "Van A"] and {"Van A"=4}.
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
                // Closing dismisses without calling the callback.
                if (this.isShowing()) dismiss();
                break;
        }
    }

    /**
     * The callback fires only when the selected text maps to a positive key; a missing or
     * non-positive key is ignored, and onEvent itself does not dismiss the dialog.
     */
    void onEvent() {
        mSelectedVehicle = (mSelectionMap.get(0).get(mSpinner2.getSelectedItem().toString()));
        if (mSelectedVehicle != null && mSelectedVehicle > 0) callback.callbackCall(mSelectedVehicle);
    }

    public interface PopupCallBack {
        void callbackCall(Long vehicleId);
    }

}
