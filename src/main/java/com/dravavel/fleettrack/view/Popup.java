/*
 * Shows a dialog that collects an email and a phone number and passes both to the caller joined by
 * '|'. onCreate binds the fields and sets this class as the click handler for confirm and close.
 * Confirm first requires a valid email; if the phone is empty or shorter than 10 characters, the
 * user must approve through a confirmation dialog before onEvent runs, and otherwise onEvent runs
 * at once. Close only dismisses the popup.
 */
package com.dravavel.fleettrack.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.StringHelper;

//todo: unify every dialogs
public class Popup extends Dialog implements View.OnClickListener {
    private EditText mEdtEmail;
    private EditText mEdtTel;
    private TextInputLayout mEmailLayout;
    private TextInputLayout mTelLayout;
    private Activity mActivity;
    private ImageView mImgClose;
    private Button mConfirmButton;

    /**
     * Must be assigned before confirm succeeds, because onEvent calls it without a null check.
     */
    public PopupCallBack callback;

    /**
     * Interface for popup callbacks
     */
    public interface PopupCallBack {
        void callbackCall(String result);
    }

    public Popup(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup);
        mImgClose           = findViewById(R.id.imgClose);
        mEdtEmail           = findViewById(R.id.edtEmail);
        mEdtTel             = findViewById(R.id.edtTel);
        mEmailLayout        = findViewById(R.id.email_error_layout);
        mTelLayout          = findViewById(R.id.tel_error_layout);
        mConfirmButton      = findViewById(R.id.btnConfirmar);

        this.mConfirmButton.setOnClickListener(this);
        this.mImgClose.setOnClickListener(this);
    }

    /**
     * Validate email input
     * @return true if input match with validations
     */
    private boolean validate() {
        // Checks only the email: empty gives form_empty_email, a bad format gives
        // email_error_format. Each passing step clears the error with an empty string, so stale
        // messages disappear on retry.
        boolean result = false;
        if (StringHelper.isEmpty(this.mEdtEmail.getText().toString())) {
            mEmailLayout.setError(getContext().getString(R.string.form_empty_email));
        } else {
            mEmailLayout.setError("");
            if (!StringHelper.validarEmailWithoutDialog(this.mEdtEmail.getText().toString(), mActivity)) {
                mEmailLayout.setError(getContext().getString(R.string.email_error_format));
            } else {
                mEmailLayout.setError("");
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnConfirmar:
                if (validate()) {
                    // A phone of "12345" has length 5, which is under 10, so the user must confirm
                    // continuing without a cellphone. Pressing continuar there runs onEvent.
                    if (StringHelper.isEmpty(this.mEdtTel.getText().toString()) || this.mEdtTel.getText().toString().length() < 10) {
                        DialogHelper.createConfirmationMessage(mActivity,
                                getContext().getString(R.string.reset_password_confirmation),
                                getContext().getString(R.string.reset_password_without_cellphone),
                                getContext().getString(R.string.continuar), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onEvent();
                                    }
                                });
                    } else {
                        onEvent();
                    }
                }
                break;
            case R.id.imgClose:
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;
        }
    }

    void onEvent() {
        // Passes the email, a '|', and then the phone, untrimmed. An empty phone leaves the string
        // ending in a bare '|'. The popup is not dismissed here.
        this.callback.callbackCall(this.mEdtEmail.getText().toString() +"|"+ this.mEdtTel.getText().toString());
    }
}
