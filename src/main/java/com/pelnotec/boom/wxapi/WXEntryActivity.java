/*
 * Receives WeChat share callbacks in an activity. onCreate passes the launching intent to the
 * WeChat API object obtained from ShareUtils, and that object calls back onReq or onResp on this
 * activity. onResp logs the transaction and error code before passing the result on.
 */
package com.pelnotec.boom.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.norrera.common.utils.DataHolder;
import com.norrera.common.utils.ShareUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity  extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("******WXEntryActivity","onCreate");
        super.onCreate(savedInstanceState);
        // The intent that started this activity is handled exactly once, during creation.
        ShareUtils.getWxapi(this).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("******WXEntryActivity","onReq" + baseReq.transaction);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("******WXEntryActivity","onResp : " + baseResp.transaction +" : " + baseResp.errCode);
        // The share's JS callback, parked by ShareUtils, gets WeChat's errCode; any response
        // closes this entry activity.
        Object callback = DataHolder.getInstance().getData(ShareUtils.APP_ID_WX);
        // instanceof is also false for null, so a response with no stored callback still reaches
        // finish without an exception.
        if (callback instanceof Callback) {
            ((Callback) callback).invoke(baseResp.errCode);
        }
        finish();
    }
}
