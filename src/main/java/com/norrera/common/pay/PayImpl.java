/*
 * Starts Alipay or WeChat Pay payments from order strings and reports the outcome through an
 * OnPayListener. Both entry points report onPayError() for empty input, a null Activity or
 * Context, or any exception. The Alipay path waits for its result and reports it directly. The
 * WeChat path only sends the request and parks the listener in DataHolder under the prepay id.
 */
package com.norrera.common.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.norrera.common.module.PayResult;
import com.norrera.common.utils.DataHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付实现类
 */
public class PayImpl {

    /**
     * 阿里支付
     */
    public static void aliPay(Activity activity, String orderInfo, OnPayListener payListener) {
        if (TextUtils.isEmpty(orderInfo) || activity == null) {
            if (payListener != null) {
                payListener.onPayError();
            }
            return;
        }
        try {
            PayTask task = new PayTask(activity);
            // payV2 returns the payment outcome as a string map, which PayResult parses for its
            // status.
            Map<String, String> result = task.payV2(orderInfo, true);
            PayResult payResult = new PayResult(result);
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                if (payListener != null) {
                    payListener.onPaySuccess();
                }
            } else {
                if (payListener != null) {
                    // Any status other than "9000" is passed as an integer, e.g. "123" gives
                    // onPayError(123). A null or non-numeric status throws, so the catch below
                    // reports onPayError().
                    payListener.onPayError(Integer.valueOf(resultStatus).intValue());
                }
            }
        } catch (Exception e) {
            if (payListener != null) {
                payListener.onPayError();
            }
        }
    }

    /**
     * 微信支付
     */
    public static void wxPay(Context context, String payInfo, OnPayListener payListener) {
        if (TextUtils.isEmpty(payInfo) || context == null) {
            if (payListener != null) {
                payListener.onPayError();
            }
            return;
        }
        try {
            JSONObject object = new JSONObject(payInfo);
            // getString throws JSONException when a key is missing, so any absent field stops
            // before sending and reports onPayError().
            String appId = object.getString("appid");
            PayReq payReq = new PayReq();
            payReq.appId = appId;
            payReq.partnerId = object.getString("partnerid");
            payReq.prepayId = object.getString("prepayid");
            payReq.nonceStr = object.getString("noncestr");
            payReq.timeStamp = object.getString("timestamp");
            payReq.packageValue = object.getString("package");
            payReq.sign = object.getString("sign");
            if (!TextUtils.isEmpty(payReq.prepayId)) {
                // This method never reports success, so the listener is stored keyed by prepay id
                // for a later lookup. Nothing is stored when the prepay id is empty.
                DataHolder.getInstance().setData(payReq.prepayId, payListener);
            }
            IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
            api.sendReq(payReq);
        } catch (Exception e) {
            if (payListener != null) {
                payListener.onPayError();
            }
        }

    }
}
