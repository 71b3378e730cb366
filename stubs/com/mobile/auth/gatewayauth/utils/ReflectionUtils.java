// Stand-in for the number-auth SDK's ReflectionUtils (bundled with Umeng one-tap login): finds the running Application.
package com.mobile.auth.gatewayauth.utils;

import android.app.Application;

public class ReflectionUtils {

    /** The process's Application, from android.app.ActivityThread.currentApplication(); null if it cannot be read. */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
