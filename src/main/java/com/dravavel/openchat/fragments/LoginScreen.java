/*
 * Signs in as soon as the screen is created and then moves on to the next screen. onCreateView
 * reads the user, the admin user and the support flag from its arguments and hands the credentials
 * to ConnectionManagerService. The result comes back as a LoggedInEvent on the default EventBus,
 * which is received only between onStart and onStop. On success this fragment is replaced with
 * ChatScreen or ContactsScreen; on failure, or with an empty user, the activity finishes.
 */
package com.dravavel.openchat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dravavel.R;
import com.dravavel.openchat.helper.StringHelper;
import com.dravavel.openchat.services.ConnectionManagerService;
import com.dravavel.openchat.utils.LoggedInEvent;

import de.greenrobot.event.EventBus;

public class LoginScreen extends Fragment {

    /**
     * Kept only to be passed to the next screen as 'userAdminOpenFire'.
     */
    private String mAdminUserOpenFire;
    private boolean mIsSupport = false;

    private EditText mUsernameText;
    private EditText mPasswordText;
    private Button mLoginButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.login_screen_layout, container, false);

        // Retrieve fragment params
        Bundle args = getArguments();
        // getArguments() must be non-null. A missing 'isSupport' reads as false.
        String userOpenFire = args.getString("userOpenFire");
        mAdminUserOpenFire = args.getString("userAdminOpenFire");
        mIsSupport = args.getBoolean("isSupport");

        // If the OpenFire user is empty, close the activity without logging in
        if (!StringHelper.isEmpty(userOpenFire)) {
            login(userOpenFire, "CHAT_PASSWORD_PLACEHOLDER");
        } else
            getActivity().finish();

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls methods with this name on the main thread. Both fragments receive the same
     * bundle, but only one is committed, and with no back stack entry Back does not return to this
     * screen.
     */
    public void onEventMainThread(LoggedInEvent event) {

        if (event.isSuccessful()) {
            // Go to the chat screen for support, otherwise to the contacts screen
            ChatScreen chatScreen = new ChatScreen();
            ContactsScreen contactsScreen = new ContactsScreen();
            Bundle args = new Bundle();
            args.putString("userAdminOpenFire", mAdminUserOpenFire);
            args.putBoolean("isSupport", mIsSupport);
            chatScreen.setArguments(args);
            contactsScreen.setArguments(args);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            if (mIsSupport)
                transaction.replace(R.id.fragment_container, chatScreen);
            else
                transaction.replace(R.id.fragment_container, contactsScreen);
            transaction.commit();
        } else {
            getActivity().finish();
        }
    }

    public void login(String username, String password) {
        Intent intent = new Intent(getActivity(), ConnectionManagerService.class);
        intent.putExtra("event", 0);
        intent.putExtra("username", username);
        intent.putExtra("password", password);

        // Asks the service to connect and log in. The outcome arrives later through
        // onEventMainThread, not from this call.
        getActivity().startService(intent);
    }

}
