// Stand-in for Umeng one-tap login's token result listener (sign-in service is not rebuilt).
package com.umeng.umverify.listener;

public interface UMTokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
