/*
 * Adapter over IBCEventHandler in which each of the twenty callbacks is a no-op, so the engine can
 * fire any event on a handler whose subclass overrides only a few. The class holds no state and
 * needs no call order, so a subclass owns whatever it keeps between events.
 */
package cn.dalsano.boomcore;

import cn.dalsano.boomcore.adapter.BCBoomStream;
import cn.dalsano.boomcore.model.BCMessageInfo;
import cn.dalsano.boomcore.model.BCUser;
import cn.dalsano.boomcore.model.output.BCRoomInfo;

import java.util.ArrayList;

/**
 * IBCEventHandler with empty bodies, so a subclass overrides only the events it needs.
 */
public abstract class BCEventHandler implements IBCEventHandler {

    @Override
    public void onJoinedRoom(String roomId, BCUser localUser, BCRoomInfo roomInfo) {
    }

    /**
     * Both the paged list after a join or reconnect and a single arrival come as a list; the
     * default ignores either.
     */
    @Override
    public void onUserJoined(String roomId, ArrayList<BCUser> users, boolean fromUserList) {
    }

    @Override
    public void onUserLeave(String roomId, BCUser user) {
    }

    @Override
    public void onUpdateUser(String roomId, BCUser user) {
    }

    @Override
    public void onUpdateStats(String roomId, BCRoomInfo roomInfo) {
    }

    @Override
    public void onError(int code, String msg) {
    }

    @Override
    public void onRemotePublish(String roomId, ArrayList<BCBoomStream> streams) {
    }

    @Override
    public void onRemoteUnpublish(String roomId, BCBoomStream stream) {
    }

    @Override
    public void onConnectionChangedToState(BCConstant.BCConnectionStateType state, int reason) {
    }

    @Override
    public void onEvicted(String roomId, BCUser user) {
    }

    @Override
    public void onRoomClosed(String roomId) {
    }

    @Override
    public void onRoomSynced(String roomId) {
    }

    @Override
    public void onMessage(String roomId, BCMessageInfo message) {
    }

    /**
     * The empty default does not call ARTC.renewToken, so nothing here answers the warning before
     * onTokenExpire.
     */
    @Override
    public void onTokenPrivilegeWillExpire(String roomId, int seconds) {
    }

    @Override
    public void onTokenExpire(String roomId) {
    }

    /**
     * The default drops the new state; BCBoomStream.setStreamState is not called from here.
     */
    @Override
    public void onStreamStateChange(BCBoomStream stream, BCConstant.BCStreamState state) {
    }

    @Override
    public void onAudioLevel(BCBoomStream stream, int level) {
    }

    @Override
    public void onStreamAVStateChange(BCBoomStream stream, boolean audioEnable, boolean videoEnable) {
    }

    @Override
    public void onLocalPublish(String roomId, BCBoomStream stream) {
    }

    @Override
    public void onLocalUnPublish(String roomId, BCBoomStream stream) {
    }
}
