/*
 * Exposes one SharedPreferences file, named by preferenceKey, to React Native as string storage.
 * setValue and getValue store single strings; setObject and objectForKey store a string array
 * flattened into one comma-terminated string and split back on read. Each method opens the file
 * through MainApplication's context and answers through its callback, even when nothing is
 * written.
 */
package com.norrera.common.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.norrera.MainApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;

/**
 * Rn 模块存储
 */
public class StorageModule extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "StorageModule";
    /**
     * Public and mutable: reassigning it sends every later call in this module to a different
     * preferences file.
     */
    public static String preferenceKey = "DBuyFileCache";

    public StorageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void setValue(String key, String value, Callback callback) {
        SharedPreferences sharedPref = MainApplication.getAppContext().getSharedPreferences(preferenceKey,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        try {
            editor.putString(key, value);
        } catch (Exception e) {
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getValue made after the callback already sees the new value.
        editor.apply();
        callback.invoke();
    }

    @ReactMethod
    public void getValue(String key, Callback callback) {
        SharedPreferences sharedPref = MainApplication.getAppContext().getSharedPreferences(preferenceKey,
                Context.MODE_PRIVATE);
        // A missing key answers null.
        String value = sharedPref.getString(key, null);
        callback.invoke(value);
    }

    @ReactMethod
    public void setObject(ReadableArray value, String key, Callback callBack) {
        String str = "";
        // A null or empty array writes nothing and leaves any older value in place, but the
        // callback still fires.
        if (value != null && value.size() > 0) {
            for (int i = 0; i < value.size(); i++) {
                // Each element is followed by a comma, so ["a", "b"] is stored as "a,b,"; an
                // element that contains a comma comes back from objectForKey as several elements.
                str += value.getString(i) + ",";
            }
            if (!TextUtils.isEmpty(str)) {
                SharedPreferences sharedPref = MainApplication.getAppContext().getSharedPreferences(preferenceKey,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                try {
                    editor.putString(key, str);

                } catch (Exception e) {

                }
                editor.apply();
            }
        }
        callBack.invoke();
    }

    @ReactMethod
    public void objectForKey(String key, Callback callBack) {
        SharedPreferences sharedPref = MainApplication.getAppContext().getSharedPreferences(preferenceKey,
                Context.MODE_PRIVATE);
        String value = sharedPref.getString(key, null);
        WritableArray array = new WritableNativeArray();
        if (!TextUtils.isEmpty(value)) {
            // String.split drops the trailing empty piece and the check below drops empty ones in
            // between, so "a,,b," comes back as [a, b]; a missing key yields an empty array.
            String[] keys = value.split(",");
            for (int i = 0; i < keys.length; i++) {
                if (!TextUtils.isEmpty(keys[i])) {
                    array.pushString(keys[i]);
                }
            }
        }
        callBack.invoke(array);
    }


    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
