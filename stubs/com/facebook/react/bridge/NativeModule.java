// Stand-in for React Native's NativeModule (host program; not served as a Java library).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
