package com.dravavel.openchat.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dravavel.R;
import com.dravavel.openchat.fragments.LoginScreen;

/**
 * Host of the chat screens. Opens LoginScreen with the extras it was started with
 * ("userOpenFire", "userAdminOpenFire", "isSupport"); LoginScreen then shows the contacts or the
 * support conversation in fragment_container.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main_layout);

        // After a re-creation the fragment manager restores the screen that was shown.
        if (savedInstanceState != null)
            return;

        Bundle args = new Bundle();
        args.putString("userOpenFire", getIntent().getStringExtra("userOpenFire"));
        args.putString("userAdminOpenFire", getIntent().getStringExtra("userAdminOpenFire"));
        args.putBoolean("isSupport", getIntent().getBooleanExtra("isSupport", false));

        LoginScreen loginScreen = new LoginScreen();
        loginScreen.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, loginScreen).commit();
    }
}
