package com.norrera.common.service.floatwindow;

import android.content.Context;
import android.content.res.Resources;

/**
 * Heights of the system bars in pixels, 0 where the system has none.
 */
class SystemBarUtils {

    static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    static int getNavigationBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    private static int systemDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
