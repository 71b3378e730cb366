/*
 * Registers BuriedPointModule with React Native. createNativeModules builds a new module for the
 * context it is given and returns it as the only native module; the package provides no view
 * managers.
 */
package com.norrera.common.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BuriedPointPackage implements ReactPackage {

    private BuriedPointModule buriedPointModule;

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call replaces the stored reference with the module built for the newest context.
        buriedPointModule = new BuriedPointModule(reactContext);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(buriedPointModule);
        return modules;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }


}
