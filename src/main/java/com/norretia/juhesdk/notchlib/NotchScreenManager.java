/*
 * Provides one shared instance that lets an activity's window lay out into the display cutout
 * along the short edges.
 */
package com.norretia.juhesdk.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class NotchScreenManager {

    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    /**
     * Lets the window draw into the display cutout, from Android 9 (API 28) on.
     */
    public void setDisplayInNotch(Activity activity) {
        // The cutout mode field exists only from API 28, so older devices keep their default
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Writing the attributes back makes the window apply the new mode.
            activity.getWindow().setAttributes(lp);
        }
    }
}
