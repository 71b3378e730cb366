// Stand-in for React Native's ReactApplication (host program; not served as a Java library).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
