/*
 * Reads and writes booleans and strings in one preferences file private to the app; each call
 * opens the file through getSp, so callers need only a Context and a key.
 */
package cn.dalsano.pelnotec.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the meeting SDK and the host app, in one shared preferences file.
 */
public class SPUtil {

    private static final String FILE_NAME = "pelnotec_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() saves in the background and returns at once, and a read made right after already
        // sees the new value.
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }
}
