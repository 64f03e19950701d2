/*
 * Runs a full app start under Robolectric. It grants every permission the manifest requests and
 * builds the launcher activity named by the launch intent. After the splash delay it prints the
 * latest toast, the page loaded in the latest dialog and the next started activity. Nothing is
 * asserted, so the output only reflects whatever config the test manifest carries.
 */
package com.norretia.juhesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the launcher activity with the manifest's permissions granted, as Android does, and prints
 * what a user sees once the splash has run out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartSplash {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Waits 3 real seconds, then runs what is queued on the main looper, so work the splash
        // posts after its delay is finished before the checks.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            // Assumes the latest dialog is laid out like JuheXieYiDialog, with the web view as the
            // first child of its root layout.
            ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            System.out.println("dialog: " + shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
        }
        Intent opened = shadowOf(splash).getNextStartedActivity();
        System.out.println("opened: " + (opened == null ? "nothing" : opened.getComponent()));
    }
}
