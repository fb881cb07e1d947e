/*
 * Shows a dialog for entering how many units of one shipment detail line were delivered, and
 * passes that amount back through a DialogCallback. While the user types, a TextWatcher compares
 * the entry with the ordered quantity, colours the code, description and total fields, and updates
 * amountOk. Accept refuses an amount above the ordered quantity with a toast; otherwise it sets
 * pressAccept and dismisses. The overridden dismiss then reports the amount together with the
 * line's position and id, while Cancel dismisses without reporting.
 */
package com.dravavel.fleettrack.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.ShipmentDetail;
import com.dravavel.fleettrack.utils.DialogCallback;

public class DialogEditShipmentAmountDelivered extends Dialog implements
        View.OnClickListener {

    public Activity mActivity;
    /**
     * Handed back unchanged in the callback, so the caller can find the edited line.
     */
    public int position ;
    public ShipmentDetail shipmentDetail;
    public EditText etObservation;
    /**
     * True only for a non-empty entry not above the ordered quantity; Accept makes its own check
     * and does not read it.
     */
    public boolean amountOk=false;
    /**
     * Set to 1 only by Accept after the amount passes its check; dismiss reports only then, so
     * Cancel and other dismissals send nothing.
     */
    private int pressAccept = 0;
    public Dialog d;
    public DialogCallback dialogCallback;


    public DialogEditShipmentAmountDelivered(Activity a, ShipmentDetail detail, int pos) {
        super(a);
        this.mActivity = a;
        this.shipmentDetail = detail;

        this.position = pos;
    }

    /**
     * Returns this for chaining; it must be set before Accept, because dismiss calls the callback
     * without a null check.
     */
    public DialogEditShipmentAmountDelivered setCallBack(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;



        return this;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_shipment_amount_delivered);
        setSize();
        TextView tvShipmentCode = (TextView) this.findViewById(R.id.tvShipmentCode);
        TextView tvShipmentDescription = (TextView) this.findViewById(R.id.tvShipmentDescription);
        TextView tvShipmentTotal = (TextView) this.findViewById(R.id.tvShipmentTotal);
        etObservation = (EditText) this.findViewById(R.id.etObservation);
        etObservation.addTextChangedListener(new TextWatcher() {
            // The fields turn state_bad when the amount is below the ordered total and white when
            // it is equal. An amount above the total leaves the colours as they are. The field
            // takes up to 9 digits, so its text always fits an int.
            public void afterTextChanged(Editable s) {
                int cantidad = Integer.parseInt(shipmentDetail.getcantidad());
                if (s != null ) {
                    if( !s.toString().equals("")) {
                        int number = 0;
                        number = Integer.parseInt(s.toString());

                        // With 10 ordered: typing 12 leaves the colours and sets false, 10 turns
                        // the fields white, and 6 turns them state_bad; both of the latter set
                        // true.
                        if (number > cantidad ){
                            amountOk=false;
                        }
                        else if (number == cantidad ){
                            tvShipmentDescription.setBackgroundColor(ContextCompat.getColor(Application.getInstance(), R.color.white));
                            tvShipmentCode.setBackgroundColor(ContextCompat.getColor(Application.getInstance(), R.color.white));
                            tvShipmentTotal.setBackgroundColor(ContextCompat.getColor(Application.getInstance(), R.color.white));
                            amountOk=true;
                        }
                        else{
                            amountOk=true;
                            tvShipmentDescription.setBackgroundColor(ContextCompat.getColor(Application.getInstance(), R.color.state_bad));
                            tvShipmentCode.setBackgroundColor(ContextCompat.getColor(Application.getInstance(), R.color.state_bad));
                            tvShipmentTotal.setBackgroundColor(ContextCompat.getColor(Application.getInstance(), R.color.state_bad));
                        }
                    }
                    else {
                        amountOk=false;
                    }

                }
                else{
                    amountOk=false;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });


        tvShipmentCode.setText(shipmentDetail.getcodigoproducto());
        tvShipmentDescription.setText(shipmentDetail.getdescripcion());
        tvShipmentTotal.setText(shipmentDetail.getcantidad() );

        ((Button) findViewById(R.id.btAccept)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry does nothing: there is no toast and the dialog stays open.
                int originalProductAmount = Integer.parseInt(shipmentDetail.getcantidad());
                if (etObservation != null){
                    if (etObservation.getText()!= null){
                        if (!StringHelper.isEmpty(etObservation.getText().toString())){
                            int cantidad = Integer.parseInt(etObservation.getText().toString());
                            // Only amounts above the ordered quantity are refused; equal or lower,
                            // including 0, is accepted.
                            if (cantidad > originalProductAmount)
                            {
                                Toast.makeText(mActivity, "La cantidad ingresada no puede superar al total del remito.", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                pressAccept = 1;
                                dismiss();
                            }
                        }
                    }
                }
            }

        });
        ((Button) findViewById(R.id.btCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setSize(){
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int alto = dm.heightPixels;
        int ancho = dm.widthPixels;

        Window window = getWindow();
        if( null == window )
            return;
        WindowManager.LayoutParams wlp = window.getAttributes();

        // 90% of the screen width, rounded: 720 px gives Math.round(648.0) = 648; the height
        // follows the content.
        wlp.width= (int) Math.round(ancho*0.9);
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes( wlp );
    }

    /**
     * The buttons use their own listeners, so this class-level handler does nothing.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void dismiss()
    {
        // The dialog closes first, then the callback runs with the typed amount parsed as a long,
        // the position and the detail's id as a string; with 10 ordered and 6 typed, that is
        // getResults(6, position, id).
        super.dismiss();
        if (pressAccept == 1){
            if (etObservation != null){
                if (etObservation.getText()!= null){
                    if (!StringHelper.isEmpty(etObservation.getText().toString())){
                        long amount =  Long.parseLong(etObservation.getText().toString());
                        dialogCallback.getResults(amount,position, String.valueOf(shipmentDetail.getId()));
                    }
                }
            }
        }

    }
}
