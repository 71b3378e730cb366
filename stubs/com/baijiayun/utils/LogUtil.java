// Stand-in for the WebRTC fork's (com.baijiayun) log helper; writes to android.util.Log.
package com.baijiayun.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
