/*
 * Static device helpers that keep no state of their own beyond constants. The connectivity checks
 * read the active network from ConnectivityManager. getLocation compares the last known fixes of
 * three providers and keeps the newest. Every notification is built by buildNotification on the
 * shared CHANNEL_ID with a tap that opens MainActivity, then posted by notify under a fixed id per
 * kind, so a new notice replaces the previous one of its kind. The remaining methods play sounds,
 * empty the cache directory, place calls, display link bandwidth and toggle the keep-screen-on
 * flag of an activity window.
 */
package com.dravavel.fleettrack.helper;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.services.TrackerService;
import com.dravavel.fleettrack.utils.Constantes;

import java.io.File;

/**
 * Device utilities: connectivity, location, sounds, notifications, screen and phone.
 */
public class DeviceHelper {

    /**
     * All notices built here go to this one channel id. It is handed to
     * TrackerService.getNotificationBuilder with default importance.
     */
    private static final String CHANNEL_ID = "com.dravavel.fleettrack.helper.DeviceHelper";

    // Fixed ids, so each kind of notification replaces its previous one instead of stacking.
    private static final int NOTIFICATION_ON_TRAVEL = 140;
    private static final int NOTIFICATION_MESSAGE = 141;
    private static final int NOTIFICATION_COMPAT = 142;
    private static final int NOTIFICATION_SMALL = 143;
    private static final int NOTIFICATION_PUSH = 144;

