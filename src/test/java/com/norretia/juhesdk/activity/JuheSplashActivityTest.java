/*
 * Tests the splash activity under Robolectric by changing the manifest meta-data it reads. config
 * edits the package's application meta-data in place, and setTarget gives the splash activity its
 * target path. Each launch reruns the Application so that ConfigManager reloads. The tests then
 * idle the main looper or wait out the timer and inspect toasts, dialogs, permission requests and
 * started intents. Meta-data changed within a test stays for that test's later launches, which
 * lets one test compare two configurations.
 */
package com.norretia.juhesdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.norretia.juhesdk.middle.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JuheSplashActivityTest {

    private static final String TARGET = "com.norretia.game.MainActivity";
    private final Application app = RuntimeEnvironment.getApplication();

    private Bundle config() {
        // Returns the live Bundle held by the shadow package manager, so a put or remove is seen
        // by the next loadConfig.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private void setTarget() throws Exception {
        PackageManager pm = app.getPackageManager();
        // Replaces the splash's activity meta-data with only Juhe.MainActivity.Path and registers
        // the changed info, so splashes launched afterwards know which activity to open.
        ActivityInfo info = pm.getActivityInfo(new ComponentName(app, JuheSplashActivity.class), PackageManager.GET_META_DATA);
        info.metaData = new Bundle();
        info.metaData.putString("Juhe.MainActivity.Path", TARGET);
        shadowOf(pm).addOrUpdateActivity(info);
    }

    private void grant() {
        // INTERNET is the only permission the test manifest requests, as the permission test
        // checks, so after this checkedPermission returns true.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    /** Starts the app, as Android does, then the splash. */
    private JuheSplashActivity launch() {
        // Rerunning onCreate reloads ConfigManager, so config changes made since the last launch
        // take effect.
        app.onCreate();
        return Robolectric.buildActivity(JuheSplashActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForSplash() throws InterruptedException {
        Thread.sleep(3000);
        idle();
    }

    private static String opened(JuheSplashActivity activity) {
        Intent intent;
        // Drains the started intents, skipping any without a component, and returns the first
        // class name or null. Drained intents are gone, so a second call sees only later starts.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) { // not the permission request
                return intent.getComponent().getClassName();
            }
        }
        return null;
    }

    private static void click(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<>();
        // The text search matches any label that contains the text, ignoring case, so searching 同意
        // also finds 不同意. The exact comparison below clicks only the intended button.
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (((Button) view).getText().toString().equals(text)) {
                view.performClick();
            }
        }
    }

    private static String page(Dialog dialog) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void splashShowsImageFullscreenByType() {
        grant();
        // With centerlogo the test expects a centered image on white. On the relaunch with no
        // type, where getSplashType returns "", it expects a stretched image on black.
        config().putString("Juhe.SplashType", "centerlogo");
        JuheSplashActivity activity = launch();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ImageView image = (ImageView) layout.getChildAt(0);
        assertNotNull(image.getDrawable());
        assertEquals(ScaleType.FIT_CENTER, image.getScaleType());
        assertEquals(Color.WHITE, ((ColorDrawable) layout.getBackground()).getColor());

        config().remove("Juhe.SplashType");
        layout = (ViewGroup) ((ViewGroup) launch().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ScaleType.FIT_XY, ((ImageView) layout.getChildAt(0)).getScaleType());
        assertEquals(Color.BLACK, ((ColorDrawable) layout.getBackground()).getColor());
    }

    @Test
    public void timerOpensTargetOrToastsWithoutOne() throws Exception {
        grant();
        // Launched before setTarget, so this splash has no target path. It still has none after
        // setTarget, which shows the path is read at launch.
        JuheSplashActivity withoutTarget = launch();
        setTarget();
        JuheSplashActivity withTarget = launch();
        assertNull(shadowOf(withTarget).getLastRequestedPermission());
        idle();
        assertNull(opened(withTarget));

        waitForSplash();
        assertEquals(TARGET, opened(withTarget));
        assertTrue(withTarget.isFinishing());
        // The toast comes from the splash without a target once its timer runs, and that splash
        // stays open.
        assertEquals("请配置闪屏跳转页", ShadowToast.getTextOfLatestToast());
        assertNull(opened(withoutTarget));
        assertFalse(withoutTarget.isFinishing());
    }

    @Test
    public void backKeyIsSwallowed() {
        grant();
        JuheSplashActivity activity = launch();
        // Sends a full press, down then up, as a real back key would; the splash must not finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void channel19ShowsItsLogoThenOpensTarget() throws Exception {
        // No permission is granted here, yet channel 19 must request none, add no views and open
        // the target at once.
        config().putInt("Juhe.Channel", 19);
        setTarget();
        JuheSplashActivity activity = launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        // No idle is needed: the stub Api runs the logo callback through runOnUiThread, which runs
        // it at once on the main thread.
        assertEquals(TARGET, opened(activity));
    }

    @Test
    public void permissionsAreAskedAndOneDenialEndsTheGame() throws Exception {
        setTarget();
        JuheSplashActivity granted = launch();
        // Nothing is granted, so both splashes request INTERNET; one receives a denial and the
        // other a grant.
        JuheSplashActivity denied = launch();
        PermissionsRequest request = shadowOf(granted).getLastRequestedPermission();
        assertEquals(JuheSplashActivity.REQUEST_PERMISSION_CODE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.INTERNET}, request.requestedPermissions);

        // A single denied entry must kill the process. ShadowProcess only records the kill, so the
        // test keeps running.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForSplash();
        assertEquals(TARGET, opened(granted));
        assertNull(opened(denied));
    }

    @Test
    public void channel13OpensTargetOnceItsSdkIsReady() throws Exception {
        grant();
        setTarget();
        // With app id 1001 the channel init succeeds, and the target opens after one idle without
        // the 3-second wait.
        config().putInt("Juhe.Channel", 13);
        config().putString("Juhe.AppId", "1001");
        JuheSplashActivity ready = launch();
        idle();
        assertEquals(TARGET, opened(ready));

        // Without the id, getAppId returns "" and initSplashChannel reports onFailed(-1, ...). The
        // splash then toasts 初始化失败 and opens nothing.
        config().remove("Juhe.AppId");
        JuheSplashActivity failed = launch();
        idle();
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
        assertNull(opened(failed));
    }

    /**
     * Sets up the protocol cases: grants INTERNET, sets the target, app id 1001 and the given
     * channel, then launches and waits out the timer.
     */
    private JuheSplashActivity protocolShown(int channel) throws Exception {
        grant();
        setTarget();
        config().putInt("Juhe.Channel", channel);
        config().putString("Juhe.AppId", "1001");
        JuheSplashActivity activity = launch();
        waitForSplash();
        return activity;
    }

    @Test
    public void channel1ShowsProtocolPageOfItsServer() throws Exception {
        JuheSplashActivity activity = protocolShown(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(opened(activity));
        // Worked URL: SERVER_URL, then juhe/api/html/privacyPolicy.html, then
        // ?appId=1001&channelId=1, taken from the config that protocolShown set.
        assertEquals(Constants.SERVER_URL + "juhe/api/html/privacyPolicy.html?appId=1001&channelId=1", page(dialog));

        // Debug mode swaps only the base for DEBUG_SERVER_URL; the path and query stay the same.
        config().putBoolean("Juhe.IsDebug", true);
        launch();
        waitForSplash();
        assertEquals(Constants.DEBUG_SERVER_URL + "juhe/api/html/privacyPolicy.html?appId=1001&channelId=1",
                page(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void agreeOpensTargetAndIsRememberedPerChannel() throws Exception {
        JuheSplashActivity activity = protocolShown(1);
        click(ShadowDialog.getLatestDialog(), "同意");
        idle();
        assertEquals(TARGET, opened(activity));
        assertTrue(activity.isFinishing());

        // A relaunch on the same channel must open the target with no new dialog, so the shown
        // count stays 1.
        activity = launch();
        waitForSplash();
        assertEquals(TARGET, opened(activity));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Channel 22 has no recorded agreement, so a second dialog appears and nothing opens.
        config().putInt("Juhe.Channel", 22);
        activity = launch();
        waitForSplash();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNull(opened(activity));
    }

    @Test
    public void declineExitsTheGame() throws Exception {
        JuheSplashActivity activity = protocolShown(22);
        // Declining must both finish the activity and kill the process, and must open nothing.
        click(ShadowDialog.getLatestDialog(), "不同意");
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(activity.isFinishing());
        assertNull(opened(activity));
    }
}
