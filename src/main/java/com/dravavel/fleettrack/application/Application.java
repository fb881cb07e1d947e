/*
 * Sets up process-wide state once, when Android creates the application: the StorageHelper
 * singleton, a shared Database opened for the life of the process, and receivers for GPS provider
 * changes and shutdown. Static fields expose the instance, the database and a visibility flag that
 * callers flip through activityResumed and activityPaused. Two checks query ActivityManager: one
 * for whether a given service class is running, one for whether this package is in the foreground.
 * A current-activity reference is kept for whoever sets it.
 */
package com.dravavel.fleettrack.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.dravavel.fleettrack.helper.StorageHelper;
import com.dravavel.fleettrack.persistence.Database;
import com.dravavel.fleettrack.receivers.GpsChangeReceiver;
import com.dravavel.fleettrack.receivers.ShutdownReceiver;

import java.util.List;

public class Application extends MultiDexApplication {

    private static Application mInstance;
    private static boolean activityVisible;
    public static LocationManager mLocationManager;
    public static boolean isAutoTrackingChecked;
    public static Database mDb;

    /**
     * Returns null until onCreate has run, because mInstance is only assigned there.
     */
    public static synchronized Application getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // StorageHelper is initialised before mInstance is assigned, so anything it runs during
        // init cannot get this object back from getInstance.
        StorageHelper.getInstance().init(this);
        mInstance = this;

        // Opened once and shared through the static mDb; the only close in this class is in
        // onTerminate.
        mDb = new Database(this);
        mDb.open();

        // Android hands these broadcasts only to receivers registered at run time (the implicit
        // PROVIDERS_CHANGED from API 26, ACTION_SHUTDOWN from API 28), so they live with the process.
        registerReceiver(new GpsChangeReceiver(), new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        registerReceiver(new ShutdownReceiver(), new IntentFilter(Intent.ACTION_SHUTDOWN));
    }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service entry. Fully qualified class names are
        // compared, so a service in another package with the same simple name does not match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isAppIsInBackground() {
        boolean isInBackground = true;
        Context mContext = this.getApplicationContext();
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 21 up, the app counts as foreground when any process at IMPORTANCE_FOREGROUND
        // lists this package. On older versions, the top activity of the most recent task decides.
        if (Build.VERSION.SDK_INT > 20) {
            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(mContext.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // Only the single most recent task is fetched, and the package of its top activity
            // decides the result.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(mContext.getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * activityResumed and activityPaused set the flag that isActivityVisible returns, so the flag
     * reflects only what callers report through them.
     */
    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
    /**
     * Holds whatever activity a caller last passed to setCurrentActivity; it stays null until the
     * first call.
     */
    private Activity mCurrentActivity = null;
    public Activity getCurrentActivity(){
        return mCurrentActivity;
    }
    public void setCurrentActivity(Activity mCurrentActivity){
        this.mCurrentActivity = mCurrentActivity;
    }

    @Override
    public void onTerminate() {
        mDb.close();
        super.onTerminate();
    }

}
