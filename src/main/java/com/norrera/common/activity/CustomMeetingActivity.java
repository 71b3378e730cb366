/*
 * Extends the meeting screen so it can serve as React Native's back-button handler, passing
 * default back handling to the activity's own onBackPressed, and logs creation and finish.
 */
package com.norrera.common.activity;

import android.os.Bundle;
import android.util.Log;

import cn.dalsano.pelnotec.ui.MeetingActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class CustomMeetingActivity extends MeetingActivity implements
        DefaultHardwareBackBtnHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CustomMeetingActivity", "onCreate");
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        Log.d("CustomMeetingActivity", "finish");
        super.finish();
    }


}
