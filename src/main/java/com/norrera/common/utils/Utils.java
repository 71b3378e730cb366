package com.norrera.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /** Whether the app of that package (e.g. WeChat, "com.tencent.mm") is installed. */
    public static boolean isAppAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
