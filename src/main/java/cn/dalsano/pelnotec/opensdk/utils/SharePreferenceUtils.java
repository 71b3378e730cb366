package cn.dalsano.pelnotec.opensdk.utils;

import android.content.Context;

import cn.dalsano.pelnotec.util.SPUtil;

/**
 * Preferences of the facade; they live in the SDK's one preferences file (SPUtil).
 */
public class SharePreferenceUtils {

    public static String getString(Context context, String key, String defValue) {
        return SPUtil.getString(context, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SPUtil.putString(context, key, value);
    }
}
