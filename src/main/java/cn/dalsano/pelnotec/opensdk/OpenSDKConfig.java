/*
 * Holds the host's settings, which PelnoTec.init stores for the process and OpenApi reads at each
 * call: the app id and server for sign-in, and the server, token context, collection address and
 * invitation base for each meeting's RoomConfig, plus the hand-off listener. Setters only store
 * values and return this, so a change made after init takes effect at the next call that reads it.
 * setTypeLanguage is the exception: it stores nothing and applies at once.
 */
package cn.dalsano.pelnotec.opensdk;

import android.app.Application;
import android.content.Context;

import cn.dalsano.pelnotec.BMMeetingUISDK;
import cn.dalsano.pelnotec.opensdk.room.listener.OnMeetingHandleListener;
import cn.dalsano.pelnotec.sdk.BMConstants;

/**
 * The host's SDK settings (PelnoTec.init). Setters return the config so that calls chain.
 */
public class OpenSDKConfig {

    /**
     * Kept as given, and getContext returns this same object, which OpenApi uses to read the saved
     * bearer token.
     */
    private final Application application;
    private String appId;
    /**
     * The business server (sign-in, meetings, media token).
     */
    private String serverUrl;
    /**
     * Both log switches are read only in PelnoTec.init through BMLogCat.init, so set them before
     * init or reInit. Console printing starts on.
     */
    private boolean logWriteFile;
    private boolean logPrintConsole = true;
    private boolean whenBackgroundOpenPicInPic;
    private String collectionUrl;
    /**
     * Web host of the meeting links; the base of the invitation link.
     */
    private String meetingWebHost;
    /**
     * When null, meetings are created with WeChat sharing off and the meeting screens' hand-offs
     * are dropped.
     */
    private OnMeetingHandleListener onMeetingHandleListener;

    public OpenSDKConfig(Application application) {
        this.application = application;
    }

    public OpenSDKConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    /**
     * A trailing slash is optional here: loginByAppId adds one before its path, and each meeting's
     * RoomConfig gets the address with one trailing slash removed.
     */
    public OpenSDKConfig setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public OpenSDKConfig setLogWriteFile(boolean logWriteFile) {
        this.logWriteFile = logWriteFile;
        return this;
    }

    public OpenSDKConfig setLogPrintConsole(boolean logPrintConsole) {
        this.logPrintConsole = logPrintConsole;
        return this;
    }

    public OpenSDKConfig setWhenBackgroundOpenPicInPic(boolean whenBackgroundOpenPicInPic) {
        this.whenBackgroundOpenPicInPic = whenBackgroundOpenPicInPic;
        return this;
    }

    public OpenSDKConfig setCollectionUrl(String collectionUrl) {
        this.collectionUrl = collectionUrl;
        return this;
    }

    public OpenSDKConfig setMeetingWebHost(String meetingWebHost) {
        this.meetingWebHost = meetingWebHost;
        return this;
    }

    public OpenSDKConfig setOnMeetingHandleListener(OnMeetingHandleListener onMeetingHandleListener) {
        this.onMeetingHandleListener = onMeetingHandleListener;
        return this;
    }

    /**
     * The meeting screens' language (BMMeetingUISDK.setLanguage).
     */
    public OpenSDKConfig setTypeLanguage(BMConstants.TypeLanguage typeLanguage) {
        BMMeetingUISDK.setLanguage(typeLanguage);
        return this;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isLogWriteFile() {
        return logWriteFile;
    }

    public boolean isLogPrintConsole() {
        return logPrintConsole;
    }

    public String getCollectionUrl() {
        return collectionUrl;
    }

    public String getMeetingWebHost() {
        return meetingWebHost;
    }

    public OnMeetingHandleListener getOnMeetingHandleListener() {
        return onMeetingHandleListener;
    }
}
