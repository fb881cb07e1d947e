/*
 * Walks the app screen by screen the way a user would, starting from SplashActivity with the GPS
 * provider switched on. For each screen, run idles the main looper in 100 ms steps, grants every
 * permission request once and returns the next explicit activity intent the app starts. show then
 * prints the visible texts, the texts of any dialog on show, and a PNG of the decor view. The walk
 * ends after five screens, or when a screen starts no activity with a component; that last screen
 * is still shown.
 */
package com.dravavel.fleettrack;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravavel.fleettrack.activities.LoginActivity;
import com.dravavel.fleettrack.activities.SplashActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start command (README): Robolectric is the device here. With the backend stand-in on 127.0.0.1
 * (AppTestSupport), launches the manifest's launcher activity as a user would,
 * grants what the permission dialog asks, lets the app run, and for each screen it reaches prints
 * the texts it shows and saves a screenshot in target/start/. Not a test of the suite: run it with
 * mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Enables GPS in the shadow LocationManager before any activity is built, so the first
        // screen already finds that provider on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ActivityController<? extends Activity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
        // Caps the walk at five screens, so an app that keeps starting activities still ends.
        for (int shown = 1; shown <= 5; shown++) {
            Intent next = run(screen.get());
            show(screen.get(), shown);
            if (next == null)
                break;
            // The screen being left is paused and stopped as Android does when another covers it,
            // and destroyed only if it called finish.
            screen.pause().stop();
            if (screen.get().isFinishing())
                screen.destroy();
            // The class comes from the intent's component, and asSubclass checks that it is an
            // Activity; the intent itself is passed so its extras reach the new screen.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        }
    }

    /** Lets the screen run for up to 20 s: answers permission requests, returns the next screen's intent. */
    private Intent run(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest answered = null;
        for (int i = 0; i < 200; i++) {
            // idleFor moves the looper clock forward, so delayed posts such as timers fire.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // The shadow keeps returning the last request, so comparing it by identity with the
            // one already answered grants each request once.
            if (request != null && request != answered) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                // One PERMISSION_GRANTED per requested permission, passed to the activity's
                // callback by hand after the shadow app has been told they are granted.
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                answered = request;
                System.out.println("[start] granted " + Arrays.toString(request.requestedPermissions));
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                return next;
            // An intent without a component, such as an action meant for the system, is logged and
            // the wait goes on.
            if (next != null)
                System.out.println("[start] the app asks the system for " + next.getAction());
            // LoginActivity waits for input, so after 11 rounds it counts as the last screen.
            if (activity instanceof LoginActivity && i >= 10)
                return null;
            Thread.sleep(100); // the backend answers on OkHttp threads
        }
        return null;
    }

    private void show(Activity activity, int shown) throws Exception {
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("[start] screen " + shown + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[start] dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // createBitmap throws on a zero width or height, so a view that was never laid out still
        // yields a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + shown + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot " + file.getPath());
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null)
            System.out.println("    " + ((TextInputLayout) view).getHint());
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead, so input boxes still print what they ask for.
            CharSequence value = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (value != null && value.length() > 0)
                System.out.println("    " + value);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
