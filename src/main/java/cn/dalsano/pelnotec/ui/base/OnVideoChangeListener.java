/*
 * Base callback for video view events; onVideoChange does nothing unless overridden.
 */
package cn.dalsano.pelnotec.ui.base;

import cn.dalsano.pelnotec.sdk.bean.BMStreamModel;

public class OnVideoChangeListener {

    public enum Type {
        ON_CLICK, ON_CLICK_VIDEO, ON_DOUBLE_CLICK
    }

    public void onVideoChange(Type type, BMStreamModel bmStreamModel){

    }
}
