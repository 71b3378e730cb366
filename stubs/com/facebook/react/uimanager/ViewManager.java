// Stand-in for React Native's ViewManager (host program; not served as a Java library).
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }
}
