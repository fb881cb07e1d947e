/*
 * Lets the signed-in user change their display name and shows their email, company and vehicle,
 * which cannot be edited here. The views are bound and filled again on every onResume from mUser
 * and mEmployee, which come from BaseActivity. A button tap checks the name, writes it into mUser
 * and sends mUser through UserController. The callback then decides what happens next. A body code
 * of 200 saves the user and returns to settings. A missing body or code 500 offers a retry, and
 * any other code shows the server message in a dialog.
 */
package com.dravavel.fleettrack.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.api.response.LoginResponse;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.IntentHelper;
import com.dravavel.fleettrack.helper.ResourcesHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;

public class ProfileEditActivity extends BaseActivity
        implements View.OnClickListener {

    private ImageView mImgAvatar;
    private EditText mEdtNombre;
    private TextView mTxtEmail, mTxtVehiculo, mTxtEmpresa;
    private Button mBtnUpdateProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        setupActionBarWithBackButton();
    }

    /**
     * Runs from onResume rather than onCreate, so the views and the click listener are set up
     * again each time the screen comes back to the front, and the fields are refilled with the
     * current values.
     */
    private void initialize() {
        mImgAvatar = findViewById(R.id.avatar);
        mEdtNombre = findViewById(R.id.edtNombre);
        mTxtEmail = findViewById(R.id.txtEmail);
        mTxtEmpresa = findViewById(R.id.txtEmpresa);
        mTxtVehiculo = findViewById(R.id.txtVehiculo);
        mBtnUpdateProfile = findViewById(R.id.btnUpdateProfile);
        mBtnUpdateProfile.setOnClickListener(this);
        setActualValues();
    }

    /**
     * A missing company or vehicle shows "N/A". The company name is shown upper-cased, so "Acme"
     * appears as "ACME".
     */
    private void setActualValues() {

        mEdtNombre.setText(mUser.userName);
        mTxtEmail.setText(mUser.email);
        mTxtEmpresa.setText(mEmployee.getEmpresa() != null ? mEmployee.getEmpresa().getNombre().toUpperCase() : "N/A");
        mTxtVehiculo.setText(mEmployee.getVehiculo()!= null ? mEmployee.getVehiculo().getPatente() : "N/A");
        String avatar = mUser.avatarUrl;
    }

    /**
     * Only the name field is checked. The email, company and vehicle are display-only and are
     * never sent from here.
     */
    private boolean validate() {
        return mEdtNombre != null
                && mEdtNombre.getText() != null
                && !StringHelper.isEmpty(mEdtNombre.getText().toString());
    }

    /**
     * Changes the shared mUser object in place before the request is sent, so the new name is in
     * it even if the request then fails.
     */
    private void buildUser() {
        mUser.userName = mEdtNombre.getText().toString().trim();
    }

    /**
     * Also runs again from the retry dialog, and it skips validate() on that path.
     */
    public void edit() {
        buildUser();
        showProgress();

        UserController.getInstance().onEditProfile(mUser, new LTResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response, int code) {
                if (response != null && response.getResponse() != null) {
                    int codigo = response.getResponse().getCodigo();
                    if (codigo == 200) {
                        onEditSuccess();
                    } else {
                        onEditFailed(codigo, response.getResponse().getMensaje());
                    }
                } else {
                    // -1 marks a reply with no usable body, and onEditFailed sends it to the retry
                    // path.
                    onEditFailed(-1, null);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                onEditFailed(code, null);
            }
        });
    }

    private void onEditSuccess() {
        // The UI work is posted to the main thread, whatever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                // Saves the already updated mUser before moving to settings, so settings reads the
                // new name in its own onResume.
                UserController.getInstance().saveUser(mUser);
                ResourcesHelper.hideKeyboard(ProfileEditActivity.this);
                Toast.makeText(getApplicationContext(), getString(R.string.edit_profile_confirm), Toast.LENGTH_SHORT).show();
                IntentHelper.goToSettings(ProfileEditActivity.this);
            }
        });
    }

    private void onEditFailed(final int code, final String message) {

        // -1 (empty body) and 500 offer a retry. Other codes, including transport failures with
        // any other code, show a message dialog. For those failures message is null.
        if (code == -1 || code == 500) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.reintentar(ProfileEditActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the current mUser again without re-reading the name field.
                            edit();
                        }
                    });
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.showOkMessage(ProfileEditActivity.this, message);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUpdateProfile:
                if (validate()) {
                    edit();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initialize();
    }
}
