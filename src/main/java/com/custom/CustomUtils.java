/*
 * Copies three display flags into the CustomConfig singleton when init runs. The not-enrolled
 * roster is shown only when a meeting config exists and its terminal type is not "device". The mic
 * and camera setting is always hidden, and the mute dialog is always shown.
 */
package com.custom;

import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.sdk.BMRoom;
import cn.dalsano.pelnotec.sdk.CustomConfig;

public final class CustomUtils {

    private CustomUtils() {
    }

    public static void init() {
        CustomConfig.getInstance().setShowNotEnrolledList(isShowNotEnrolledList());
        CustomConfig.getInstance().setShowSetingMicCamera(isShowSetingMicCamera());
        CustomConfig.getInstance().setShowCloseVoiceConfig(isShowCloseAudio());
    }

    /**
     * user list是否展示未入会名册
     * @return
     */
    private static boolean isShowNotEnrolledList() {
        BMMeetingConfig config = BMRoom.getInstance().getBMMeetingConfig();
        if (null == config) {
            return false;
        }
        // The config is read at the moment init runs, so the roster flag can be true only if
        // BMRoom already holds a meeting config by then.
        return !config.getTerminalType().equals("device");
    }

    private static boolean isShowSetingMicCamera() {
        return false;
    }

    /**
     * 是否展示静音设置弹窗
     * @return
     */
    private static boolean isShowCloseAudio() {
        return true;
    }

}
