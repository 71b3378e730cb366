package cn.dalsano.pelnotec.sdk;

/**
 * Per-customer switches of the meeting UI, set by the host app (com.custom.CustomUtils).
 */
public class CustomConfig {

    private static volatile CustomConfig sInstance;

    /**
     * Show the roster of invited users not yet in the meeting in the user list.
     */
    private boolean showNotEnrolledList;
    /**
     * Show the microphone/camera choice before entering.
     */
    private boolean showSetingMicCamera;
    /**
     * Ask before muting everyone.
     */
    private boolean showCloseVoiceConfig;

    private CustomConfig() {
    }

    public static CustomConfig getInstance() {
        if (sInstance == null) {
            synchronized (CustomConfig.class) {
                if (sInstance == null) {
                    sInstance = new CustomConfig();
                }
            }
        }
        return sInstance;
    }

    public void setShowNotEnrolledList(boolean showNotEnrolledList) {
        this.showNotEnrolledList = showNotEnrolledList;
    }

    public void setShowSetingMicCamera(boolean showSetingMicCamera) {
        this.showSetingMicCamera = showSetingMicCamera;
    }

    public void setShowCloseVoiceConfig(boolean showCloseVoiceConfig) {
        this.showCloseVoiceConfig = showCloseVoiceConfig;
    }
}
