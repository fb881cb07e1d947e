/*
 * Static helpers with no state of their own. Every alarm goes through alarmIntent, which builds a
 * broadcast PendingIntent for a receiver class with request code 0. Because Intent matching
 * ignores extras, cancelAlarm finds what setAlarm or setRepeatingAlarm registered, and setting a
 * receiver again replaces its earlier alarm. Periods and delays come from stored preferences
 * through getNumberParameter, falling back to Constantes defaults. The other regions colour and
 * label job states, build a bottom banner, open navigation apps through openMap, load images off
 * the main thread, post alerts through TravelController and record their result with
 * Database.alertDAO, and resize, rotate, save and Base64-encode images.
 */
package com.dravavel.fleettrack.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.dravavel.fleettrack.R;
import com.dravavel.fleettrack.api.response.PersistenceResponse;
import com.dravavel.fleettrack.model.controller.TravelController;
import com.dravavel.fleettrack.model.entity.Alerta;
import com.dravavel.fleettrack.model.entity.Job;
import com.dravavel.fleettrack.model.rest.core.LTResponse;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.receivers.AlarmCheckTrackerService;
import com.dravavel.fleettrack.receivers.AlarmCheckUpdateRouteService;
import com.dravavel.fleettrack.receivers.AlarmReceiverCancelRoute;
import com.dravavel.fleettrack.receivers.AlarmReceiverCleanLogs;
import com.dravavel.fleettrack.receivers.AlarmReceiverDriving;
import com.dravavel.fleettrack.receivers.AlarmReceiverRefreshRoute;
import com.dravavel.fleettrack.receivers.AlarmReceiverSendJobStates;
import com.dravavel.fleettrack.receivers.AlarmReceiverStopTracking;
import com.dravavel.fleettrack.receivers.AlarmReceiverSync;
import com.dravavel.fleettrack.receivers.AlarmSendStoredImagesService;
import com.dravavel.fleettrack.receivers.AlarmUpdateParamsService;
import com.dravavel.fleettrack.utils.Constantes;
import com.dravavel.fleettrack.utils.LoggerWriter;
import com.dravavel.fleettrack.view.DialogMapSelectionItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Background alarms of the app's services, plus image, alert, state and map helpers of the
 * screens.
 */
public class ResourcesHelper {

    /**
     * One minute in milliseconds, the unit AlarmManager expects.
     */
    private static final long MINUTE = 60 * 1000;

    /**
     * The package names serve two purposes: getAppIcon uses them to check installation, and
     * openMap pins the intent to them.
     */
    private static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";
    private static final String WAZE_PACKAGE = "com.waze";

    // Longest side, in pixels, of a scanned image once compressed.
    private static final int MAX_IMAGE_SIDE = 1280;

    //region Alarms

    /**
     * Tracker watchdog, every position report period ("period.position.report" seconds, 5 minutes
     * by default).
     */
    public static void setupChecTrackerService(Context context) {
        // The stored value is in seconds, so the default is UPDATE_INTERVAL, which is in
        // milliseconds, divided by 1000.
        long seconds = getNumberParameter("period.position.report", Constantes.UPDATE_INTERVAL / 1000);
        // A stored 120 gives 120000 ms. A stored 0 or a negative value falls back to
        // UPDATE_INTERVAL, so the alarm never gets a zero period.
        long period = seconds > 0 ? seconds * 1000 : Constantes.UPDATE_INTERVAL;
        // The first run is one full period from now, not immediate.
        setRepeatingAlarm(context, AlarmCheckTrackerService.class, period, period);
    }

    public static void cancelAlarmCheckTrackerService(Context context) {
        cancelAlarm(context, AlarmCheckTrackerService.class);
    }

    /**
     * Asks the server every 5 minutes whether the started route changed.
     */
    public static void setupCheckUpdateRouteService(Context context) {
        // The first check is five minutes after setup, and there are no checks before that.
        setRepeatingAlarm(context, AlarmCheckUpdateRouteService.class, 5 * MINUTE, 5 * MINUTE);
    }

    public static void cancelAlarmCheckUpdateRouteService(Context context) {
        cancelAlarm(context, AlarmCheckUpdateRouteService.class);
    }

