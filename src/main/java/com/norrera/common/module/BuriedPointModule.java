/*
 * Forwards analytics events from JavaScript to Umeng's MobclickAgent. userStatisticsWithEvent
 * copies the attribute map into a map of strings and logs it under the given event id, using the
 * application context, so it does not depend on any activity.
 */
package com.norrera.common.module;

import android.text.TextUtils;

import com.norrera.MainApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BuriedPointModule extends ReactContextBaseJavaModule {

    /**
     * JavaScript looks up this module under this name, as returned by getName.
     */
    private final String REACT_CLASS = "RLBuriedPointUtil";


    public BuriedPointModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void userStatisticsWithEvent(String identify, ReadableMap ext) {
        // An event with a null attribute map, or a null or empty id, is dropped without logging
        // anything.
        if (ext != null && !TextUtils.isEmpty(identify)) {
            HashMap<String, Object> hashMap = ext.toHashMap();
            HashMap<String, String> map = new HashMap<>();
            Iterator<Map.Entry<String, Object>> iterator = hashMap.entrySet().iterator();//依次遍历
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                // String.valueOf turns each value into text, so a null value is sent as the string
                // "null".
                map.put(key, String.valueOf(value));
            }
            MobclickAgent.onEvent(MainApplication.getAppContext(), identify, map);
        }
    }





    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
