package com.norrera.common.appupdate.utils;

import android.content.Context;

/**
 * Strings kept in the app's preferences file "share_data" (session token, liangzi data,
 * scheduled meetings).
 */
public class SharePreUtil {

    private static final String FILE_NAME = "share_data";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
