/*
 * Callbacks through which the host app follows a meeting. They cover room status, users joining,
 * leaving, being renamed or changing role, the whole user list, chat messages and the local exit,
 * each in the facade's bean types.
 */
package cn.dalsano.pelnotec.opensdk.room.listener;

import cn.dalsano.pelnotec.BMMeetingStateListener;
import cn.dalsano.pelnotec.opensdk.apibean.BMMsgInfo;
import cn.dalsano.pelnotec.opensdk.apibean.BMRoomInfo;
import cn.dalsano.pelnotec.opensdk.apibean.BMUserInfo;

import java.util.List;

/**
 * What the host hears of the meeting (OpenApi.setOnMeetingInfoChangeListener).
 */
public interface OnMeetingInfoChangeListener {

    void onRoomStatusChanged(BMRoomInfo roomInfo, int status);

    void onUserJoined(BMUserInfo userInfo);

    /**
     * The state uses the meeting state enum of BMMeetingStateListener rather than a facade type.
     */
    void onUserStateChanged(BMUserInfo userInfo, BMMeetingStateListener.TypeMeetingState state);

    void onUserLefted(BMUserInfo userInfo);

    void onUserListChanged(List<BMUserInfo> list);

    void onExitRoom(int code, boolean b, boolean b1);

    void onNicknameChanged(BMUserInfo userInfo);

    void onChatMessageChanged(BMMsgInfo msgInfo);

    void onKickedOut(BMUserInfo userInfo);

    void onMasterChanged(BMUserInfo userInfo);

    void onCoHostChanged(BMUserInfo userInfo);

    void onEnterWaitRoom(BMUserInfo userInfo);

    void onEnterMeetingWait(BMUserInfo userInfo);
}
