/*
 * On each connectivity broadcast, compares the network state saved last time with the current one.
 * If there was no saved state or it differs, it starts the services that resend stored job states
 * and stored images, three seconds later on a Handler.
 */
package com.dravavel.fleettrack.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.dravavel.fleettrack.helper.DeviceHelper;
import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.helper.StringHelper;
import com.dravavel.fleettrack.services.SendStoredImagesService;
import com.dravavel.fleettrack.services.SendStoredJobStatesService;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * This preference key holds the last seen state as the string "true" or "false".
     */
    private static final String NETWORK_AVAILABLE = "NETWORK_AVAILABLE";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String lastStatusConection = StorageHelper.getInstance().getPreferences(NETWORK_AVAILABLE);
        final String actualStatusConection = String.valueOf(DeviceHelper.isNetworkAvailable(context));

        // The new state is saved before the delayed check, so a second broadcast within three
        // seconds already compares against this value.
        StorageHelper.getInstance().putPreferences(NETWORK_AVAILABLE, actualStatusConection);

        // Resend stored data only when the connectivity state actually changed
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both values were captured at broadcast time, so the delay does not re-read the
                // network. An empty previous value, as on first run, also triggers the resend.
                if (StringHelper.isEmpty(lastStatusConection) || lastStatusConection.compareTo(actualStatusConection) != 0) {
                    startSendJobsService(context);
                    startSendImagesService(context);
                }
            }
        }, 3 * 1000);
    }

    private void startSendJobsService(Context context) {
        Intent i = new Intent(context, SendStoredJobStatesService.class);
        // Only the job-states service gets this extra, and the key doubles as its value.
        i.putExtra("KEY_MANUAL_FORCED_SYNC", "KEY_MANUAL_FORCED_SYNC");

        // From Android 8.0 on, a foreground start is needed, and the service must call
        // startForeground promptly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(i);
        } else {
            ContextCompat.startForegroundService(context, i);
        }
    }

    private void startSendImagesService(Context context) {
        Intent i = new Intent(context, SendStoredImagesService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(i);
        } else {
            ContextCompat.startForegroundService(context, i);
        }

    }
}
