/*
 * Checks a RoomConfig and hands it to the join or create flow, or reports the first failed check
 * to the caller's listener through BMSDKErrorCode. It also holds process-wide static settings: the
 * host URL, the UI language and the activity class used for the meeting screen. Meeting-setting
 * toggles are saved to shared preferences under fixed keys. Each toggle is then passed to whatever
 * IBMMeetingSettingListener BoomCoreAPI holds at that moment.
 */
package cn.dalsano.pelnotec;

import android.content.Context;
import android.text.TextUtils;

import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BoomCoreAPI;
import cn.dalsano.pelnotec.sdk.IBMMeetingSettingListener;
import cn.dalsano.pelnotec.ui.MeetingActivity;
import cn.dalsano.pelnotec.util.SPUtil;

public class BMMeetingUISDK {

    private final static String TAG = "BMMeetingUISDK";
    /**
     * Default host; init replaces it with the caller's value.
     */
    private static String hostUrl = "https://api-alpha.example";
    private static BMConstants.TypeLanguage mTypeLanguage = BMConstants.TypeLanguage.TYPE_SYSTEM;
    /**
     * The meeting screen joinRoom / createRoom start: MeetingActivity or a host subclass of it.
     */
    static volatile Class<?> meetingClass = MeetingActivity.class;

    private static void init(Context context, String hostUrl) {
        BMMeetingUISDK.hostUrl = hostUrl;
    }

    /**
     * Checks run in a fixed order and the first failure wins, always with an empty roomId. For
     * example, a valid url and token with an empty nickName reports ERROR_USER_INFO (40002), and
     * roomId is never looked at. A null roomConfig throws, because getUrl is called on it without
     * a check.
     */
    public static void joinRoom(Context context, RoomConfig roomConfig, BMMeetingUISDKListener
            joinRoomListener) {
        if (TextUtils.isEmpty(roomConfig.getUrl()) || TextUtils.isEmpty(roomConfig
                .getCustomToken())) {
            BMSDKErrorCode.onResult(BMSDKErrorCode
                    .ERROR_URL, "", "url或customToken不能为空", joinRoomListener);
            return;
        }
        if (TextUtils.isEmpty(roomConfig.getUserId()) || TextUtils.isEmpty(roomConfig
                .getNickName())) {
            BMSDKErrorCode.onResult(BMSDKErrorCode
                    .ERROR_USER_INFO, "", "userId或nickName不能为空", joinRoomListener);
            return;
        }
        if (TextUtils.isEmpty(roomConfig.getRoomId())) {
            BMSDKErrorCode.onResult(BMSDKErrorCode
                    .ERROR_ROOM_INFO, "", "roomId不能为空", joinRoomListener);
            return;
        }
        // Reached only when url, customToken, userId, nickName and roomId are all non-empty.
        BMJoinMeeting.joinRoom(context, roomConfig, joinRoomListener);
    }

    /**
     * Uses the same first two checks as joinRoom but does not require a roomId.
     */
    public static void createRoom(Context context, RoomConfig roomConfig, BMMeetingUISDKListener
            createRoomListener) {
        if (TextUtils.isEmpty(roomConfig.getUrl()) || TextUtils.isEmpty(roomConfig
                .getCustomToken())) {
            BMSDKErrorCode.onResult(BMSDKErrorCode
                    .ERROR_URL, "", "url或customToken不能为空", createRoomListener);
            return;
        }
        if (TextUtils.isEmpty(roomConfig.getUserId()) || TextUtils.isEmpty(roomConfig
                .getNickName())) {
            BMSDKErrorCode.onResult(BMSDKErrorCode
                    .ERROR_USER_INFO, "", "userId或nickName不能为空", createRoomListener);
            return;
        }

        BMCreateMeeting.createRoom(context, roomConfig, createRoomListener);
    }

    /**
     * The field is volatile, so a class set here is seen by any thread that later reads it to
     * start the meeting screen.
     */
    public static void setMeetingClass(Class<?> meetingClass) {
        BMMeetingUISDK.meetingClass = meetingClass;
    }

    public static void setMeetingStateListener(BMMeetingStateListener meetingStateListener) {
        BoomCoreAPI.getInstance().setBMMeetingStateListener(meetingStateListener);
    }

    /**
     * A null context returns before anything is saved or forwarded. A setting type outside the
     * four branches is not saved, but it is still forwarded to the listener.
     */
    public static void setMeetingSetting(Context context, BMConstants.TypeMeetingSetting
            typeMeetingSetting, boolean isOpen) {
        if (context == null) return;
        if (typeMeetingSetting == BMConstants.TypeMeetingSetting.TYPE_NOTICE) {
            SPUtil.putBoolean(context, "type_notive", isOpen);
        } else if (typeMeetingSetting == BMConstants.TypeMeetingSetting.TYPE_VIDEO_MIR) {
            SPUtil.putBoolean(context, "type_videomir", isOpen);
        } else if (typeMeetingSetting == BMConstants.TypeMeetingSetting.TYPE_AUDIO_OUTPUT_MODE) {
            SPUtil.putBoolean(context, "type_audioOutputMode", isOpen);
        } else if (typeMeetingSetting == BMConstants.TypeMeetingSetting.TYPE_HORIZONTAL_SUB_VIDEO) {
            SPUtil.putBoolean(context, "type_horizontalSubVideo", isOpen);
        }

        // The listener is looked up on every call. If none is registered, the value is only
        // persisted.
        IBMMeetingSettingListener iBMMeetingSettingListener = BoomCoreAPI.getInstance()
                .getIBMMeetingSettingListener();

        if (iBMMeetingSettingListener != null) {
            iBMMeetingSettingListener.onMeetingSetting(typeMeetingSetting, isOpen);
        }

    }

    /**
     * Kept only in a static field and not persisted, so it goes back to TYPE_SYSTEM when the
     * process restarts.
     */
    public static void setLanguage(BMConstants.TypeLanguage typeLanguage) {
        mTypeLanguage = typeLanguage;
    }

    public static BMConstants.TypeLanguage getLanguage() {
        return mTypeLanguage;
    }

}
