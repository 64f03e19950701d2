/*
 * Keeps one shared Bundle of application meta-data that loadConfig replaces and the typed getters
 * read. Each getter has a default for a missing Juhe key, so callers never get null.
 */
package com.norretia.juhesdk.middle.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The SDK's configuration, read from the application meta-data of the game's manifest.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();
    /**
     * Starts empty, so getters called before loadConfig, or after a failed lookup, return their
     * defaults.
     */
    private Bundle metaData = new Bundle();

    public static ConfigManager instance() {
        return INSTANCE;
    }

    public void loadConfig(Context context) {
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A manifest without meta-data gives null here; an empty Bundle in its place keeps the
            // getters from failing.
            metaData = bundle != null ? bundle : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ConfigManager", e.getMessage(), e);
        }
    }

    public int getJuheChannel() {
        return metaData.getInt("Juhe.Channel", 0);
    }

    public String getAppId() {
        // Read untyped because a numeric manifest value such as 1001 is stored as a number;
        // toString gives "1001" either way.
        Object appId = metaData.get("Juhe.AppId");
        return appId == null ? "" : appId.toString();
    }

    public boolean getIsDebug() {
        return metaData.getBoolean("Juhe.IsDebug", false);
    }

    public String getSplashType() {
        return metaData.getString("Juhe.SplashType", "");
    }
}
