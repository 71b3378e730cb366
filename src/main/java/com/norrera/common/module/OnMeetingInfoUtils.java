/*
 * Meeting SDK listener that keeps process-wide static state. It tracks whether the local user is
 * in a meeting from join and leave events whose user id matches the one set through
 * setLocalUserId. When the room is exited, it emits a "RoomEnd" event to JavaScript carrying the
 * exit time in seconds. setLocalUserId and setReactContext have to be called before events arrive:
 * with no id, no join or leave matches, and with no context, no event is sent. The other callbacks
 * do nothing.
 */
package com.norrera.common.module;

import cn.dalsano.pelnotec.BMMeetingStateListener;
import cn.dalsano.pelnotec.opensdk.apibean.BMMsgInfo;
import cn.dalsano.pelnotec.opensdk.apibean.BMRoomInfo;
import cn.dalsano.pelnotec.opensdk.apibean.BMUserInfo;
import cn.dalsano.pelnotec.opensdk.room.listener.OnMeetingInfoChangeListener;
import cn.dalsano.logcat.BMLogCat;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;

public class OnMeetingInfoUtils implements OnMeetingInfoChangeListener {

    /**
     * Static, so every instance and isMeeting share one flag; it is true only between a matching
     * join and a matching leave.
     */
    private static boolean IS_MEETING = false;

    private static String LOCAL_USER_ID;

    private static ReactContext context;

    public static void setLocalUserId(String localUserId) {
        LOCAL_USER_ID = localUserId;
    }

    public static void setReactContext(ReactContext context) {
        OnMeetingInfoUtils.context = context;
    }

    public static boolean isMeeting() {
        return IS_MEETING;
    }

    @Override
    public void onRoomStatusChanged(BMRoomInfo bmRoomInfo, int i) {

    }

    @Override
    public void onUserJoined(BMUserInfo bmUserInfo) {
        // equals on the event's user id, so a null LOCAL_USER_ID never matches.
        if (bmUserInfo.getUserId().equals(LOCAL_USER_ID)) IS_MEETING = true;
    }

    @Override
    public void onUserStateChanged(BMUserInfo bmUserInfo, BMMeetingStateListener.TypeMeetingState typeMeetingState) {

    }

    @Override
    public void onUserLefted(BMUserInfo bmUserInfo) {
        if (bmUserInfo.getUserId().equals(LOCAL_USER_ID)) IS_MEETING = false;
    }

    @Override
    public void onUserListChanged(List<BMUserInfo> list) {

    }

    @Override
    public void onExitRoom(int i, boolean b, boolean b1) {
        // With no context set, the exit is neither logged nor sent to JavaScript.
        if (context != null) {
            BMLogCat.d("Rl onExitRoom:" + i);
            // Whole seconds as a decimal string. For example, 1234567 ms gives "1234".
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("RoomEnd", (System.currentTimeMillis() / 1000) + "");
        }
    }

    @Override
    public void onNicknameChanged(BMUserInfo bmUserInfo) {

    }

    @Override
    public void onChatMessageChanged(BMMsgInfo bmMsgInfo) {

    }

    @Override
    public void onKickedOut(BMUserInfo bmUserInfo) {

    }

    @Override
    public void onMasterChanged(BMUserInfo bmUserInfo) {

    }

    @Override
    public void onCoHostChanged(BMUserInfo bmUserInfo) {

    }

    @Override
    public void onEnterWaitRoom(BMUserInfo bmUserInfo) {

    }

    @Override
    public void onEnterMeetingWait(BMUserInfo bmUserInfo) {

    }
}
