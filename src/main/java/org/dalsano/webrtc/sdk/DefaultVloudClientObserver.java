/*
 * Forwards every client and connection callback to a replaceable delegate observer, holding one
 * private lock during each call. setObserver takes the same lock, so a swap waits for any callback
 * in progress, and each callback reaches exactly one delegate, old or new. The lock also
 * serializes all callbacks, so at most one delegate method runs at a time. A delegate that blocks
 * therefore holds back every other callback and any swap. Several callbacks write a debug or
 * warning line before taking the lock.
 */
package org.dalsano.webrtc.sdk;

import com.baijiayun.utils.LogUtil;

import org.dalsano.webrtc.sdk.bean.RoomState;
import org.dalsano.webrtc.sdk.bean.UpdateUserInfo;
import org.dalsano.webrtc.sdk.bean.VloudPresence;
import org.dalsano.webrtc.sdk.bean.VloudRoomInfo;

/**
 * A thread safe {@link VloudClientObserver}
 *
 * You should only use this class or your observer must be thread safe
 */
public class DefaultVloudClientObserver extends VloudClientObserver {
    private static final String TAG = "DefaultClientObserver";

    /**
     * Never checked for null; a null delegate makes every forwarding method throw
     * NullPointerException.
     */
    private VloudClientObserver observer;
    /**
     * Final and private, so only this class synchronizes on it and no outside code can hold it.
     */
    private final Object observerLock;

    /**
     * Package-private, so only code in this package can wrap a delegate. The lock is created here
     * once and lasts for the wrapper's lifetime.
     */
    DefaultVloudClientObserver(VloudClientObserver observer) {
        this.observer = observer;
        this.observerLock = new Object();
    }

    /**
     * Blocks until any callback still running on the old delegate returns.
     */
    void setObserver(VloudClientObserver observer) {
        synchronized(observerLock) {
            this.observer = observer;
        }
    }

    /**
     * Arguments pass through unchanged, with no checks or conversion. The room and user callbacks
     * from here through onEvicted forward without logging.
     */
    @Override
    public void onFailed(int _err, String _msg, int _httpStatus, String _httpStatus_msg) {
        synchronized(observerLock) {
            observer.onFailed(_err, _msg, _httpStatus, _httpStatus_msg);
        }
    }

    @Override
    public void onClientStateChanged(int _preState, String _curState) {
        synchronized(observerLock) {
            observer.onClientStateChanged(_preState, _curState);
        }
    }

    @Override
    public void onRoomJoined(String _roomId , VloudRoomInfo _info) {
        synchronized(observerLock) {
            observer.onRoomJoined(_roomId, _info);
        }
    }

    @Override
    public void onRoomSynced(String _roomId , VloudRoomInfo _info) {
        synchronized(observerLock) {
            observer.onRoomSynced(_roomId, _info);
        }
    }

    /**
     * This deprecated array overload forwards to the same overload on the delegate. The wrapper
     * never converts it to the paged form, so a delegate has to handle whichever form the caller
     * used.
     */
    @Override
    @Deprecated
    public void onUserList(String _roomId, VloudUser[] _users, int _pageIndex, int _curNumbers, int _total) {
        synchronized(observerLock) {
            observer.onUserList(_roomId, _users, _pageIndex, _curNumbers, _total);
        }
    }

    @Override
    public void onUserList(String _roomId, VloudClientImp.UsersPageInfo _paging) {
        synchronized(observerLock) {
            observer.onUserList(_roomId, _paging);
        }
    }

    /**
     * Like the other deprecated overloads, this goes to the delegate's matching deprecated method
     * and not to the RoomState form.
     */
    @Override
    @Deprecated
    public void onUpdateStats(String _roomId, String _userId, String _streamId, boolean _audio, boolean _video, boolean _screen) {
        synchronized(observerLock) {
            observer.onUpdateStats(_roomId, _userId, _streamId, _audio, _video, _screen);
        }
    }

    @Override
    public void onUpdateStats(String _roomId, RoomState _info) {
        synchronized(observerLock) {
            observer.onUpdateStats(_roomId, _info);
        }
    }

