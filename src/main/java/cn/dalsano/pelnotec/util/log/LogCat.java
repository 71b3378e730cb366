package cn.dalsano.pelnotec.util.log;

import cn.dalsano.logcat.BMLogCat;

/**
 * Debug log of the meeting SDK; lines go where BMLogCat sends them.
 */
public class LogCat {

    public static void debug(String msg) {
        BMLogCat.debug(msg);
    }
}
