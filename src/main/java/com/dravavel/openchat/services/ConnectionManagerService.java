package com.dravavel.openchat.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dravavel.openchat.helper.StorageHelper;
import com.dravavel.openchat.utils.Constantes;
import com.dravavel.openchat.utils.LoggedInEvent;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import de.greenrobot.event.EventBus;

/**
 * Holds the chat's XMPP connection, which the chat screens use through mConnection. Intent extra
 * "event" 0 logs in with "username" and "password" on a worker thread; the outcome is posted as a
 * LoggedInEvent.
 */
public class ConnectionManagerService extends Service {

    private static final String TAG = "ConnectionManager";

    public static AbstractXMPPConnection mConnection;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("event", -1) == 0)
            login(intent.getStringExtra("username"), intent.getStringExtra("password"));

        return START_NOT_STICKY;
    }

    private void login(final String username, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean successful = false;
                try {
                    // One connection at a time: a new login replaces the previous one.
                    if (mConnection != null && mConnection.isConnected())
                        mConnection.disconnect();

                    XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                            .setUsernameAndPassword(username, password)
                            .setServiceName(Constantes.XMPP_DOMAIN)
                            .setHost(Constantes.XMPP_HOST)
                            .setPort(Constantes.XMPP_PORT)
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
                            .build();
                    mConnection = new XMPPTCPConnection(config);
                    mConnection.connect().login();

                    // The contacts screen filters by roster groups as soon as it opens.
                    Roster roster = Roster.getInstanceFor(mConnection);
                    if (!roster.isLoaded())
                        roster.reloadAndWait();

                    StorageHelper.getInstance().putPreferences("KEY_LOGGED_IN_USER", username);
                    successful = true;
                } catch (Exception e) {
                    Log.e(TAG, "Chat login failed for " + username, e);
                }

                EventBus.getDefault().post(new LoggedInEvent(successful));
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
