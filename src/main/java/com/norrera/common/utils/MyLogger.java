/*
 * Wraps Log.d with a tag fixed at creation; each getLogger call makes a new logger.
 */
package com.norrera.common.utils;

import android.util.Log;

/**
 * Debug log lines under one tag.
 */
public class MyLogger {

    private final String mTag;

    private MyLogger(String tag) {
        mTag = tag;
    }

    public static MyLogger getLogger(String tag) {
        return new MyLogger(tag);
    }

    public void d(String msg) {
        // valueOf logs a null message as "null".
        Log.d(mTag, String.valueOf(msg));
    }
}
