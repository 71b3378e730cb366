/*
 * Holds app-wide constants: a server-URL settings key, code-push keys, a WeChat app id, a debug
 * level and two error codes for cancelled requests and server failures.
 */
package com.norrera.common;

import android.util.Log;

public class AppDef {
	
	public static final String kDBuyServerUrlKey = "kDBuyServerUrlKey";
	
    private static final String Staging = "YOUR_CODEPUSH_STAGING_KEY";
    private static final String Production = "YOUR_CODEPUSH_PRODUCTION_KEY";
    
    /**
     * Always logs at debug level and returns the production key; the staging key is never returned
     * by this method.
     */
    public static String getCodePushkey () {
        Log.d("********AppDef", "getCodePushKey : Production");
        return Production; //生产环境
    }
	
	public static final int kDBuy_DEBUG = 2;
	
	//微信APPID
    public static final String kWeixinAppId = "YOUR_WEIXIN_APP_ID";
  	//错误信息相关
    public static final int TTErrorCodeRequestCancel = 999;
    public static final int TTErrorCodeServerError = 1000;

}
