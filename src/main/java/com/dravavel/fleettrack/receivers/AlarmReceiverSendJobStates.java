/*
 * On any broadcast it receives, starts SendStoredJobStatesService with no extras, and picks the
 * start call by Android version.
 */
package com.dravavel.fleettrack.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dravavel.fleettrack.services.SendStoredJobStatesService;

public class AlarmReceiverSendJobStates extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, SendStoredJobStatesService.class);

        // startForegroundService only exists from Android 8.0, so this version check also guards
        // the direct call to it below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(i);
        } else {
            context.startForegroundService(i);
        }
    }
}
