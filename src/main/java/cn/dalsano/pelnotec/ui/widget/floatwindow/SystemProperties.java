/*
 * Reads Android system properties through reflection on android.os.SystemProperties.get(String).
 * The class and its method are looked up once when the class loads. Both public getters fall back
 * quietly, to an empty string or to the caller's default, when the lookup failed, the call throws
 * or no value comes back.
 */
package cn.dalsano.pelnotec.ui.widget.floatwindow;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemProperties {
    /**
     * Null when the class or its get method could not be resolved; both getters check this first.
     */
    private static final Method getStringProperty;

    static {
        getStringProperty = getMethod(getClass("android.os.SystemProperties"));
    }

    /**
     * Tries Class.forName and then the system class loader, and returns null if both fail instead
     * of throwing, so the static initializer does not fail on a missing class.
     */
    private static Class<?> getClass(String className) {
        try {
            Class<?> cls = Class.forName(className);
            if (cls == null) {
                throw new ClassNotFoundException();
            }
            return cls;
        } catch (ClassNotFoundException unused) {
            try {
                return ClassLoader.getSystemClassLoader().loadClass(className);
            } catch (ClassNotFoundException unused2) {
                return null;
            }
        }
    }

    /**
     * Resolves the public get(String) method, and any reflection failure yields null.
     */
    private static Method getMethod(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod("get", String.class);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Returns the trimmed value, or an empty string when the method is missing, the value is null
     * or the call throws; a whitespace-only value also ends up empty.
     */
    public static String get(String key) {
        if (getStringProperty == null) {
            return "";
        }
        try {
            Object value = getStringProperty.invoke(null, key);
            if (value == null) {
                return "";
            }
            return trimToEmpty(value.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A blank or whitespace-only value counts as unset and yields def, as do a missing method and
     * any failure.
     */
    public static String get(String key, String def) {
        if (getStringProperty == null) {
            return def;
        }
        try {
            return defaultString(trimToNull((String) getStringProperty.invoke(null, key)), def);
        } catch (Exception e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * TextUtils.isEmpty is true for null and for length 0, so null, "" and "   " all map to null.
     */
    private static String trimToNull(String str) {
        String trim = trim(str);
        if (TextUtils.isEmpty(trim)) {
            return null;
        }
        return trim;
    }

    private static String trimToEmpty(String str) {
        if (str == null) {
            return "";
        }
        return str.trim();
    }

    private static String trim(String str) {
        if (str == null) {
            return null;
        }
        return str.trim();
    }

    private static String defaultString(String str, String def) {
        return str == null ? def : str;
    }
}
