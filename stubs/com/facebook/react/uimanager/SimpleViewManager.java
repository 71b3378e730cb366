// Stand-in for React Native's SimpleViewManager (host program; not served as a Java library).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
