package com.norrera;

import android.app.Application;
import android.content.pm.PackageManager;

import cn.dalsano.logcat.log.LoganUtil;
import cn.dalsano.pelnotec.opensdk.PelnoTec;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.norrera.common.module.PhoneOnMeetingHandleListener;
import com.norrera.common.utils.CrashHandler;
import com.norrera.rect.BoomReactNativeHost;

/**
 * The app: serves the React Native host with the app's packages and the packaged bundle, and sets
 * up the Logan log and the meeting SDK at start.
 */
public class MainApplication extends Application implements ReactApplication {

    private static MainApplication sInstance;

    /** Set by JS through RLMobileModule.setupReactContext. */
    public static ReactContext reactContext;

    private final ReactNativeHost mReactNativeHost = new BoomReactNativeHost(this, "index.android.bundle");

    public static MainApplication getAppContext() {
        return sInstance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        // No log upload address is configured in this app, so LoganUtil.updateFile only logs
        // that it has none.
        LoganUtil.init(this, null);
        BoomUtils.init(this, new PhoneOnMeetingHandleListener());
    }

    /** The versionName of the manifest, or "" when there is none. */
    public String getAppVersionName() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Starts the meeting SDK again with its current settings (server, app id and the settings
     * changed before a meeting, such as the grid mode).
     */
    public static void reinitializeSDK() {
        PelnoTec.reInit(PelnoTec.getOpenSdkConfig().getApplication(), PelnoTec.getOpenSdkConfig(), PelnoTec.getBusSdkConfig());
    }
}
