/*
 * Gives React Native one native module, RLMobileModule, built on the context it passes in, and no
 * view managers.
 */
package com.norrera.common.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers RLMobileModule, the app's own module, with React Native.
 */
public class DBuyPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Builds a new RLMobileModule on each call, so each React context React Native asks for
        // gets its own module.
        return Collections.<NativeModule>singletonList(new RLMobileModule(reactContext));
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
