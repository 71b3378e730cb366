// Stand-in for React Native's WritableNativeArray (host program; not served as a Java library).
// Backed by an ArrayList instead of the native array.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {

    private final List<Object> mList = new ArrayList<>();

    @Override
    public int size() {
        return mList.size();
    }

    @Override
    public String getString(int index) {
        return (String) mList.get(index);
    }

    @Override
    public void pushString(String value) {
        mList.add(value);
    }

    @Override
    public void pushMap(ReadableMap map) {
        mList.add(map);
    }

    /** Nested maps become HashMaps, as React Native's toArrayList gives them. */
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : mList) {
            list.add(value instanceof WritableNativeMap ? ((WritableNativeMap) value).toHashMap() : value);
        }
        return list;
    }

    @Override
    public String toString() {
        return mList.toString();
    }
}
