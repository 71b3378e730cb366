/*
 * Registers one view manager, TTImageViewManager, and no native modules with React Native, which
 * calls both methods when it collects the packages an app lists.
 */
package com.norrera.common.NativeViews;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the native image view "RCTTTImageViewAndroid" with React Native; no modules.
 */
public class TTImageViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The list is immutable, and each call makes a new TTImageViewManager.
        return Collections.<ViewManager>singletonList(new TTImageViewManager());
    }
}
