// Stand-in for Umeng one-tap login's login page click listener (sign-in service is not rebuilt).
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMAuthUIControlClickListener {

    void onClick(String code, Context context, String jsonObj);
}