    public static void setupAlarmUpdateParamsService(Context context) {
        // The parameters refresh hourly, first an hour from now. No cancel method for it exists
        // here, so it repeats until the alarm is cleared some other way.
        setRepeatingAlarm(context, AlarmUpdateParamsService.class, AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR);
    }

    public static void setupAlarmSendImagesService(Context context) {
        // Stored images are retried every 15 minutes, first 15 minutes from now.
        setRepeatingAlarm(context, AlarmSendStoredImagesService.class, 15 * MINUTE, 15 * MINUTE);
    }

    public static void setupCleanLogsAlarmService(Context context) {
        // Log cleanup runs once a day, first a day from now.
        setRepeatingAlarm(context, AlarmReceiverCleanLogs.class, AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY);
    }

    /**
     * Offline sync: first run a minute from now, then every 15 minutes until SyncDataService finds
     * nothing pending and cancels it.
     */
    public static void setupAlarmSyncService(Context context) {
        // A one-minute first delay gives the sync a quick first try, followed by the slower
        // 15-minute retries.
        setRepeatingAlarm(context, AlarmReceiverSync.class, MINUTE, 15 * MINUTE);
    }

    public static void cancelAlarmSyncService(Context context) {
        cancelAlarm(context, AlarmReceiverSync.class);
    }

    /**
     * Ends the trip once the maximum driving time has passed ("distribucion.end.margin.minutes",
     * 12 hours by default).
     */
    public static void setupAlarmDrivingService(Context context) {
        // The stored value is in minutes. For example, 720 gives 720 * 60000 = 43200000 ms.
        long minutes = getNumberParameter("distribucion.end.margin.minutes", Constantes.MAX_DEFAULT_DRIVING);
        // One-shot alarm. A stored 0 or negative value sets a time already past, and AlarmManager
        // delivers that at once.
        setAlarm(context, alarmIntent(context, AlarmReceiverDriving.class, null), minutes * MINUTE);
    }

    public static void cancelAlarmDrivingService(Context context) {
        cancelAlarm(context, AlarmReceiverDriving.class);
    }

    /**
     * Stops tracking "tracking.minutes.after.end.route" minutes from now (60 by default).
     */
    public static void setupAlarmStopTrackingService(Context context) {
        // Like the driving alarm, this reads minutes and fires once. Setting it again replaces the
        // earlier stop time.
        long minutes = getNumberParameter("tracking.minutes.after.end.route", Constantes.TRACKING_AFTER_FINISH_DEFAULT);
        setAlarm(context, alarmIntent(context, AlarmReceiverStopTracking.class, null), minutes * MINUTE);
    }

    public static void cancelAlarmStopTrackingService(Context context) {
        cancelAlarm(context, AlarmReceiverStopTracking.class);
    }

    /**
     * Sends the stored job states every 5 minutes while a route is open.
     */
    public static void setupAlarmSendJobStatesService(Context context) {
        // The first send is five minutes after setup.
        setRepeatingAlarm(context, AlarmReceiverSendJobStates.class, 5 * MINUTE, 5 * MINUTE);
    }

    public static void cancelAlarmSendJobStatesService(Context context) {
        cancelAlarm(context, AlarmReceiverSendJobStates.class);
    }

    /**
     * Runs CancelRouteService for the route right away.
     */
    public static void setupAlarmCancelRouteService(Context context, String route) {
        // A delay of 0 fires as soon as the system delivers it. The route travels as the KEY_ROUTE
        // extra, and a second call before delivery replaces the pending alarm together with its
        // route.
        setAlarm(context, alarmIntent(context, AlarmReceiverCancelRoute.class, route), 0);
    }

    public static void cancelAlarmCancelRouteService(Context context) {
        // This finds the alarm even though it is rebuilt without the route, because extras are not
        // compared when PendingIntents are matched.
        cancelAlarm(context, AlarmReceiverCancelRoute.class);
    }

    /**
     * Runs RefreshRouteService for the route right away.
     */
    public static void setupAlarmRefreshRouteService(Context context, String route) {
        // Shares its request code with other receivers, but the receiver class keeps the intents
        // apart. A second call before delivery replaces the route.
        setAlarm(context, alarmIntent(context, AlarmReceiverRefreshRoute.class, route), 0);
    }

