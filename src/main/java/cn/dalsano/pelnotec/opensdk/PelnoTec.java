package cn.dalsano.pelnotec.opensdk;

import android.app.Application;
import android.content.Context;

import cn.dalsano.logcat.BMLogCat;
import cn.dalsano.pelnotec.BMMeetingUISDK;
import cn.dalsano.pelnotec.opensdk.room.BMBeforeMeetingConfig;
import cn.dalsano.pelnotec.ui.MeetingActivity;

/**
 * The host app's entry to the meeting SDK: a thin facade over BMMeetingUISDK. Configs live for the
 * whole process.
 */
public class PelnoTec {

    private static volatile OpenSDKConfig sOpenSdkConfig;
    private static volatile BusSDKConfig sBusSdkConfig;
    private static final BCVloudClientConfig sBCVloudClientConfig = new BCVloudClientConfig();
    private static final VideoParamSdkConfig sVideoParamSdkConfig = new VideoParamSdkConfig();
    private static final BMBeforeMeetingConfig sBeforeMeetingConfig = new BMBeforeMeetingConfig();

    /**
     * Applies the log switches, makes the bus config's meeting class the screen that joinRoom /
     * createRoom open (MeetingActivity when it names none) and routes the meeting screens' state
     * and hand-offs to OpenApi's listeners and the config's OnMeetingHandleListener.
     */
    public static void init(Application application, OpenSDKConfig config, BusSDKConfig busConfig) {
        sOpenSdkConfig = config;
        sBusSdkConfig = busConfig;
        BMLogCat.init(application, config.isLogPrintConsole(), config.isLogWriteFile());
        BMMeetingUISDK.setMeetingClass(busConfig.getMeetingClass() != null ? busConfig.getMeetingClass() : MeetingActivity.class);
        BMMeetingUISDK.setMeetingStateListener(OpenApi.MEETING_STATE_LISTENER);
    }

    /**
     * Applies changed configs (a new server or app id) the same way init does.
     */
    public static void reInit(Application application, OpenSDKConfig config, BusSDKConfig busConfig) {
        init(application, config, busConfig);
    }

    /**
     * Null before init.
     */
    public static OpenSDKConfig getOpenSdkConfig() {
        return sOpenSdkConfig;
    }

    public static BusSDKConfig getBusSdkConfig() {
        return sBusSdkConfig;
    }

    /**
     * context is the one meetings are started from.
     */
    public static OpenApi getOpenApi(Context context) {
        return new OpenApi(context);
    }

    public static BCVloudClientConfig getBCVloudClientConfig() {
        return sBCVloudClientConfig;
    }

    public static VideoParamSdkConfig getVideoParamSdkConfig() {
        return sVideoParamSdkConfig;
    }

    public static BMBeforeMeetingConfig getBeforeMeetingConfig() {
        return sBeforeMeetingConfig;
    }
}
