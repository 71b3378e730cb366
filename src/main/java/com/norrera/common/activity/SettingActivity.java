/*
 * Hosts the RootSetting React Native component, in landscape when the orientation extra is true,
 * and finishes itself when the module's static exit listener fires.
 */
package com.norrera.common.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.norrera.common.base.BaseActivity;
import com.norrera.common.base.IExitListener;
import com.norrera.common.module.RLMobileModule;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Missing extras throw inside the try, so the screen still opens with its default
        // orientation.
        try {
            boolean rotate = this.getIntent().getExtras().getBoolean("orientation");
            if (rotate) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        RLMobileModule.setIExitListener(new IExitListener() {
            @Override
            public void onExit(boolean fromRN) {
                //如果activity已经被关闭, 则不再处理
                if (SettingActivity.this.isFinishing()) {
                    return;
                }
                SettingActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static listener so the module no longer holds this destroyed activity.
        RLMobileModule.setIExitListener(null);
    }

    @Override
    protected String getMainComponentName() {
        return "RootSetting";
    }
}
