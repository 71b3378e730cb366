/*
 * Provides an observer whose client and connection callbacks are all empty methods, so a subclass
 * overrides only the events it needs and the rest are ignored. An instance can also serve as a
 * delegate that does nothing, for example inside DefaultVloudClientObserver.
 */
package org.dalsano.webrtc.sdk;

import org.dalsano.webrtc.sdk.bean.RoomState;
import org.dalsano.webrtc.sdk.bean.UpdateUserInfo;
import org.dalsano.webrtc.sdk.bean.VloudPresence;
import org.dalsano.webrtc.sdk.bean.VloudRoomInfo;

/**
 * Concrete rather than abstract, so it can be instantiated directly. Its methods read no arguments
 * and touch no state, so calls from several threads share nothing.
 */
public class VloudClientObserver implements VloudClientImp.ClientObserver, VloudClientImp.ConnectObserver {

    @Override
    public void onFailed(int _err, String _msg, int _httpStatus, String _httpStatus_msg) {}

    @Override
    public void onClientStateChanged(int _preState, String _curState) {}

    @Override
    public void onRoomJoined(String _roomId, VloudRoomInfo _info) {}

    @Override
    public void onRoomSynced(String _roomId, VloudRoomInfo _info) {}

    /**
     * The deprecated overloads remain overridable here. A subclass that overrides only the newer
     * paged form ignores calls made through this older form.
     */
    @Override
    @Deprecated
    public void onUserList(String _roomId, VloudUser[] _users, int _pageIndex, int _curNumbers, int _total) {}

    @Override
    public void onUserList(String _roomId, VloudClientImp.UsersPageInfo _paging) {}

    /**
     * The same applies here: overriding only the RoomState form leaves calls to this boolean form
     * doing nothing.
     */
    @Override
    @Deprecated
    public void onUpdateStats(String _roomId, String _userId, String _streamId, boolean _audio, boolean _video, boolean _screen) {}

    @Override
    public void onUpdateStats(String _roomId, RoomState _info) {}

    @Override
    public void onUpdateUser(String _roomId, VloudUser _user, UpdateUserInfo _info) {}

    /**
     * Each message form is a separate method, so a subclass has to override the one its caller
     * uses.
     */
    @Override
    @Deprecated
    public void onMessage(String _roomId, VloudUser _user, String _msg) {}

    @Override
    public void onMessage(String _roomId, VloudClientImp.MessageInfo _msgInfo) {}

    @Override
    public void onMessageList(String _roomId, VloudClientImp.MessageListInfo _messageListInfo) {}

    @Override
    public void onCustomMessage(String _roomId, VloudClientImp.MessageInfo _msgInfo) {}

    @Override
    public void onChangeMaster(String _roomId, String _userId) {}

    @Override
    public void onParticipantJoin(String _roomId, VloudUser _user) {}

    @Override
    public void onParticipantLeft(String _roomId, VloudUser _user) {}

    @Override
    public void onEvicted(String _roomId, VloudUser _fromUser) {}

    @Override
    public void onUserRejoined(String _roomId, VloudClientImp.UserRejoinedInfo _userRejoinedInfo) {}

    @Override
    public void onStreamPublished(VloudStream _stream) {}

    @Override
    public void onStreamUnpublished(VloudStream _stream) {}

    @Override
    public void onStreamDisconnect(VloudStream _stream) {}

    @Override
    public void onRoomClosed(String _roomId) {}

    @Override
    public void OnStreamError(String _errorMsg) {}

    /**
     * Presence callbacks pair a presence object, or an array of them, with a message; the two
     * failure variants receive only the message.
     */
    @Override
    public void OnCreatePresence(VloudPresence _presence, String _msg) {}

    @Override
    public void OnCreatePresenceFaild(String _msg) {}

    @Override
    public void OnRoomError(String _errorMsg) {}

    @Override
    public void OnCustomStats(String _stats) {}

    @Override
    public void OnUpdatePresenceFaild(String _msg) {}

    @Override
    public void OnReleasePresence(VloudPresence _presence, String _msg) {}

    @Override
    public void OnUpdatePresence(VloudPresence _presence, String _msg) {}

    @Override
    public void OnRequestPresence(VloudPresence _presence, String _msg) {}

    @Override
    public void OnPubPresence(VloudPresence _presence, String _msg) {}

    @Override
    public void OnGetPresences(VloudPresence[] _presences, String _msg) {}

    @Override
    public void OnGetPresenceInfo(VloudPresence _presence, String _msg) {}

    @Override
    public void OnGetPresencePubs(VloudPresence _presence, String _msg) {}

    /**
     * Receives the remaining seconds before expiry, while onTokenExpire takes only the room id.
     */
    @Override
    public void onTokenWillExpire(String _roomId, int _second) {}

    @Override
    public void onTokenExpire(String _roomId) {}

    /**
     * Connection callbacks take no arguments, except onConnectFailed, which receives an error code
     * and a message.
     */
    @Override
    public void onReConnect() {}

    @Override
    public void onReConnectFailed() {}

    @Override
    public void onConnect() {}

    @Override
    public void onConnectFailed(int _err, String _msg) {}

    @Override
    public void onDisConnect() {}
}