    /**
     * A stored whole-number parameter; the default when it is absent or not a whole number.
     */
    private static long getNumberParameter(String key, long defaultValue) {
        try {
            // Surrounding spaces are ignored, so " 30 " gives 30. Values such as "30.5" or "abc"
            // give the default.
            return Long.parseLong(StorageHelper.getInstance().getPreferences(key).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static PendingIntent alarmIntent(Context context, Class<?> receiver, String route) {
        Intent intent = new Intent(context, receiver);
        if (route != null) {
            intent.putExtra("KEY_ROUTE", route);
        }
        // Receiver class plus request code 0 identify the alarm. FLAG_UPDATE_CURRENT keeps one
        // PendingIntent per receiver and swaps in the new extras.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void setAlarm(Context context, PendingIntent pendingIntent, long delay) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device. From API 19 set is inexact, so
        // delivery may come somewhat later.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
    }

    private static void setRepeatingAlarm(Context context, Class<?> receiver, long firstDelay, long period) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This repeats until cancelAlarm is called for the same receiver. From API 19 repeating
        // alarms are inexact too.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + firstDelay, period,
                alarmIntent(context, receiver, null));
    }

    private static void cancelAlarm(Context context, Class<?> receiver) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cancel matches on the intent's class, action and data, so any alarm this class set for
        // the receiver is removed, whatever its extras.
        alarmManager.cancel(alarmIntent(context, receiver, null));
    }

    //endregion

    //region Keyboard, states and popups

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused the decor view still supplies a window token, so the keyboard can
        // be hidden anyway.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    /**
     * @param editText the field holding the keyboard; when null, whatever has the focus
     */
    public static void hideKeyboard(Activity activity, EditText editText) {
        if (editText == null) {
            hideKeyboard(activity);
        } else {
            // The cast selects the private View overload. Without it, the EditText overload would
            // call itself forever.
            hideKeyboard(activity, (View) editText);
        }
    }

