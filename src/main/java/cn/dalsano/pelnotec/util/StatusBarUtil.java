/*
 * Paints the status bar with one of the app's colour resources.
 */
package cn.dalsano.pelnotec.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * Colour of the system status bar.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorId) {
        Window window = activity.getWindow();
        // A translucent status bar ignores its colour, so that flag is cleared and the window is
        // set to draw the bar background before the colour is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
    }
}
