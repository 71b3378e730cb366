/*
 * Once it is added to the host's package list, JS can reach CallStateModule; the package adds no
 * views.
 */
package com.norreno.callstate;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers CallStateModule, which reports phone call states to JS.
 */
public class CallStatePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module is made each time the host creates a React context.
        return Collections.<NativeModule>singletonList(new CallStateModule(reactContext));
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
