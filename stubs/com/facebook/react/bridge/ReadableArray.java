// Stand-in for React Native's ReadableArray (host program; not served as a Java library).
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);
}
