/*
 * Reads Android system properties by calling android.os.SystemProperties.get(String) through
 * reflection. The Method is looked up once, when the class initialises. If the class or method
 * cannot be found it stays null, and both public get methods then return a fallback instead of
 * throwing. Values are trimmed, and blank or failing reads become an empty string or the caller's
 * default.
 */
package com.norrera.common.service.floatwindow;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 用来访问系统属性
 */
public class SystemProperties {

    private static final Method getStringProperty = getMethod(getClass("android.os.SystemProperties"));

    /**
     * Class.forName is tried first, then the system class loader; null is returned if neither
     * finds the class.
     */
    private static Class<?> getClass(String className) {
        try {
            Class<?> cls = Class.forName(className);
            if (cls != null) {
                return cls;
            }
            throw new ClassNotFoundException();
        } catch (ClassNotFoundException e) {
            try {
                return ClassLoader.getSystemClassLoader().loadClass(className);
            } catch (ClassNotFoundException e1) {
                return null;
            }
        }
    }

    private static Method getMethod(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod("get", String.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static String get(String key) {
        Method method = getStringProperty;
        if (method == null) {
            return "";
        }
        try {
            // The method is static, so the receiver is null. A null result or any reflection
            // failure yields an empty string.
            Object obj = method.invoke(null, key);
            if (obj == null) {
                return "";
            }
            return trimToEmpty(obj.toString());
        } catch (Exception e) {
            return "";
        }
    }

    public static String get(String key, String defaultValue) {
        Method method = getStringProperty;
        if (method == null) {
            return defaultValue;
        }
        try {
            // Blank values count as missing: "  " trims to null and the default is returned. A
            // non-String result fails the cast and also returns the default.
            return defaultString(trimToNull((String) method.invoke(null, key)), defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }


    private static String trimToNull(String value) {
        String trimmed = trim(value);
        if (TextUtils.isEmpty(trimmed)) {
            return null;
        }
        return trimmed;
    }

    private static String trimToEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    private static String trim(String value) {
        if (value == null) {
            return null;
        }
        return value.trim();
    }

    private static String defaultString(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }
}