    /**
     * True when the device has an active network, connected or not yet.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network rather than throwing.
        return manager != null && manager.getActiveNetworkInfo() != null;
    }

    /**
     * True when the active network is connected, so requests can go out.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no default network, and a null manager or a
        // null network both give false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Only the GPS provider counts here, so network-based location being on does not make this
     * true.
     */
    public static boolean isGpsEnabled(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The newest last known fix of the GPS, network or passive provider; null without permission
     * or without any fix.
     */
    public static Location getLocation(Activity activity) {
        // Either fine or coarse permission is enough. Returning before LocationManager is touched
        // avoids the SecurityException that getLastKnownLocation throws without permission.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // Each provider's last fix is compared by timestamp only, not by accuracy. For example, a
        // GPS fix at time 1000 and a network fix at time 1500 return the network fix.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                // The comparison is strictly greater, so on equal times the earlier provider in
                // the array, GPS first, is kept.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // provider missing or not allowed: try the next one
            }
        }
        // The result is null when no provider has a fix.
        return best;
    }

    /**
     * When the GPS is off, opens the location settings; the caller gets the result with request
     * code Constantes.REQUEST_CHECK_SETTINGS.
     */
    public static void turnOnGps(Context context, Activity activity) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Nothing opens when the GPS is already on or the manager is missing. In that case the
        // caller gets no onActivityResult call.
        if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    Constantes.REQUEST_CHECK_SETTINGS);
        }
    }

    public static void playMP3(Context context, int rawResource) {
        // MediaPlayer.create returns null when the resource cannot be prepared, and then nothing
        // is played.
        MediaPlayer player = MediaPlayer.create(context, rawResource);
        if (player != null) {
            // The player is not kept anywhere, so releasing it on completion is the only cleanup.
            // A started sound also cannot be stopped early from here.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            player.start();
        }
    }

    /**
     * Plays the device's notification sound.
     */
    public static void playRingtone() {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The application context lets this play without an activity. getRingtone can return null
        // when the sound cannot be resolved.
        Ringtone ringtone = RingtoneManager.getRingtone(Application.getInstance(), sound);
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public static void removeAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // cancelAll also removes the ongoing on-travel notice, not just the auto-cancel ones.
            manager.cancelAll();
        }
    }

    /**
     * Notice with the given text; a tap opens the app.
     */
    public static void showCompatNotification(Context context, String message) {
        // This builds the same notice as showNotification(Context, String), but posts it under a
        // different id. Each of the two therefore replaces only its own previous notice.
        notify(context, NOTIFICATION_COMPAT, buildNotification(context, message, R.drawable.ic_truck));
    }

    public static void showNotification(Context context, String message) {
        notify(context, NOTIFICATION_MESSAGE, buildNotification(context, message, R.drawable.ic_truck));
    }

    /**
     * The ongoing "on travel" notice shown while a trip is being recorded.
     */
    public static void showNotification(Activity activity) {
        NotificationCompat.Builder builder = buildNotification(activity,
                activity.getString(R.string.registering_travel), R.drawable.ic_truck);
        // These calls run after buildNotification, so they override its title and its
        // setAutoCancel(true). The notice then stays until it is cancelled in code.
        builder.setContentTitle(activity.getString(R.string.on_travel_title))
                .setOngoing(true)
                .setAutoCancel(false);
        notify(activity, NOTIFICATION_ON_TRAVEL, builder);
    }

    /**
     * A push message, with the notification sound, on its own channel (Android O and later).
     */
    public static void showOreoNotification(Context context, String message) {
        NotificationCompat.Builder builder = buildNotification(context, message, R.mipmap.ic_launcher);
        // BigTextStyle shows the whole message when expanded instead of one truncated line. The
        // launcher icon is used here instead of the truck.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notify(context, NOTIFICATION_PUSH, builder);
    }

    public static void showSmallNotification(String message, int icon) {
        // Uses the application context, so callers need no Context of their own.
        Context context = Application.getInstance();
        notify(context, NOTIFICATION_SMALL, buildNotification(context, message, icon));
    }

    private static NotificationCompat.Builder buildNotification(Context context, String message, int icon) {
        Intent intent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be a service or the application
        // rather than an activity. CLEAR_TOP brings an existing MainActivity forward and closes
        // the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with the same intent gives every notice one shared PendingIntent.
        // FLAG_UPDATE_CURRENT reuses it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The builder is returned unbuilt so that callers can change title, style or flags before
        // notify builds it.
        return TrackerService.getNotificationBuilder(context, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    private static void notify(Context context, int id, NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // A notice posted with an id that is already showing replaces that notice. Without a
            // NotificationManager the notice is silently dropped.
            manager.notify(id, builder.build());
        }
    }

    public static void deleteCache(Context context) {
        // Only the contents of the cache directory are removed; the directory itself is kept,
        // because deleteRecursive never deletes the file it is given.
        deleteRecursive(context.getCacheDir());
    }

    private static void deleteRecursive(File file) {
        if (file == null) {
            return;
        }
        // listFiles returns null for a plain file or an unreadable directory, and then there is
        // nothing to walk.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Recursing first empties a subdirectory before its own delete, since File.delete
                // fails on a directory that is not empty. Delete failures are ignored.
                deleteRecursive(child);
                child.delete();
            }
        }
    }

    /**
     * Calls the number directly when the CALL_PHONE permission is granted, otherwise opens the
     * dialler with it.
     */
    public static void callPhone(String number, Activity activity) {
        // number must not be null; spaces around it are trimmed before it goes into the tel: uri.
        Uri uri = Uri.parse("tel:" + number.trim());
        // ACTION_CALL dials at once and requires CALL_PHONE. ACTION_DIAL only fills the dialler,
        // and the user still has to press call.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivity(new Intent(Intent.ACTION_CALL, uri));
        } else {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, uri));
        }
    }

    /**
     * Shows the estimated download bandwidth of the active network ("SIN CONEXIÓN" without one).
     */
    public static void startSpeedTest(Activity activity, TextView textView) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = null;
        // getActiveNetwork exists only from API 23. On older devices capabilities stays null, so a
        // connected device shows "CONECTADO" instead of a figure.
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && manager.getActiveNetwork() != null) {
            capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        }
        if (!isInternetAvailable(activity)) {
            textView.setText("SIN CONEXIÓN");
        } else if (capabilities == null || capabilities.getLinkDownstreamBandwidthKbps() <= 0) {
            textView.setText("CONECTADO");
        } else {
            int kbps = capabilities.getLinkDownstreamBandwidthKbps();
            // Integer division drops the fraction. For example, 5400 kbps shows "5 Mbps", 999
            // shows "999 Kbps" and 1000 shows "1 Mbps".
            textView.setText(kbps >= 1000 ? (kbps / 1000) + " Mbps" : kbps + " Kbps");
        }
    }

    /**
     * Keeps the screen on while the activity is in front.
     */
    public static void turnScreenOn(Activity activity) {
        // The flag applies only to this activity's window, and turnScreenOff clears the same flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Lets the screen turn off again after the usual timeout.
     */
    public static void turnScreenOff(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
