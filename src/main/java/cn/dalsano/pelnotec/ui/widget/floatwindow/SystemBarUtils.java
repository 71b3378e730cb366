package cn.dalsano.pelnotec.ui.widget.floatwindow;

import android.content.Context;
import android.content.res.Resources;

/**
 * Heights of the system status bar and navigation bar in px, read from the framework dimens; 0
 * when the system does not define them.
 */
public class SystemBarUtils {

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(name, "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }
}
