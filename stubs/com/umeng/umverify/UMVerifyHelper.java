// Stand-in for Umeng one-tap login (UMVerifyHelper); the sign-in service is unavailable: it never issues a token.
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

public class UMVerifyHelper {

    /** Failure answered to every token request: the login page cannot be opened. */
    public static final String CODE_START_AUTH_PAGE_FAIL = "600002";

    private UMTokenResultListener mListener;

    private UMVerifyHelper(UMTokenResultListener listener) {
        mListener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void setAuthSDKInfo(String info) {
    }

    public void setAuthListener(UMTokenResultListener listener) {
        mListener = listener;
    }

    /** The one-tap service is not available on this device. */
    public boolean checkEnvAvailable() {
        return false;
    }

    public void hideLoginLoading() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
    }

    public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
    }

    /** Answers the token listener on the main thread with a failure; no token is ever issued. */
    public void getLoginToken(Context context, int timeout) {
        final UMTokenResultListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onTokenFailed(
                "{\"code\":\"" + CODE_START_AUTH_PAGE_FAIL + "\",\"msg\":\"one-tap login is not available\"}"));
    }

    public void quitLoginPage() {
    }
}
