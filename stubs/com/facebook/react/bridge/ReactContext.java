// Stand-in for React Native's ReactContext (host program; not served as a Java library).
// Holds the native modules the host built from its packages, the current activity and the
// device event emitter, which records what would go to JS.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.RecordingDeviceEventEmitter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactContext extends ContextWrapper {

    private final RecordingDeviceEventEmitter mDeviceEventEmitter = new RecordingDeviceEventEmitter();
    private volatile List<NativeModule> mNativeModules = Collections.emptyList();
    private volatile WeakReference<Activity> mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /** Called by the host once it has built the modules of its packages. */
    public void initializeWithModules(List<NativeModule> nativeModules) {
        mNativeModules = Collections.unmodifiableList(new ArrayList<>(nativeModules));
    }

    /** The registered module of that class, or null when no package supplied one. */
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    /** Only the device event emitter is served; it records the events. */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(mDeviceEventEmitter);
        }
        throw new IllegalArgumentException("No JS module " + jsInterface.getName());
    }

    public Activity getCurrentActivity() {
        WeakReference<Activity> activity = mCurrentActivity;
        return activity == null ? null : activity.get();
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    /** Posts to the main thread, as React Native's UI queue does, even when called from it. */
    public void runOnUiQueueThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
