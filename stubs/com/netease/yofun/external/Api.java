// Stand-in for channel 19's platform SDK, a sign-in service that is not rebuilt here: it shows no
// logo, it only hands control back to the splash.
package com.netease.yofun.external;

import android.app.Activity;

import com.norretia.juhesdk.utils.HubActionAdapter;

public class Api {

    private static final Api INSTANCE = new Api();

    public static Api getInstance() {
        return INSTANCE;
    }

    public void displayChannelLogo(Activity activity, int type, Runnable onShown) {
        activity.runOnUiThread(onShown);
    }

    public void unregister(HubActionAdapter action) {
    }
}
