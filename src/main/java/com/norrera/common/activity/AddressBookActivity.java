/*
 * A deprecated React Native screen hosting RootAddressBookInvite, optionally in landscape, which
 * passes a room id on to the component and closes itself when the module's exit listener fires.
 */
package com.norrera.common.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.norrera.common.base.BaseActivity;
import com.norrera.common.base.IExitListener;
import com.norrera.common.module.RLMobileModule;

@Deprecated
public class AddressBookActivity extends BaseActivity
{
    protected void onCreate(Bundle savedInstanceState)
    {
        // If the extras are missing, getExtras() is null; the try keeps creation going with the
        // default orientation.
        try {
            boolean rotate = getIntent().getExtras().getBoolean("orientation");
            if (rotate) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try, so this line needs the intent extras to be present.
        String roomId = this.getIntent().getExtras().getString("roomId");
        if(!TextUtils.isEmpty(roomId)){
            // Filled in before super.onCreate so the values are already set when the base class
            // runs.
            this.bundle.putString("roomId",roomId);
            this.bundle.putBoolean("isInMeeting",true);
        }

        super.onCreate(savedInstanceState);

        // The listener is static on the module, so only the most recently created screen receives
        // exit calls.
        RLMobileModule.setIExitListener(new IExitListener() {
            @Override
            public void onExit(boolean fromRN) {
                //如果activity已经被关闭, 则不再处理
                if (AddressBookActivity.this.isFinishing()) {
                    return;
                }
                AddressBookActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        RLMobileModule.setIExitListener(null);
    }

    protected String getMainComponentName() {
        return "RootAddressBookInvite";
    }
}
