package com.norrera.controller;

import com.norrera.common.base.BaseActivity;

/**
 * The controller screen that JS opens with toController; the "param" extra reaches JS as the
 * launch option "param", and toBoom closes it.
 */
public class ControllerActivity extends BaseActivity {

    @Override
    protected String getMainComponentName() {
        return "RootController";
    }
}
