package com.norrera.common.utils;

import android.os.Build;

/**
 * 系统版本检查
 */
public class SystemVersion {

    private SystemVersion() {
    }

    /**
     * 版本高于（SDK_INT > ${version}）
     *
     * @param version SDK_INT
     * @return
     */
    public static boolean above(int version) {
        return Build.VERSION.SDK_INT > version;
    }

    /**
     * 版本不低于（SDK_INT >= ${version}）
     *
     * @param version SDK_INT
     * @return
     */
    public static boolean atLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    /**
     * 版本等于（SDK_INT == ${version}）
     *
     * @param version SDK_INT
     * @return
     */
    public static boolean at(int version) {
        return Build.VERSION.SDK_INT == version;
    }

}
