// Stand-in for Umeng one-tap login's custom view delegate (sign-in service is not rebuilt).
package com.umeng.umverify.view;

import android.view.View;

public abstract class UMAbstractPnsViewDelegate {

    public abstract void onViewCreated(View view);
}
