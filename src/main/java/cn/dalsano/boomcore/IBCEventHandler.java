package cn.dalsano.boomcore;

import cn.dalsano.boomcore.adapter.BCBoomStream;
import cn.dalsano.boomcore.model.BCMessageInfo;
import cn.dalsano.boomcore.model.BCUser;
import cn.dalsano.boomcore.model.output.BCRoomInfo;

import java.util.ArrayList;

/**
 * Events of the engine. They are called on the engine's own thread.
 */
public interface IBCEventHandler {

    void onJoinedRoom(String roomId, BCUser localUser, BCRoomInfo roomInfo);

    /**
     * fromUserList is true when the users come from the paged user list sent after a join or a
     * reconnect, false for a single user entering.
     */
    void onUserJoined(String roomId, ArrayList<BCUser> users, boolean fromUserList);

    void onUserLeave(String roomId, BCUser user);

    void onUpdateUser(String roomId, BCUser user);

    void onUpdateStats(String roomId, BCRoomInfo roomInfo);

    void onError(int code, String msg);

    void onRemotePublish(String roomId, ArrayList<BCBoomStream> streams);

    void onRemoteUnpublish(String roomId, BCBoomStream stream);

    void onConnectionChangedToState(BCConstant.BCConnectionStateType state, int reason);

    void onEvicted(String roomId, BCUser user);

    void onRoomClosed(String roomId);

    void onRoomSynced(String roomId);

    void onMessage(String roomId, BCMessageInfo message);

    void onTokenPrivilegeWillExpire(String roomId, int seconds);

    void onTokenExpire(String roomId);

    void onStreamStateChange(BCBoomStream stream, BCConstant.BCStreamState state);

    /**
     * level runs from 0 (silent) to 9 (loudest).
     */
    void onAudioLevel(BCBoomStream stream, int level);

    void onStreamAVStateChange(BCBoomStream stream, boolean audioEnable, boolean videoEnable);

    void onLocalPublish(String roomId, BCBoomStream stream);

    void onLocalUnPublish(String roomId, BCBoomStream stream);
}
