/*
 * Shows a dialog for choosing which delivery states to filter by, restores the last saved choice
 * when it opens, and on accept saves the new choice and passes it to the caller. onCreate binds
 * the views, then pre-checks boxes from the "deliveries_filter" preference. Accept runs validate,
 * then setResult, saveSelection and the callback in that order, so the stored string and the one
 * passed out are the same. The restore step reads that string back as '|'-separated integers, so
 * the checkbox tags are expected to be integers.
 */
package com.dravavel.fleettrack.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.entity.Job;

//todo: unify every dialogs
public class DialogFilter extends Dialog implements View.OnClickListener {
    /**
     * Filter string built by setResult. It stays null until a build produces a non-empty string,
     * and an empty build keeps the previous value.
     */
    private String result;
    private Activity mActivity;

    private TextView txtAceptar;
    private TextView txtCancelar;
    private TextView txtCompletado;
    private TextView txtPendiente;
    private CheckBox chkTodos;
    private CheckBox chkCompletado;
    private CheckBox chkPendiente;
    private  CheckBox chkRechazado;
    private CheckBox chkRechazoParcial;
    private CheckBox chkEntregaParcial;

    /**
     * Receives the result on accept. It is called without a null check, so it must be assigned
     * before the user presses accept.
     */
    public PopupCallBack callback;

    /**
     * Interface for popup callbacks
     */
    public interface PopupCallBack {
        void callbackCall(String result);
    }

    public DialogFilter(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * Validate dialog selection and results
     */
    private boolean validate() {
        // True when at least one of the six boxes is checked. Pressing accept with all six clear
        // shows the no_filter_selected toast and produces no result.
        return chkTodos.isChecked() || chkCompletado.isChecked() || chkPendiente.isChecked() ||
               chkRechazado.isChecked() || chkRechazoParcial.isChecked() || chkEntregaParcial.isChecked();
    }

    /**
     * Settings string result
     */
    private void setResult() {
        StringBuilder sb = new StringBuilder("");
        if (chkTodos.isChecked()) {
            sb.append(StringHelper.concatWithSeparator(sb, chkTodos.getTag().toString()));
        }

        if (chkCompletado.isChecked()) {
            sb.append(StringHelper.concatWithSeparator(sb, chkCompletado.getTag().toString()));
        }

        if (chkPendiente.isChecked()) {
            sb.append(StringHelper.concatWithSeparator(sb, chkPendiente.getTag().toString()));
        }

        if (chkRechazado.isChecked()) {
            sb.append(StringHelper.concatWithSeparator(sb, chkRechazado.getTag().toString()));
        }

        if (chkRechazoParcial.isChecked()) {
            sb.append(StringHelper.concatWithSeparator(sb, chkRechazoParcial.getTag().toString()));
        }

        if (chkEntregaParcial.isChecked()) {
            sb.append(StringHelper.concatWithSeparator(sb, chkEntregaParcial.getTag().toString()));
        }

        // An empty build leaves result as it was rather than overwriting it.
        if (!StringHelper.isEmpty(sb.toString())) {
            this.result = sb.toString();
        }
    }

    /**
     * Save the latest Deliveries filters selected
     */
    private void saveSelection() {
        // Stores result under the key that completeFiltersIfWereSaved reads, so the next dialog
        // instance opens with this selection.
        StorageHelper.getInstance().putPreferences("deliveries_filter", this.result);
    }

    /**
     * Complete selection in filters if been selected before
     */
    private void completeFiltersIfWereSaved() {
        // chkTodos is cleared first so that it ends checked only if -1 is among the saved values.
        // The other boxes are only ever set checked here, never cleared, so they keep their layout
        // state unless named.
        String result = StorageHelper.getInstance().getPreferences("deliveries_filter");
        if (!StringHelper.isEmpty(result)) {
            chkTodos.setChecked(false);
            String[] filters = result.split("\\|");
            for (String filter : filters) {
                // Each piece goes through Integer.valueOf, so a non-numeric piece throws
                // NumberFormatException out of onCreate. Numbers that match no case are skipped.
                // For example, STATE_PENDING and -1 joined by '|' checks chkPendiente and
                // chkTodos.
                switch (Integer.valueOf(filter)) {
                    case Job.STATE_COMPLETED:
                        chkCompletado.setChecked(true);
                        break;
                    case Job.STATE_PENDING:
                        chkPendiente.setChecked(true);
                        break;
                    case Job.STATE_CANCELED:
                        chkRechazado.setChecked(true);
                        break;
                    case -1:
                        chkTodos.setChecked(true);
                        break;
                    case Job.STATE_CANCELEDPARTIAL:
                        chkRechazoParcial.setChecked(true);
                        break;
                    case Job.STATE_COMPLETEDPARTIAL:
                        chkEntregaParcial.setChecked(true);
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_filter);
        this.txtAceptar         = findViewById(R.id.txtAceptar);
        this.txtCancelar        = findViewById(R.id.txtCancelar);
        this.txtCompletado      = findViewById(R.id.txtCompletado);
        this.txtPendiente       = findViewById(R.id.txtPendiente);
        this.chkTodos           = findViewById(R.id.chkTodos);
        this.chkCompletado      = findViewById(R.id.chkCompletado);
        this.chkPendiente       = findViewById(R.id.chkPendiente);
        this.chkRechazado       = findViewById(R.id.chkRechazado);
        this.chkRechazoParcial  = findViewById(R.id.chkRechazoParcial);
        this.chkEntregaParcial  = findViewById(R.id.chkEntregaParcial);
        this.txtAceptar.setOnClickListener(this);
        this.txtCancelar.setOnClickListener(this);
        this.txtCompletado.setOnClickListener(this);
        this.txtPendiente.setOnClickListener(this);

        // Must run after every checkbox is bound, since it calls setChecked on them.
        this.completeFiltersIfWereSaved();
    }

    @Override
    public void onClick(View view) {
        // txtCompletado and txtPendiente also send clicks here, but they match no case, so
        // clicking them has no effect.
        switch (view.getId()) {
            case R.id.txtAceptar:
                if (this.validate()) {
                    this.onEvent();
                } else {
                    Toast.makeText(getContext(), this.mActivity.getString(R.string.no_filter_selected), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.txtCancelar:
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;
        }
    }

    /**
     * Accept path: builds result, persists it, then calls back with it. The dialog itself is not
     * dismissed here.
     */
    void onEvent() {
        this.setResult();
        this.saveSelection();
        this.callback.callbackCall(this.result);
    }
}
