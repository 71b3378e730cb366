// Stand-in for React Native's DefaultReactNativeHost (host program; not served as a Java library).
// This stand-in has only the old architecture and no JS engine, so both flags are only declared
// for hosts to override.
package com.facebook.react.defaults;

import android.app.Application;

import com.facebook.react.ReactNativeHost;

public abstract class DefaultReactNativeHost extends ReactNativeHost {

    protected DefaultReactNativeHost(Application application) {
        super(application);
    }

    protected boolean isNewArchEnabled() {
        return false;
    }

    protected Boolean isHermesEnabled() {
        return true;
    }
}
