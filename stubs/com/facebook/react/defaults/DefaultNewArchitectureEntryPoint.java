// Stand-in for React Native's DefaultNewArchitectureEntryPoint (host program; not served as a
// Java library). The new architecture is never loaded here.
package com.facebook.react.defaults;

public class DefaultNewArchitectureEntryPoint {

    public static boolean getFabricEnabled() {
        return false;
    }

    public static boolean getConcurrentReactEnabled() {
        return false;
    }
}