    private static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Colours the view after the job state: completed green, rejected red, partial orange, any
     * other state (pending) grey.
     */
    public static void setJobStateColor(Integer state, View view) {
        // Null and any state not listed below keep the pending grey.
        int color = R.color.state_pending;
        if (state != null) {
            switch (state) {
                case Job.STATE_COMPLETED:
                    color = R.color.state_ok;
                    break;
                case Job.STATE_CANCELED:
                    color = R.color.state_bad;
                    break;
                // Both partial states fall through to the same orange.
                case Job.STATE_CANCELEDPARTIAL:
                case Job.STATE_COMPLETEDPARTIAL:
                    color = R.color.orange;
                    break;
            }
        }
        // color holds a resource id, so it is resolved against the view's own context.
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), color));
    }

    public static void setTextState(Integer state, TextView textView) {
        // The labels are fixed Spanish text, not resources. Null and unknown states read
        // "PENDIENTE".
        String text = "PENDIENTE";
        if (state != null) {
            switch (state) {
                case Job.STATE_COMPLETED:
                    text = "ENTREGADO";
                    break;
                case Job.STATE_CANCELED:
                    text = "RECHAZADO";
                    break;
                case Job.STATE_CANCELEDPARTIAL:
                    text = "RECHAZO PARCIAL";
                    break;
                case Job.STATE_COMPLETEDPARTIAL:
                    text = "ENTREGA PARCIAL";
                    break;
            }
        }
        textView.setText(text);
    }

    /**
     * Traffic light of the dashboard for the ETA deviation in minutes: on time (or early), up to
     * 15 minutes late, or later.
     */
    public static int getTrafficIndicator(int deviation) {
        // For example, -3 and 0 give the ok icon, 15 gives the alert icon and 16 gives the red
        // one.
        if (deviation <= 0) {
            return R.drawable.ic_state_ok;
        }
        if (deviation <= 15) {
            return R.drawable.ic_state_alert;
        }
        return R.drawable.ic_cancel_red;
    }

    /**
     * Shows a banner at the bottom of the container, in the given colour, with an icon, a title
     * and a detail; a tap closes it, and it closes by itself after 10 seconds.
     */
    public static void showPopupStateInfo(Activity activity, int icon, String title, String detail,
                                          final RelativeLayout container, int color) {
        // Nothing is shown without a container or while the activity is finishing.
        if (container == null || activity.isFinishing()) {
            return;
        }
        // 16 dp converted to pixels; at density 2.0 this is 32 px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

        final LinearLayout popup = new LinearLayout(activity);
        popup.setOrientation(LinearLayout.HORIZONTAL);
        popup.setGravity(Gravity.CENTER_VERTICAL);
        popup.setPadding(padding, padding, padding, padding);
        popup.setBackgroundColor(ContextCompat.getColor(activity, color));

        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(icon);
        popup.addView(imageView);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        TextView tvTitle = new TextView(activity);
        tvTitle.setText(title);
        tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
        tvTitle.setTextColor(ContextCompat.getColor(activity, R.color.white));
        TextView tvDetail = new TextView(activity);
        tvDetail.setText(detail);
        tvDetail.setTextColor(ContextCompat.getColor(activity, R.color.white));
        texts.addView(tvTitle);
        texts.addView(tvDetail);
        popup.addView(texts);

        // Full width at the bottom. ALIGN_PARENT_BOTTOM only works because the container is a
        // RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The same Runnable serves both the tap and the timeout. Each call builds its own banner,
        // so several banners can be shown at once, each with its own close.
        final Runnable close = new Runnable() {
            @Override
            public void run() {
                container.removeView(popup);
            }
        };
        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close.run();
            }
        });
        container.addView(popup, params);
        // Ten seconds; the delayed close is posted on the banner itself after it has been added.
        popup.postDelayed(close, 10000);
    }

    /**
     * Options of a job's long press: navigate to it with Google Maps or Waze (when it has a
     * location), or start selecting jobs through the callback.
     */
    public static void showMapsOptions(final Job job, final Activity activity, final View.OnClickListener callback) {
        // The order of the items is what the click handler relies on. With a location, positions 0
        // and 1 are Google Maps and Waze and position 2 is selection. Without one, the list has
        // only the selection item, at 0, which falls through to the callback.
        final List<DialogMapSelectionItem> items = new ArrayList<>();
        final boolean hasLocation = job != null && job.getLocation() != null;
        if (hasLocation) {
            // getAppIcon is null when the app is not installed, and getView then falls back to the
            // stock drawable id.
            items.add(new DialogMapSelectionItem("Navegar con Google Maps", android.R.drawable.ic_dialog_map,
                    getAppIcon(activity, GOOGLE_MAPS_PACKAGE)));
            items.add(new DialogMapSelectionItem("Navegar con Waze", android.R.drawable.ic_menu_directions,
                    getAppIcon(activity, WAZE_PACKAGE)));
        }
        items.add(new DialogMapSelectionItem("Seleccionar entregas", android.R.drawable.checkbox_on_background, null));

        ArrayAdapter<DialogMapSelectionItem> adapter = new ArrayAdapter<DialogMapSelectionItem>(activity,
                android.R.layout.select_dialog_item, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                DialogMapSelectionItem item = items.get(position);
                // An installed app's own icon is preferred over the resource icon.
                Drawable icon = item.appicon != null ? item.appicon : ContextCompat.getDrawable(activity, item.icon);
                if (icon != null) {
                    int size = (int) (32 * activity.getResources().getDisplayMetrics().density);
                    // setCompoundDrawables draws nothing without bounds, so the icon is sized
                    // explicitly to 32 dp.
                    icon.setBounds(0, 0, size, size);
                }
                textView.setCompoundDrawables(icon, null, null, null);
                textView.setCompoundDrawablePadding((int) (12 * activity.getResources().getDisplayMetrics().density));
                return view;
            }
        };

        new AlertDialog.Builder(activity)
                .setTitle(job != null ? StringHelper.getValue(job.getName()) : "")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // hasLocation is checked again because, without a location, position 0 is
                        // the selection item.
                        if (hasLocation && which == 0) {
                            // The google.navigation uri starts turn-by-turn driving to the job's
                            // latitude and longitude.
                            openMap(activity, Uri.parse("google.navigation:q=" + job.getLocation().getLatitude()
                                    + "," + job.getLocation().getLongitude()), GOOGLE_MAPS_PACKAGE);
                        } else if (hasLocation && which == 1) {
                            // The Waze link is https, so when Waze is missing openMap leaves the
                            // package unset and a browser can open it.
                            openMap(activity, Uri.parse("https://waze.com/ul?ll=" + job.getLocation().getLatitude()
                                    + "," + job.getLocation().getLongitude() + "&navigate=yes"), WAZE_PACKAGE);
                        } else if (callback != null) {
                            // The callback gets a null view.
                            callback.onClick(null);
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancelar), null)
                .show();
    }

    /**
     * Opens Google Maps (the app when installed, else the web) with the route through the points;
     * the last one is the destination.
     */
    public static void launchGoogleMapsWithWaypoints(List<Location> waypoints, Activity activity) {
        // waypoints must hold at least one point; the last one becomes the destination and the
        // rest become stops.
        Location destination = waypoints.get(waypoints.size() - 1);
        StringBuilder url = new StringBuilder("https://www.google.com/maps/dir/?api=1&travelmode=driving&destination=")
                .append(destination.getLatitude()).append(",").append(destination.getLongitude());
        // For points A, B and C the url ends with destination=C and waypoints=A%7CB.
        if (waypoints.size() > 1) {
            url.append("&waypoints=");
            for (int i = 0; i < waypoints.size() - 1; i++) {
                if (i > 0) {
                    // %7C is the url-encoded "|" that separates the stops.
                    url.append("%7C");
                }
                url.append(waypoints.get(i).getLatitude()).append(",").append(waypoints.get(i).getLongitude());
            }
        }
        openMap(activity, Uri.parse(url.toString()), GOOGLE_MAPS_PACKAGE);
    }

    /**
     * Views the uri in the given app when it is installed, otherwise in whatever handles it.
     */
    private static void openMap(Activity activity, Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is pinned to the package only when it is installed; otherwise any handler of
        // the uri may take it.
        if (getAppIcon(activity, packageName) != null) {
            intent.setPackage(packageName);
        }
        // When nothing can handle the intent, a toast is shown instead of startActivity throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "No hay una aplicación de mapas instalada", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The launcher icon of an installed app; null when it is not installed.
     */
    private static Drawable getAppIcon(Context context, String packageName) {
        try {
            // Used as an installation check as well: NameNotFoundException means the app is
            // absent.
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A map marker drawn from a drawable resource (vector or bitmap).
     */
    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, int drawableId) {
        // drawableId must name an existing drawable.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Drawables without an intrinsic size report -1. They get 1 px so that createBitmap does
        // not fail on a zero or negative size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        drawable.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Loads the image at url (a full address, or an icon name under Constantes.ICONS_URL) into
     * the view, off the main thread. A recycled view only takes the image it last asked for.
     */
    public static void loadImage(final Activity activity, String url, final ImageView imageView) {
        if (StringHelper.isEmpty(url) || imageView == null) {
            return;
        }
        // A url that does not start with http is treated as a name and appended to ICONS_URL.
        final String address = url.startsWith("http") ? url : Constantes.ICONS_URL + url;
        // The tag is set before the thread starts, so a later call on the same view replaces the
        // address that is expected.
        imageView.setTag(address);
        // Each call starts its own thread and downloads again; nothing is cached.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream stream = new URL(address).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    // The view is only touched on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If a recycled row asks for "a.png" and then "b.png", and "a.png"
                            // arrives last, its address no longer matches the tag and it is
                            // dropped.
                            if (bitmap != null && address.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException e) {
                    // the view keeps its current image
                }
            }
        }).start();
    }

    //endregion

    //region Alerts

    /**
     * Posts a stored alert; on success saves its server id and process time, as the services do.
     * An urgent alert, raised by the user, also tells the user whether it was sent.
     */
    public static void sendAlert(final Alerta alerta, final Activity activity, final boolean urgent) {
        // showAlertResult posts to the main looper, so these callbacks may run on any thread.
        TravelController.getInstance().onPostAlert(alerta, new LTResponse<PersistenceResponse>() {
            @Override
            public void onSuccess(PersistenceResponse response, int code) {
                // Success needs a status block with codigo 200. Any other answer, or a failure,
                // leaves the alert without apiId or process time.
                if (response != null && response.getGenericResponse() != null && response.getGenericResponse().getCodigo() == 200) {
                    alerta.apiId = response.getId();
                    alerta.fechaHoraProceso = StringHelper.now();
                    Database.alertDAO.updateAlert(alerta);
                    Database.alertDAO.fetchNotProcessedAlertsCount();
                    showAlertResult(activity, urgent, R.string.sent_alert);
                } else {
                    showAlertResult(activity, urgent, R.string.error_conexion);
                }
            }

            @Override
            public void onFailure(IOException e, int code) {
                showAlertResult(activity, urgent, R.string.error_conexion);
            }
        });
    }

    private static void showAlertResult(final Activity activity, boolean urgent, final int message) {
        // Non-urgent alerts give no feedback, and neither does a call without an activity.
        if (!urgent || activity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), activity.getString(message), Toast.LENGTH_LONG).show();
            }
        });
    }

    //endregion

    //region Images

    /**
     * Writes the bitmap as name + ".jpg" into the app's pictures folder.
     *
     * @return the file, or null when it could not be written
     */
    public static File persistImage(Bitmap bitmap, String name, Activity activity) {
        // getExternalFilesDir is null when shared storage is unavailable, and then the internal
        // files directory is used.
        File directory = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            directory = activity.getFilesDir();
        }
        // An existing file with the same name is overwritten.
        File imageFile = new File(directory, name + ".jpg");
        try {
            OutputStream stream = new FileOutputStream(imageFile);
            // JPEG at quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.flush();
            stream.close();
            return imageFile;
        } catch (IOException e) {
            LoggerWriter.WriteLog("Error guardando imagen " + name + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The file path behind a media content uri; the uri's own path when it has none.
     */
    public static String getRealPathFromURI(Uri uri, Activity activity) {
        // Only the DATA column is asked for, since that is the one holding a file path.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        String path = null;
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index >= 0) {
                path = cursor.getString(index);
            }
        }
        cursor.close();
        // When there is no cursor, no row or no DATA column, the uri's own path is used instead.
        return path != null ? path : uri.getPath();
    }

    /**
     * Reads the image at path, shrinks it to at most MAX_IMAGE_SIDE pixels a side, turns it
     * upright after its EXIF orientation and writes it as JPEG into outputStream.
     *
     * @return the upright, shrunk bitmap
     */
    public static Bitmap getOrientedAndCompressBitmap(String path, ByteArrayOutputStream outputStream) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size, without allocating pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sampleSize = 1;
        // The sample size doubles while the halved side is still at least 1280. For example,
        // 4000x3000 gives 4000/2 = 2000, so the size becomes 2; then 4000/4 = 1000 < 1280 stops
        // it, and the decoded image is 2000x1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded raises IOException instead of returning null.
        if (bitmap == null) {
            throw new IOException("No se pudo leer la imagen " + path);
        }

        // Mirrored and other orientations keep 0 degrees and are left as they are.
        int degrees = 0;
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // createBitmap with the matrix returns a new rotated bitmap, and filtering smooths the
            // result.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // JPEG at quality 70 goes into the caller's stream. The returned bitmap is the
        // uncompressed, rotated one.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
        return bitmap;
    }

    /**
     * Base64 (no line breaks) of the content at uri; with compress, of the image re-encoded as
     * JPEG at quality 50. Null when it cannot be read.
     */
    public static String uriToBase64(Uri uri, ContentResolver contentResolver, boolean compress) {
        try {
            InputStream stream = contentResolver.openInputStream(uri);
            if (stream == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Re-encoding also turns PNG or other formats into JPEG.
            if (compress) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                if (bitmap == null) {
                    stream.close();
                    return null;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
            } else {
                // Without compress, the raw bytes are copied in 8 KiB chunks.
                byte[] buffer = new byte[8 * 1024];
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
            }
            stream.close();
            // NO_WRAP keeps the text on one line. Base64 grows the size by four thirds, so 3 MB of
            // bytes becomes 4 MB of text.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    //endregion
}
