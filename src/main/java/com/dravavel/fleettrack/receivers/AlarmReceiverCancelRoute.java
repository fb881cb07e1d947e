/*
 * On any broadcast it receives, starts CancelRouteService and hands it the route key string from
 * the incoming intent, picking the start call by Android version.
 */
package com.dravavel.fleettrack.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dravavel.fleettrack.services.CancelRouteService;

public class AlarmReceiverCancelRoute extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, CancelRouteService.class);
        // The incoming intent must carry extras, because getExtras() is read without a null check;
        // after the copy the key is removed from the incoming intent.
        i.putExtra("KEY_ROUTE", intent.getExtras().getString("KEY_ROUTE"));
        intent.removeExtra("KEY_ROUTE");
        // From Android 8.0 on, a foreground start is needed, and the service must call
        // startForeground promptly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(i);
        } else {
            ContextCompat.startForegroundService(context, i);
        }
    }
}
