package cn.dalsano.pelnotec.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The application context, for code that has none at hand, and the app's version name.
 */
public class ContextUtil {

    /**
     * The running application, as the process's ActivityThread knows it; null if there is none.
     */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Version name of the app, or "" when it cannot be read.
     */
    public static String getVerName(Context context) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
