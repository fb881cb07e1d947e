/*
 * Sets a new password for a user passed in the intent under "user", the last step of password
 * recovery. A confirm tap runs validate(): both fields filled, both at least 8 characters, then
 * equal. Only after that does it send the trimmed password through
 * UserController.onConfirmRecoveryPassword. A body code of 200 shows a toast and goes to login. A
 * missing body or code 500 offers a retry that calls login() again, and other codes show the
 * server message. The eye icons show or hide each password field, and Back always goes to login
 * instead of the previous screen.
 */
package com.dravavel.fleettrack.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.api.response.LoginResponse;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.IntentHelper;
import com.dravavel.fleettrack.model.controller.UserController;
import com.dravavel.fleettrack.model.entity.User;
import com.dravavel.fleettrack.model.rest.core.LTResponse;

import java.io.IOException;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEdtPasswd, mEdtPasswdConfirm;
    /**
     * This private field hides the mUser inherited from BaseActivity, so every request here uses
     * the user taken from the intent.
     */
    private User mUser;
    private ImageView mImgEyePasswd, mImgEyePasswdConfirm;
    private Button mButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_reset_password);
        mEdtPasswd = findViewById(R.id.registry_clave);
        mEdtPasswdConfirm = findViewById(R.id.registry_clave_confirm);
        mImgEyePasswd = findViewById(R.id.imgEyePasswd);
        mImgEyePasswdConfirm = findViewById(R.id.imgEyePasswdConfirm);
        mButton = findViewById(R.id.btnConfirmReset);
        mButton.setOnClickListener(this);
        mImgEyePasswd.setOnClickListener(this);
        mImgEyePasswdConfirm.setOnClickListener(this);

        // The password is later written into this object, so the extra must be present before a
        // confirm tap.
        mUser = getIntent().getParcelableExtra("user");
    }

    /**
     * The null checks cover the fields not being bound yet. validate() shows its own dialog when a
     * check fails, so the else branch only returns.
     */
    private void createNewPassword() {
        if (mEdtPasswd != null && mEdtPasswdConfirm != null) {
            if (validate()) {
                login();
            } else {
                return;
            }
        }
    }

    private void buildUser() {
        // The stored value is trimmed, while validate() counts the length of the untrimmed text.
        mUser.passwd = mEdtPasswd.getText().toString().trim();
    }

    /**
     * validate() runs again here because the retry dialog calls login() directly and skips
     * createNewPassword(). On the normal path this second check passes without showing anything.
     */
    public void login() {
        buildUser();

        if (!validate()) {
            return;
        }

        showProgress();

        UserController.getInstance().onConfirmRecoveryPassword(mUser, new LTResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response, int code) {
                // A null response, or one with no inner response object, is reported as -1, which
                // leads to the retry dialog.
                if (response != null && response.getResponse() != null) {
                    int codigo = response.getResponse().getCodigo();
                    if (codigo == 200) {
                        onLoginSuccess();
                    } else {
                        onLoginFailed(codigo, response.getResponse().getMensaje());
                    }
                } else {
                    onLoginFailed(-1, null);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                onLoginFailed(code, null);
            }
        });
    }

    private void onLoginSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                Toast.makeText(ResetPasswordActivity.this, getString(R.string.reset_password_ok), Toast.LENGTH_SHORT).show();
                // Goes to login and finishes this screen, so Back cannot return to the reset form.
                IntentHelper.goToLoginAndFinish(ResetPasswordActivity.this);
            }
        });
    }

    private void onLoginFailed(final int code, final String message) {

        // -1 and 500 offer a retry that repeats the whole request. Any other code shows the server
        // message, which is null for transport failures.
        if (code == -1 || code == 500) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.reintentar(ResetPasswordActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            login();
                        }
                    });
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.showOkMessage(ResetPasswordActivity.this, message);
                }
            });
        }
    }

    /**
     * The checks run in order and only the first failure is shown. Empty fields come first, then
     * the 8-character minimum, then equality. For example, "abc" and "abc" fail on length, while
     * "abcd1234" and "abcd1235" pass length and fail on equality.
     */
    private boolean validate() {

        if (mEdtPasswd.getText() == null
                || mEdtPasswdConfirm.getText() == null
                || mEdtPasswd.getText().length() == 0
                || mEdtPasswdConfirm.getText().length() == 0) {

            DialogHelper.showOkMessage(this, getString(R.string.empty_field));
            return false;
        } else if(mEdtPasswd.getText().toString().length() < 8 || mEdtPasswdConfirm.getText().toString().length() < 8){
            DialogHelper.showSimpleMessage(this, getResources().getString(R.string.passwd_length));
            return false;
        } else if (mEdtPasswd.getText().toString().compareTo(mEdtPasswdConfirm.getText().toString()) != 0){

            DialogHelper.showOkMessage(this, getString(R.string.password_not_equals));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirmReset:
                createNewPassword();
                break;
            // Each eye icon is paired with its own field, so the two fields can be shown or hidden
            // separately.
            case R.id.imgEyePasswd:
                showHidePassword(mImgEyePasswd, mEdtPasswd);
                break;
            case R.id.imgEyePasswdConfirm:
                showHidePassword(mImgEyePasswdConfirm, mEdtPasswdConfirm);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        IntentHelper.goToLoginAndFinish(this);
    }

}
