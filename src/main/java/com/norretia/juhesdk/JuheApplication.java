/*
 * Loads the manifest meta-data into ConfigManager once per process start, before any activity
 * reads it.
 */
package com.norretia.juhesdk;

import android.app.Application;

import com.norretia.juhesdk.middle.manager.ConfigManager;

public class JuheApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigManager.instance().loadConfig(this);
    }
}