    @Override
    public void onUpdateUser(String _roomId, VloudUser _user, UpdateUserInfo _info) {
        synchronized(observerLock) {
            observer.onUpdateUser(_roomId, _user, _info);
        }
    }

    @Override
    @Deprecated
    public void onMessage(String _roomId, VloudUser _user, String _msg) {
        synchronized(observerLock) {
            observer.onMessage(_roomId, _user, _msg);
        }
    }

    /**
     * This method and onCustomMessage take the same message type but reach different delegate
     * methods, so the caller's choice decides which one runs.
     */
    @Override
    public void onMessage(String _roomId, VloudClientImp.MessageInfo _msgInfo) {
        synchronized(observerLock) {
            observer.onMessage(_roomId, _msgInfo);
        }
    }

    @Override
    public void onMessageList(String _roomId, VloudClientImp.MessageListInfo _messageListInfo) {
        synchronized(observerLock) {
            observer.onMessageList(_roomId, _messageListInfo);
        }
    }

    @Override
    public void onCustomMessage(String _roomId, VloudClientImp.MessageInfo _msgInfo) {
        synchronized(observerLock) {
            observer.onCustomMessage(_roomId, _msgInfo);
        }
    }

    @Override
    public void onChangeMaster(String _roomId, String _userId) {
        synchronized(observerLock) {
            observer.onChangeMaster(_roomId, _userId);
        }
    }

    @Override
    public void onParticipantJoin(String _roomId, VloudUser _user) {
        synchronized(observerLock) {
            observer.onParticipantJoin(_roomId, _user);
        }
    }

    @Override
    public void onParticipantLeft(String _roomId, VloudUser _user) {
        synchronized(observerLock) {
            observer.onParticipantLeft(_roomId, _user);
        }
    }

    @Override
    public void onEvicted(String _roomId, VloudUser _fromUser) {
        synchronized(observerLock) {
            observer.onEvicted(_roomId, _fromUser);
        }
    }

    /**
     * The log line is written before the lock is taken. Under concurrent callbacks, the order of
     * log lines can therefore differ from the order of delivery.
     */
    @Override
    public void onUserRejoined(String _roomId, VloudClientImp.UserRejoinedInfo _userRejoinedInfo) {
        LogUtil.d(TAG,"onUserRejoined(): [roomId, info] ");
        synchronized(observerLock) {
            observer.onUserRejoined(_roomId, _userRejoinedInfo);
        }
    }

    /**
     * Stream callbacks log only the event name; the stream object is not written to the log.
     */
    @Override
    public void onStreamPublished(VloudStream _stream) {
        LogUtil.d(TAG,"onStreamPublished(): [stream] ");
        synchronized(observerLock) {
            observer.onStreamPublished(_stream);
        }
    }

    @Override
    public void onStreamUnpublished(VloudStream _stream) {
        LogUtil.d(TAG,"onStreamUnpublished(): [stream] ");
        synchronized(observerLock) {
            observer.onStreamUnpublished(_stream);
        }
    }

    @Override
    public void onStreamDisconnect(VloudStream _stream) {
        LogUtil.d(TAG,"onStreamDisconnect(): [stream] ");
        synchronized(observerLock) {
            observer.onStreamDisconnect(_stream);
        }
    }

    @Override
    public void onRoomClosed(String _roomId) {
        LogUtil.d(TAG,"onRoomClosed(): [roomId] ");
        synchronized(observerLock) {
            observer.onRoomClosed(_roomId);
        }
    }

    /**
     * Only the event name is logged; the error text goes to the delegate but not to the log.
     */
    @Override
    public void OnStreamError(String _errorMsg) {
        LogUtil.d(TAG,"OnStreamError(): [error] ");
        synchronized(observerLock) {
            observer.OnStreamError(_errorMsg);
        }
    }

    /**
     * Presence callbacks, through OnGetPresencePubs, are forwarded without any logging.
     */
    @Override
    public void OnCreatePresence(VloudPresence _presence, String _msg) {
        synchronized(observerLock) {
            observer.OnCreatePresence(_presence, _msg);
        }
    }

