package com.norrera.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps objects by key for a later screen or callback of the same process, such as a pay
 * listener until WeChat answers.
 */
public class DataHolder {

    private static final DataHolder INSTANCE = new DataHolder();

    private final Map<String, Object> mData = new HashMap<>();

    public static DataHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void setData(String key, Object value) {
        mData.put(key, value);
    }

    /** The object last set under key, or null. */
    public synchronized Object getData(String key) {
        return mData.get(key);
    }
}
