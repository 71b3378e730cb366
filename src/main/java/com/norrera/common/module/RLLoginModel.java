/*
 * Bridges a one-tap phone-number login SDK to React Native: JS registers a result callback with
 * getVerifyToken, then gotoEasyLogin configures the SDK login page and requests a token. One
 * static UMVerifyHelper and one token listener are created lazily by getUmVerifyHelper and shared
 * by every module instance. Token results, the SDK's UI click event and the three custom buttons
 * all answer the stored mCallback with a map holding a code string, and each delivery clears it,
 * so one registered callback receives at most one result. dismissLoaginPage and loginSucess close
 * the page from JS.
 */
package com.norrera.common.module;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.norrera.R;
import com.norrera.common.utils.DisplayUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAbstractPnsViewDelegate;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

public class RLLoginModel extends ReactContextBaseJavaModule {
    /**
     * Static copy of the most recent context; getUmVerifyHelper builds the helper with whichever
     * context is stored when it first runs and reads resources from it.
     */
    private static ReactApplicationContext reactContext;
    /**
     * Created once by getUmVerifyHelper and never reset here, so every later call reuses the first
     * instance and any configuration left on it.
     */
    private static UMVerifyHelper umVerifyHelper;
    private static UMTokenResultListener mTokenListener;

    private final int HEIGHT = 667;

    /**
     * Static like the listener that answers it, so a module of a rebuilt React context still gets
     * the results.
     */
    private static Callback mCallback;

    public RLLoginModel(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;
    }

    /**
     * Lazily builds the helper on the first call from any JS method, passing the same listener to
     * getInstance and to setAuthListener, and sets the auth SDK info from the string resource
     * string_um_login. Later calls return the cached instance.
     */
    public UMVerifyHelper getUmVerifyHelper() {
        if (umVerifyHelper == null) {
            mTokenListener = new UMTokenResultListener() {
                @Override
                public void onTokenSuccess(String s) {
                    Log.d("RLLoginModel", "onTokenSuccess : " + s);

                    // The result is a JSON string whose code field picks the branch; a payload
                    // that is not a JSON object makes getAsJsonObject throw inside this SDK
                    // callback.
                    JsonObject json = new JsonParser().parse(s).getAsJsonObject();


                    // Code 600001 ends here without logging or answering JS, leaving mCallback set
                    // for the next result; any code other than 600000 hides the loading indicator
                    // before it is reported.
                    if ("600001".equals(json.get("code").getAsString())){
                        return;
                    }else if (!"600000".equals(json.get("code").getAsString()) && umVerifyHelper != null) {
                        umVerifyHelper.hideLoginLoading();
                    }

                    RLMobileModule.loggin(1, "onTokenSuccess : " + s);

                    // Only the first result after getVerifyToken reaches JS: the map carries code,
                    // plus token when the payload has one, and the callback is cleared because a
                    // React Native callback may be invoked only once.
                    if (mCallback != null) {
                        WritableMap map = Arguments.createMap();
                        map.putString("code", json.get("code").getAsString());
                        if (json.has("token"))
                            map.putString("token", json.get("token").getAsString());
                        mCallback.invoke(map);
                        mCallback = null;
                    }
                }

                @Override
                public void onTokenFailed(String s) {
                    Log.d("RLLoginModel", "onTokenFailed : " + s);
                    RLMobileModule.loggin(1, "onTokenFailed : " + s);
                    // Failures always hide the loading indicator; the payload is parsed only when
                    // a JS callback is waiting, and only its code is forwarded.
                    if (umVerifyHelper != null)
                        umVerifyHelper.hideLoginLoading();

                    if (mCallback != null) {
                        JsonObject json = new JsonParser().parse(s).getAsJsonObject();

                        WritableMap map = Arguments.createMap();
                        map.putString("code", json.get("code").getAsString());

                        mCallback.invoke(map);
                        mCallback = null;
                    }
                }
            };

            umVerifyHelper = UMVerifyHelper.getInstance(reactContext, mTokenListener);
            umVerifyHelper.setAuthSDKInfo(reactContext.getString(R.string.string_um_login));
            umVerifyHelper.setAuthListener(mTokenListener);
        }
        return umVerifyHelper;
    }

    @ReactMethod
    public void getVerifyToken(Callback callback) {
        // Only stores the callback and requests nothing, so JS must call this before the outcome
        // of gotoEasyLogin arrives or that outcome is dropped; a second call replaces a callback
        // that has not been answered yet.
        mCallback = callback;
    }

    /**
     * 检测当前环境
     *
     * @param callback
     */
    @ReactMethod
    public void getCheckEnvAvailable(Callback callback) {
        // Creates the helper if needed and answers synchronously with the SDK's environment check
        // as a boolean.
        UMVerifyHelper umVerifyHelper = getUmVerifyHelper();
        boolean isCanUse = umVerifyHelper.checkEnvAvailable();
        callback.invoke(isCanUse);
    }

