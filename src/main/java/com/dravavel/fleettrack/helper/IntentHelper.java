/*
 * Maps each app screen to a one-line launch call that hands the calling Activity, the target
 * activity class and, where given, a Bundle to a launch method inherited from BaseIntentHelper.
 * Plain, finishing and bundle-carrying launches go through launchIntent or launchIntentAndFinish,
 * while job detail and signature go through launchIntentForResult with a request code from
 * Constantes. launchApp is the exception: it takes no Activity and starts another installed
 * package through the Application instance.
 */
package com.dravavel.fleettrack.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravavel.fleettrack.activities.AllowedStopsActivity;
import com.dravavel.fleettrack.activities.CreateRouteActivity;
import com.dravavel.fleettrack.activities.DashBoardActivity;
import com.dravavel.fleettrack.activities.DeliveryMapActivity;
import com.dravavel.fleettrack.activities.JobDetailActivity;
import com.dravavel.fleettrack.activities.JobsActivity;
import com.dravavel.fleettrack.activities.LoginActivity;
import com.dravavel.fleettrack.activities.MainActivity;
import com.dravavel.fleettrack.activities.NotificationActivity;
import com.dravavel.fleettrack.activities.ProfileEditActivity;
import com.dravavel.fleettrack.activities.ResetPasswordActivity;
import com.dravavel.fleettrack.activities.SettingsActivity;
import com.dravavel.fleettrack.activities.ShipmentDetailsActivity;
import com.dravavel.fleettrack.activities.SignActivity;
import com.dravavel.fleettrack.activities.SyncActivity;
import com.dravavel.fleettrack.application.Application;
import com.dravavel.fleettrack.utils.Constantes;

/**
 * Extends <b>BaseIntentHelper</b>  to add the required methods for this application
 */

public class IntentHelper extends BaseIntentHelper {


    /**
     * Uses launchIntentAndFinish with no Bundle; the bundle-carrying variant below takes a
     * different route through launchIntent.
     */
    public static void goToMainAndFinish(Activity context) {
        launchIntentAndFinish(context, MainActivity.class);
    }

    public static void goToSync(Activity context) {
        launchIntent(context, SyncActivity.class);
    }

    public static void goToMainAndFinishWithParams(Activity context, Bundle bundle) {
        // This launch and goToConfirmAndFinish pass true as the third argument, while the other
        // bundle launches in this class pass false.
        launchIntent(context, MainActivity.class, true, bundle);
    }

    public static void goToNotification(Activity context) {
        launchIntent(context, NotificationActivity.class);
    }

    /**
     * Forwards the bundle with false as the third argument, the same value used by the
     * delivery-map and shipment-details launches.
     */
    public static void goToAllowedStops(Activity context, final Bundle bundle) {
        launchIntent(context, AllowedStopsActivity.class, false, bundle);
    }

    public static void goToLoginAndFinish(Activity context) {
        launchIntentAndFinish(context, LoginActivity.class);
    }

    /**
     * Although named AndFinish, this goes through launchIntent with a flag, not through
     * launchIntentAndFinish.
     */
    public static void goToConfirmAndFinish(Activity context, Bundle bundle) {
        launchIntent(context, ResetPasswordActivity.class, true, bundle);
    }

    public static void goToDashboard(Activity context) {
        launchIntent(context, DashBoardActivity.class);
    }

    /**
     * Passes Constantes.REQUEST_JOB_DETAIL as the request code, so code that handles returned
     * results can tell this screen apart from the signature screen, which uses REQUEST_SIGNATURE.
     */
    public static void goToJobDetailWithParams(Activity context, Bundle bundle) {
        launchIntentForResult(context, JobDetailActivity.class, bundle, Constantes.REQUEST_JOB_DETAIL);
    }

    public static void goToJobActivity(Activity context) {
        launchIntent(context, JobsActivity.class);
    }

    /**
     * Paired with REQUEST_SIGNATURE; changing either constant means updating whatever matches on
     * it when the result comes back.
     */
    public static void goToSignActivity(Activity context, Bundle bundle) {
        launchIntentForResult(context, SignActivity.class, bundle, Constantes.REQUEST_SIGNATURE);
    }

    public static void goToJobActivityAndFinish(Activity context) {
        launchIntentAndFinish(context, JobsActivity.class);
    }

    public static void goToCreateActivity(Activity context) {
        launchIntent(context, CreateRouteActivity.class);
    }

    public static void goToSettings(Activity context) {
        launchIntent(context, SettingsActivity.class);
    }

    public static void goToEditProfile(Activity context) {
        launchIntent(context, ProfileEditActivity.class);
    }

    public static void goToDeliveryMapWithParams(Activity context, final Bundle bundle) {
        launchIntent(context, DeliveryMapActivity.class, false, bundle);
    }

    public static void goToShipmentDetailsWithParams(Activity context, final Bundle bundle) {
        launchIntent(context, ShipmentDetailsActivity.class, false, bundle);
    }

    /**
     * Works from the Application instance rather than a caller Activity, so it can be called
     * without a screen at hand.
     */
    public static void launchApp(String packageName, Bundle bundle) {
        // get the launch intent of the package, if it is installed
        Intent appStartIntent = Application.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable entry; the call then does nothing and reports no error.
        if (null != appStartIntent) {
            // A null bundle just means the launched app receives no extras.
            if (null != bundle)
                appStartIntent.putExtras(bundle);
            Application.getInstance().startActivity(appStartIntent);
        }
    }
}
