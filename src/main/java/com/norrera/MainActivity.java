package com.norrera;

import android.os.Bundle;

import com.norrera.common.base.BaseActivity;

/**
 * The app's first screen: the JS root component, with the saved session in its launch options.
 */
public class MainActivity extends BaseActivity {

    /** The latest main screen; native views post their delayed work on its window. */
    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getMainComponentName() {
        return "Boom";
    }
}
