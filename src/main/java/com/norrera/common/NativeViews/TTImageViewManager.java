/*
 * Exposes TTImageView to React Native as RCTTTImageViewAndroid: each JS instance gets a new view,
 * and the string prop params is handed to its setParams as JSON.
 */
package com.norrera.common.NativeViews;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

public class TTImageViewManager extends SimpleViewManager<TTImageView>
{
    private static final String REACT_CLASS = "RCTTTImageViewAndroid";

    @Override
    public String getName()
    {
        return REACT_CLASS;
    }

    @Override
    protected TTImageView createViewInstance(ThemedReactContext reactContext)
    {
        return new TTImageView(reactContext);
    }

    @ReactProp(customType = "String", name = "params")
    public void setParams(TTImageView view, String params) {
        view.setParams(params);
    }

    @Override
    public void receiveCommand(TTImageView view, int cmdID, @Nullable ReadableArray readableArray) {
        // Commands are passed unchanged to the base manager; none are handled here.
        super.receiveCommand(view, cmdID, readableArray);
    }

}
