/*
 * One shared Gson instance turns JSON into a bean of the given class, and any object back into
 * JSON.
 */
package cn.dalsano.pelnotec.opensdk.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson sGson = new Gson();

    public static <T> T gsonToBean(String json, Class<T> cls) {
        return sGson.fromJson(json, cls);
    }

    public static String gsonString(Object object) {
        return sGson.toJson(object);
    }
}
