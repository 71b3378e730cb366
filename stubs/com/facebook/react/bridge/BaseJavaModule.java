// Stand-in for React Native's BaseJavaModule (host program; not served as a Java library).
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
}
