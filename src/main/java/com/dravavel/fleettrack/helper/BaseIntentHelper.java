package com.dravavel.fleettrack.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Generic activity launches; IntentHelper adds the screens of this application.
 */
public class BaseIntentHelper {

    public static void launchIntent(Activity context, Class activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    /**
     * @param finishCaller finishes the calling activity after the launch
     * @param bundle       extras of the new activity, may be null
     */
    public static void launchIntent(Activity context, Class activityClass, boolean finishCaller, Bundle bundle) {
        Intent intent = new Intent(context, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
        if (finishCaller) {
            context.finish();
        }
    }

    public static void launchIntentAndFinish(Activity context, Class activityClass) {
        launchIntent(context, activityClass, true, null);
    }

    public static void launchIntentForResult(Activity context, Class activityClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the system settings screen of this app (where a denied permission can be granted).
     */
    public static void startInstalledAppDetailsActivity(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens this app's page in the Play Store app, or in the browser when the store is missing.
     */
    public static void goToPlayStore(Activity context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
