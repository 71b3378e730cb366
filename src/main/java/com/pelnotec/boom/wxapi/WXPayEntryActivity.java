/*
 * Activity that WeChat opens to deliver a payment result. It shows the pay_result layout, creates
 * its own WeChat API object, and passes both the first intent and any later one to handleIntent,
 * which calls onResp. Pay-type responses are matched to an OnPayListener stored in DataHolder
 * under the prepay id, which is told of success, cancel or error. Every response then closes the
 * activity.
 */
package com.pelnotec.boom.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelnotec.boom.R;
import com.norrera.common.pay.OnPayListener;
import com.norrera.common.utils.DataHolder;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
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
        // setIntent keeps getIntent pointing at the newest intent once the activity is already
        // running.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("******WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
		// Only pay-type responses are cast to PayResp; other response types skip straight to
		// finish.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			payResp(resp);
		}
		finish();
	}

	private void payResp(BaseResp resp) {
		PayResp payResult = (PayResp) resp;
		Object target = DataHolder.getInstance().getData(payResult.prepayId);
		// A missing entry for the prepay id, a null, or an object that is not a listener ends here
		// without notifying anyone.
		if(!(target instanceof OnPayListener)) {
			return;
		}
		OnPayListener payListener = (OnPayListener) target;
		// Every code other than success and user cancel counts as an error.
		if(resp.errCode == BaseResp.ErrCode.ERR_OK) {
			payListener.onPaySuccess();
		} else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			payListener.onPayCancel();
		} else {
			payListener.onPayError();
		}
	}
}
