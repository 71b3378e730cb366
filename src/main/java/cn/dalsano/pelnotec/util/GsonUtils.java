package cn.dalsano.pelnotec.util;

import com.google.gson.Gson;

/**
 * One Gson for parsing the server answers.
 */
public class GsonUtils {

    private static final Gson sGson = new Gson();

    public static Gson getInstance() {
        return sGson;
    }
}
