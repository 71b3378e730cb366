/*
 * Holds app start helpers whose bodies are empty; the private foreground check returns false.
 */
package com.norrera.common.utils;

import android.content.Context;

public class ActivityUtils {
    private static boolean isAppForeground(Context context) {
        return false;
    }

    public static void startForeground(Context context) {
    }

    public static void startApp(Context context) {
    }
}
