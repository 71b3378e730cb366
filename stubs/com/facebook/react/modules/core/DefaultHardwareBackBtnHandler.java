// Stand-in for React Native's DefaultHardwareBackBtnHandler (host program; not served as a Java library).
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
