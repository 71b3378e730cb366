// Stand-in for React Native's WritableArray (host program; not served as a Java library).
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushMap(ReadableMap map);
}
