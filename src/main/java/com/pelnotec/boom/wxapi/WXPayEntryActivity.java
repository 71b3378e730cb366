package com.pelnotec.boom.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelnotec.boom.R;
import com.norrera.common.pay.OnPayListener;
import com.norrera.common.utils.DataHolder;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent instead of the one that
        // created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("******WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
		// type 5: payment response
		if(resp.getType() == 5) {
			payResp(resp);
		}
		// Finish runs for every response type, not only payments.
		finish();
	}

	private void payResp(BaseResp resp) {
		PayResp payResult = (PayResp) resp;
		// The pay listener is looked up by prepayId; if none is stored, or the entry is not an
		// OnPayListener, the result is dropped silently.
		Object target = DataHolder.getInstance().getData(payResult.prepayId);
		if(!(target instanceof OnPayListener)) {
			return;
		}
		OnPayListener payListener = (OnPayListener) target;
		// WeChat uses 0 for success and -2 for user cancel; every other code counts as an error.
		if(resp.errCode == 0) {
			payListener.onPaySuccess();
		} else if(resp.errCode == -2) {
			payListener.onPayCancel();
		} else {
			payListener.onPayError();
		}
	}
}
