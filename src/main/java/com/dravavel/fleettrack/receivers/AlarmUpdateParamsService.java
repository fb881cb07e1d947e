/*
 * On any broadcast it receives, starts UpdateParamsService with an intent that has no extras, and
 * picks the start call by Android version.
 */
package com.dravavel.fleettrack.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dravavel.fleettrack.services.UpdateParamsService;

public class AlarmUpdateParamsService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, UpdateParamsService.class);
        // From Android 8.0 on, a foreground start is needed, and the started service must then
        // call startForeground promptly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(i);
        } else {
            ContextCompat.startForegroundService(context, i);
        }
    }
}