    @ReactMethod
    public void gotoEasyLogin(Callback callback) {

        final UMVerifyHelper umVerifyHelper = getUmVerifyHelper();

        // Custom views from an earlier call are removed first, so the layout added below is
        // registered only once on the shared helper.
        umVerifyHelper.removeAuthRegisterXmlConfig();
        umVerifyHelper.removeAuthRegisterViewConfig();

        // 取消前面残留的loading
        umVerifyHelper.hideLoginLoading();

        // Only the UI event with code 700000 is forwarded to JS; every other click code is just
        // logged.
        umVerifyHelper.setUIClickListener((code, context, jsonObj) -> {

            Log.d("RLLoginModel", "setUIClickListener : " + code + " : " + jsonObj);
            if (mCallback != null) {
                if ("700000".equals(code)) {

                    WritableMap map = Arguments.createMap();
                    map.putString("code", "700000");

                    mCallback.invoke(map);
                    mCallback = null;
                }
            }
        });
        // 一键登录
        // 最大弹窗的高度
        int maxLayoutHight = (DisplayUtil.getScreenHeightPixels(reactContext) - DisplayUtil.dip2px(reactContext, 50)) / 4;
        // Vertical anchor for the page: a quarter of the screen height minus 50 dp, converted back
        // with px2dip. With a 2400 px screen at density 3 that is (2400 - 150) / 4 = 562 px, about
        // 187; the number field sits 65 above it and the privacy row 105 below it.
        int max = DisplayUtil.px2dip(reactContext, maxLayoutHight);
        // The login button, number field and privacy row are all offset from max, so changing the
        // divisor above moves them together; the privacy checkbox is shown and starts unchecked.
        UMAuthUIConfig config = new UMAuthUIConfig.Builder()
                .setStatusBarColor(Color.WHITE)
                .setLightColor(true)
                // 标题
                .setNavColor(Color.WHITE)
                .setNavText("")
                .setNavTextSize(17)
                .setNavReturnScaleType(ImageView.ScaleType.FIT_CENTER)
                .setNavTextColor(reactContext.getResources().getColor(R.color.color_333333))
                .setNavReturnImgPath("iv_back")

                .setLogoHidden(true)

                .setLogBtnText("本机号码一键登录")
                .setLogBtnOffsetY(max)

                // 切换账号按钮
                .setSwitchAccHidden(true)

                .setNumberFieldOffsetX(0)
                .setNumFieldOffsetY(max - 65)
                .setSloganHidden(true)

                // 字号
                .setNumberSize(28)

                .setLogBtnBackgroundPath("selector_verify_btn")

                .setLoadingImgPath("iv_verify_load")

                .setPrivacyTextSize(12)
                .setAppPrivacyOne("用户协议", "https://app.example/p/#/serviceAgreement")
                .setAppPrivacyTwo("隐私政策", "https://app.example/p/#/privacyAgreement")

                .setCheckboxHidden(false)
                // 默认不选中
                .setPrivacyState(false)
                .setPrivacyOffsetY(max + 65 + 40)
                .setPrivacyBefore("我已阅读并同意")
                .create();

        // 设置其他登录方式
        umVerifyHelper.addAuthRegisterXmlConfig(new UMAuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.item_logon_title, new UMAbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {

                        // Top padding of max + 115 dp places the alternative-login row 10 below
                        // the privacy row at max + 105.
                        view.findViewById(R.id.rl_switch).setPadding(0, DisplayUtil.dip2px(reactContext, max + 65 + 50), 0, 0);

                        // Each alternative button hides the loading, closes the SDK page and
                        // reports its own code to a waiting callback: 4300001 here, 4300002 for
                        // tv_verify_pwd_logon and 4300004 for ll_verify_sso_logon.
                        view.findViewById(R.id.tv_verify_switch).setOnClickListener((view2) -> {

                            umVerifyHelper.hideLoginLoading();
                            umVerifyHelper.quitLoginPage();


                            if (mCallback != null) {

                                WritableMap map = Arguments.createMap();
                                map.putString("code", "4300001");

                                mCallback.invoke(map);
                                mCallback = null;
                            }

                        });

                        view.findViewById(R.id.tv_verify_pwd_logon).setOnClickListener((view2) -> {
                            umVerifyHelper.hideLoginLoading();
                            umVerifyHelper.quitLoginPage();

                            if (mCallback != null) {

                                WritableMap map = Arguments.createMap();
                                map.putString("code", "4300002");

                                mCallback.invoke(map);
                                mCallback = null;
                            }
                        });

                        view.findViewById(R.id.ll_verify_sso_logon).setOnClickListener((view2) -> {
                            umVerifyHelper.hideLoginLoading();
                            umVerifyHelper.quitLoginPage();

                            if (mCallback != null) {
                                WritableMap map = Arguments.createMap();
                                map.putString("code", "4300004");
                                mCallback.invoke(map);
                                mCallback = null;
                            }

                        });
                    }
                })
                .build());


        // 设置参数
        umVerifyHelper.setAuthUIConfig(config);
        /**
         * 设置超时时间，单位ms
         */
        umVerifyHelper.getLoginToken(reactContext, 5000);
    }

    /**
     * 关闭一键登录页面
     */
    @ReactMethod
    public void dismissLoaginPage() {
        Log.d("RLLoginModel", "dismissLoaginPage");

        // Closes the page without answering mCallback, so a callback registered for this attempt
        // stays pending; called first, it still creates the helper.
        UMVerifyHelper umVerifyHelper = getUmVerifyHelper();
        if (umVerifyHelper != null)
            umVerifyHelper.quitLoginPage();
    }

    @ReactMethod
    public void loginSucess() {
        Log.d("********", "loginSucess");

        // Does the same as dismissLoaginPage, exposed to JS under its own name.
        UMVerifyHelper umVerifyHelper = getUmVerifyHelper();
        if (umVerifyHelper != null)
            umVerifyHelper.quitLoginPage();
    }

    @Override
    public String getName() {
        // JS reaches this module as NativeModules.RLLoginModel.
        return "RLLoginModel";
    }
}
