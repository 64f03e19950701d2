/*
 * Provides static helpers for a short toast and for quitting, which finishes the activity and then
 * kills the app's own process.
 */
package com.norretia.juhesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.widget.Toast;

public class JuHeToolUtils {

    public static void juHeToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void juHeExitGame(Activity activity) {
        activity.finish();
        Process.killProcess(Process.myPid());
    }
}
