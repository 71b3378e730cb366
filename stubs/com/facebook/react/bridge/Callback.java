// Stand-in for React Native's Callback (host program; not served as a Java library).
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