    @Override
    public void OnCreatePresenceFaild(String _msg) {
        synchronized(observerLock) {
            observer.OnCreatePresenceFaild(_msg);
        }
    }

    @Override
    public void OnRoomError(String _errorMsg) {
        LogUtil.d(TAG,"OnRoomError(): [error] ");
        synchronized(observerLock) {
            observer.OnRoomError(_errorMsg);
        }
    }

    /**
     * Unlike the error callbacks, this one logs the full stats text.
     */
    @Override
    public void OnCustomStats(String _stats) {
        LogUtil.d(TAG, "OnCustomStats: " + _stats);
        synchronized(observerLock) {
            observer.OnCustomStats(_stats);
        }
    }

    @Override
    public void OnUpdatePresenceFaild(String _msg) {
        synchronized(observerLock) {
            observer.OnUpdatePresenceFaild(_msg);
        }
    }

    @Override
    public void OnReleasePresence(VloudPresence _presence, String _msg) {
        synchronized(observerLock) {
            observer.OnReleasePresence(_presence, _msg);
        }
    }

    @Override
    public void OnUpdatePresence(VloudPresence _presence, String _msg) {
        synchronized(observerLock) {
            observer.OnUpdatePresence(_presence, _msg);
        }
    }

    @Override
    public void OnRequestPresence(VloudPresence _presence, String _msg) {
        synchronized(observerLock) {
            observer.OnRequestPresence(_presence, _msg);
        }
    }

    @Override
    public void OnPubPresence(VloudPresence _presence, String _msg) {
        synchronized(observerLock) {
            observer.OnPubPresence(_presence, _msg);
        }
    }

    @Override
    public void OnGetPresences(VloudPresence[] _presences, String _msg) {
        synchronized(observerLock) {
            observer.OnGetPresences(_presences, _msg);
        }
    }

    @Override
    public void OnGetPresenceInfo(VloudPresence _presence, String _msg) {
        synchronized(observerLock) {
            observer.OnGetPresenceInfo(_presence, _msg);
        }
    }

    @Override
    public void OnGetPresencePubs(VloudPresence _presence, String _msg) {
        synchronized(observerLock) {
            observer.OnGetPresencePubs(_presence, _msg);
        }
    }

    /**
     * Logs the remaining seconds before forwarding.
     */
    @Override
    public void onTokenWillExpire(String _roomId, int _second) {
        LogUtil.d(TAG, "onTokenWillExpire(): [roomId, seconds] " + _second);
        synchronized(observerLock) {
            observer.onTokenWillExpire(_roomId, _second);
        }
    }

    @Override
    public void onTokenExpire(String _roomId) {
        LogUtil.d(TAG,"onTokenWillExpire(): [roomId] ");
        synchronized(observerLock) {
            observer.onTokenExpire(_roomId);
        }
    }

    /**
     * Connection callbacks log their name first; onConnectFailed alone also has arguments to log.
     */
    @Override
    public void onReConnect() {
        LogUtil.d(TAG,"onReConnect(): [] ");
        synchronized(observerLock) {
            observer.onReConnect();
        }
    }

    @Override
    public void onReConnectFailed() {
        LogUtil.d(TAG,"onReConnectFailed(): [] ");
        synchronized(observerLock) {
            observer.onReConnectFailed();
        }
    }

    @Override
    public void onConnect() {
        LogUtil.d(TAG,"onConnect(): [] ");
        synchronized(observerLock) {
            observer.onConnect();
        }
    }

    /**
     * The only callback here logged at warning level, with both the code and the message.
     */
    @Override
    public void onConnectFailed(int _err, String _msg) {
        LogUtil.w(TAG,"onConnectFailed(): [code, msg] " + _err + " msg: " + _msg);
        synchronized(observerLock) {
            observer.onConnectFailed(_err, _msg);
        }
    }

    @Override
    public void onDisConnect() {
        LogUtil.d(TAG,"onDisConnect(): [] ");
        synchronized(observerLock) {
            observer.onDisConnect();
        }
    }
}
