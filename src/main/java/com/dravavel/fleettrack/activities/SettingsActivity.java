/*
 * Shows a read-only profile: email, name, company and vehicle. A floating button opens profile
 * editing, and an options menu offers the Play Store, sync and a version popup. The fields are
 * filled in initialize(), which runs on every onResume. A name saved in ProfileEditActivity is
 * therefore shown when this screen comes back. The popup is created on demand and closed in
 * onPause.
 */
package com.dravavel.fleettrack.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.helper.DialogHelper;
import com.dravavel.fleettrack.helper.IntentHelper;

public class SettingsActivity extends BaseActivity
        implements View.OnClickListener {

    private RelativeLayout mRelativeLayout;
    private FloatingActionButton mFabEditProfile;
    private TextView mTxtUserEmail, mTxtUserName, mTxtEmpresa, mTxtVehiculo;
    private ImageView mImgAvatar;

    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupActionBarWithBackButton();
    }

    /**
     * Runs on each resume, so the text is read again from the current mUser and mEmployee.
     * mRelativeLayout is set here as well, and showPopupInfo uses it later as the popup anchor.
     */
    private void initialize() {
        mTxtUserEmail = findViewById(R.id.txtEmail);
        mTxtUserName = findViewById(R.id.txtNombre);
        mTxtEmpresa = findViewById(R.id.txtEmpresa);
        mTxtVehiculo = findViewById(R.id.txtVehiculo);
        mImgAvatar = findViewById(R.id.imgAvatar);

        mTxtUserEmail.setText(mUser.email);
        mTxtUserName.setText(mUser.userName);
        // As in the edit screen, "N/A" stands in for a missing company or vehicle, and the company
        // name is upper-cased.
        mTxtEmpresa.setText(mEmployee.getEmpresa() != null ? mEmployee.getEmpresa().getNombre().toUpperCase() : "N/A");
        mTxtVehiculo.setText(mEmployee.getVehiculo()!= null ? mEmployee.getVehiculo().getPatente() : "N/A");

        mRelativeLayout = findViewById(R.id.relativeSettings);
        mFabEditProfile = findViewById(R.id.fabEditProfile);
        mFabEditProfile.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return true;
    }

    /**
     * Builds the popup layout with no parent and puts the version title in front of a fixed
     * version string. It then shows the popup centred over the settings layout.
     */
    private void showPopupInfo() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_info, null);
        ((TextView) view.findViewById(R.id.txtVersion)).setText(getString(R.string.version_title) + "2.3.6.l.69.121121");
        mPopupWindow = DialogHelper.createPopup(view);
        mPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items not listed here fall through to the base handler. That handler also runs after
        // each listed item.
        switch (item.getItemId()) {
            case R.id.action_play_store:
                IntentHelper.goToPlayStore(SettingsActivity.this);
                break;
            case R.id.action_sync:
                IntentHelper.goToSync(SettingsActivity.this);
                break;
            case R.id.action_version_info:
                showPopupInfo();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fabEditProfile) {
            IntentHelper.goToEditProfile(SettingsActivity.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initialize();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

}
