package com.norrera.common.service.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.norrera.MainApplication;

/**
 * The permission to draw over other apps, which the screen-sharing bar needs.
 */
class FloatWindowPermissionChecker {

    /** Always granted before Android 6.0. */
    static boolean checkFloatWindowPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(MainApplication.getAppContext());
    }

    /** Opens the system page where the user grants it to this app. */
    static void askForFloatWindowPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        }
    }
}
