package com.norrera.common.appupdate.utils;

import android.app.Activity;

import androidx.core.app.NotificationManagerCompat;

public class PermissionUtil {

    /** Whether the user lets this app show notifications. */
    public static boolean checkNotificationPermission(Activity activity) {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }
}
