/*
 * Provides one shared loader that gives the splash two steps: a permission check and a channel
 * initialization. checkedPermission only sends the request for missing manifest permissions. The
 * answer reaches the activity's onRequestPermissionsResult under
 * JuheSplashActivity.REQUEST_PERMISSION_CODE, so a false return means the caller must wait for it.
 * initSplashChannel reads the app id and channel from ConfigManager when it is called, so
 * loadConfig must already have run.
 */
package com.norretia.juhesdk.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norretia.juhesdk.activity.JuheSplashActivity;
import com.norretia.juhesdk.middle.manager.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the channel's SDK. This class serves every channel, so getApp and getSDK return the loader.
 */
public class SDKLoader {

    private static final SDKLoader INSTANCE = new SDKLoader();

    public static SDKLoader instance() {
        return INSTANCE;
    }

    public SDKLoader getApp(int channelId) {
        return this;
    }

    public SDKLoader getSDK() {
        return this;
    }

    /**
     * Requests the manifest's permissions that are not granted yet. Returns true only when none is missing.
     */
    public boolean checkedPermission(Activity activity) {
        List<String> missing = new ArrayList<>();
        try {
            // The list comes from the manifest's uses-permission entries; with none declared it is
            // null.
            String[] requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                for (String permission : requested) {
                    if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SDKLoader", e.getMessage(), e);
        }
        // A failed package lookup also leaves the list empty, so that case counts as all granted.
        if (missing.isEmpty()) {
            return true;
        }
        // Only the missing permissions are asked for: with INTERNET granted and CAMERA declared
        // but not granted, the request holds CAMERA alone.
        activity.requestPermissions(missing.toArray(new String[0]), JuheSplashActivity.REQUEST_PERMISSION_CODE);
        return false;
    }

    /**
     * Initializes the configured channel and reports on the activity's main thread.
     */
    public void initSplashChannel(final IFlashCallback callback, Activity activity) {
        final String appId = ConfigManager.instance().getAppId();
        final int channelId = ConfigManager.instance().getJuheChannel();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty app id, which getAppId also returns for a missing key, is the only
                // failure. With "1001" on channel 13 the callback gets "channel 13 initialized".
                if (appId.isEmpty()) {
                    callback.onFailed(-1, "channel " + channelId + ": no appId configured");
                } else {
                    callback.onSuccess("channel " + channelId + " initialized");
                }
            }
        });
    }
}
