/*
 * Exercises RLMobileModule's WeChat share and pay paths and its Alipay path. A share parks the JS
 * callback in DataHolder under ShareUtils.APP_ID_WX, and a pay order parks its promise to be
 * matched by prepay id. Each test then builds the WXEntryActivity or WXPayEntryActivity that
 * WeChat opens under the application id. It feeds that activity a response and checks that the
 * errCode reaches the parked callback or promise and that the activity finishes. Malformed order
 * or share data is checked to be answered at once with an error code.
 */
package com.norrera.common.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.RecordingCallback;
import com.facebook.react.bridge.RecordingPromise;
import com.norrera.MainActivity;
import com.norrera.common.utils.DataHolder;
import com.norrera.common.utils.ShareUtils;
import com.pelnotec.boom.wxapi.WXEntryActivity;
import com.pelnotec.boom.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareAndPayTest {

    /**
     * A WeChat pay order as JSON. The %s is filled with the prepay id, which is the key the pay
     * test uses to match each response to its promise.
     */
    private static final String PAY = "{\"appid\":\"wxa\",\"partnerid\":\"1\",\"prepayid\":\"%s\",\"noncestr\":\"n\","
            + "\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}";

    /**
     * Starting MainActivity first creates the React context from which the module is fetched.
     */
    private RLMobileModule start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(RLMobileModule.class);
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), idling the main looper each turn so that
     * posted work runs. On timeout it returns silently, leaving the caller's assertion to fail.
     */
    private static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A WeChat package whose signature is not WeChat's: the SDK refuses to hand it anything. */
    private static void installForeignWeChat() {
        // Registering a package named "com.tencent.mm" makes WeChat appear installed, so sharing
        // gets past the not-installed answer of 5.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /**
     * The thumbnail path is put into the JSON unescaped, so it must not contain quotes or
     * backslashes.
     */
    private static String share(String thumb) {
        return "{\"img_url\":\"" + thumb + "\",\"title\":\"T\",\"content\":\"C\",\"url\":\"https://meet.example/1\"}";
    }

    @Test
    public void shareWithoutWeChatAnswers5Once() throws Exception {
        RLMobileModule m = start();
        RecordingCallback cb = new RecordingCallback();
        // Without WeChat installed, even an empty object is answered with code 5 once the main
        // looper has run.
        m.shareWithPs("{}", cb);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, cb.getArgs()[0]);
    }

    @Test
    public void shareHandsRequestToWeChatAndItsAnswerReachesJs() throws Exception {
        installForeignWeChat();
        RLMobileModule m = start();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecordingCallback cb = new RecordingCallback();
        m.shareWithPs(share(png.getAbsolutePath()), cb);
        // The thumbnail is loaded asynchronously, so the test polls until the callback has been
        // stored in DataHolder.
        waitFor(() -> DataHolder.getInstance().getData(ShareUtils.APP_ID_WX) == cb);
        assertSame(cb, DataHolder.getInstance().getData(ShareUtils.APP_ID_WX));
        // Handing the request to WeChat does not answer JS; the callback waits for WeChat's
        // response.
        assertFalse(cb.isInvoked());

        // WeChat answers at <application id>.wxapi.WXEntryActivity; its errCode reaches JS
        Intent answer = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXEntryActivity");
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(answer, 0));
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL;
        a.onResp(resp);
        // WeChat's errCode arrives unchanged as the callback's first argument.
        assertEquals(SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL, cb.getArgs()[0]);
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareAnswers1ForBadDataOrThumbnail() throws Exception {
        installForeignWeChat();
        RLMobileModule m = start();
        RecordingCallback badJson = new RecordingCallback();
        RecordingCallback noThumb = new RecordingCallback();
        // Share JSON lacking url and img_url is answered with 1, and so is a thumbnail path that
        // does not exist. The wait is only on noThumb; badJson is checked after it.
        m.shareWithPs("{\"title\":\"T\"}", badJson);
        m.shareWithPs(share("/no/such/thumb.png"), noThumb);
        waitFor(noThumb::isInvoked);
        assertEquals(1, badJson.getArgs()[0]);
        assertEquals(1, noThumb.getArgs()[0]);
    }

    @Test
    public void wxPayWaitsForWeChatThenTakesItsPayResponse() {
        RLMobileModule m = start();
        RecordingPromise cancelled = new RecordingPromise();
        RecordingPromise failed = new RecordingPromise();
        // Two orders with prepay ids pp1 and pp2 are pending at once; neither promise settles
        // until a PayResp arrives.
        m.wxPay(String.format(PAY, "pp1"), cancelled);
        m.wxPay(String.format(PAY, "pp2"), failed);
        assertFalse(cancelled.isSettled());

        Intent answer = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXPayEntryActivity");
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(answer, 0));
        WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // Responses are matched by prepayId: pp1 settles with code "-2" and message 取消支付, pp2 with
        // "-1". The unknown id reaches no promise and must not throw.
        a.onResp(payResp("pp1", -2));
        a.onResp(payResp("pp2", -1));
        a.onResp(payResp("unknown", -2));
        assertEquals("-2", cancelled.getCode());
        assertEquals("取消支付", cancelled.getMessage());
        assertEquals("-1", failed.getCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wxPayRejectsMissingOrderData() {
        RLMobileModule m = start();
        RecordingPromise empty = new RecordingPromise();
        RecordingPromise noSign = new RecordingPromise();
        m.wxPay("", empty);
        // Renaming the "sign" key leaves the order unsigned. Like the empty string, it is answered
        // with "-1", and nothing is stored under pp3.
        m.wxPay(String.format(PAY, "pp3").replace("\"sign\"", "\"x\""), noSign);
        assertEquals("-1", empty.getCode());
        assertEquals("-1", noSign.getCode());
        assertNull(DataHolder.getInstance().getData("pp3"));
    }

    @Test
    public void aliPayAnswersUnpaid() {
        RLMobileModule m = start();
        RecordingPromise p = new RecordingPromise();
        RecordingPromise empty = new RecordingPromise();
        // PayTask.payV2 answers resultStatus "6001", which reaches JS as a rejection with that
        // code and message 支付失败. An empty order gets "-1".
        m.aliPay("app_id=1&biz_content=x", p);
        m.aliPay("", empty);
        assertFalse(p.isResolved());
        assertEquals("6001", p.getCode());
        assertEquals("支付失败", p.getMessage());
        assertEquals("-1", empty.getCode());
    }

    /**
     * Only prepayId and errCode are set, the two fields the pay test matches and checks.
     */
    private static PayResp payResp(String prepayId, int errCode) {
        PayResp resp = new PayResp();
        resp.prepayId = prepayId;
        resp.errCode = errCode;
        return resp;
    }
}
