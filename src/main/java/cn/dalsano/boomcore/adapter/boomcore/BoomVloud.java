/*
 * Bridges a WebRTC room SDK to the ARTC adapter interface. It turns SDK users and streams into
 * BCUser and BCBoomStream models, keeps them in maps keyed by user id and stream id, and forwards
 * every change to an IBCEventHandler. createBoomRTC builds the instance, and init sets up SDK
 * globals, the client, the maps and the executor. The handler should be set before joinRoom, since
 * most paths call it without a null check. Room callbacks arrive in clientObserver and per-stream
 * callbacks in streamObserver; both copy what they need and post the work to the executor, where
 * the maps are updated and the handler is called. publish and publishScreen read the room info
 * that onRoomJoined stores, so they must follow a completed join, and a local publish is announced
 * only once its stream reports Connected.
 */
package cn.dalsano.boomcore.adapter.boomcore;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import cn.dalsano.boomcore.BCCanvas;
import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.boomcore.IBCEventHandler;
import cn.dalsano.boomcore.adapter.ARTC;
import cn.dalsano.boomcore.adapter.BCBoomConstants;
import cn.dalsano.boomcore.adapter.BCBoomStream;
import cn.dalsano.boomcore.adapter.BCStatsReport;
import cn.dalsano.boomcore.adapter.BCUpdateUserInfo;
import cn.dalsano.boomcore.adapter.BCVideoFrame;
import cn.dalsano.boomcore.adapter.BCVideoSink;
import cn.dalsano.boomcore.model.BCMessageInfo;
import cn.dalsano.boomcore.model.BCUser;
import cn.dalsano.boomcore.model.input.BCConfig;
import cn.dalsano.boomcore.model.input.BCJoinConfig;
import cn.dalsano.boomcore.model.input.BCPublishConfig;
import cn.dalsano.boomcore.model.input.BCSendAudioConfig;
import cn.dalsano.boomcore.model.input.BCSendVideoConfig;
import cn.dalsano.boomcore.model.input.BCSubscribeConfig;
import cn.dalsano.boomcore.model.output.BCRoomInfo;
import cn.dalsano.boomcore.utils.AudioModeManger;
import cn.dalsano.boomcore.utils.LooperExecutor;
import cn.dalsano.boomcore.utils.ScreenCapturerAndroid;
import cn.dalsano.boomcore.utils.TransErrorCode;

import com.baijiayun.Camera1Enumerator;
import com.baijiayun.CameraEnumerator;
import com.baijiayun.CameraVideoCapturer;
import com.baijiayun.Logging;
import com.baijiayun.VideoFrame;
import com.baijiayun.VideoSink;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dalsano.webrtc.sdk.VloudClient;
import org.dalsano.webrtc.sdk.VloudClientImp;
import org.dalsano.webrtc.sdk.VloudClientObserver;
import org.dalsano.webrtc.sdk.VloudDevice;
import org.dalsano.webrtc.sdk.VloudStream;
import org.dalsano.webrtc.sdk.VloudStreamImp;
import org.dalsano.webrtc.sdk.VloudStreamObserver;
import org.dalsano.webrtc.sdk.VloudUser;
import org.dalsano.webrtc.sdk.VloudViewRenderer;
import org.dalsano.webrtc.sdk.bean.JoinConfig;
import org.dalsano.webrtc.sdk.bean.RoomState;
import org.dalsano.webrtc.sdk.bean.UpdateUserInfo;
import org.dalsano.webrtc.sdk.bean.VloudConnectConfig;
import org.dalsano.webrtc.sdk.bean.VloudRoomInfo;
import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;
import org.dalsano.webrtc.sdk.stats.VloudStatsReport;
import org.dalsano.webrtc.sdk.util.WifiUtil;
import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class BoomVloud extends ARTC {

    private final String TAG = "BC-BoomVloud";
    /**
     * Appended to the configured uri when the client is created, so a uri "u" gives the client
     * "u/proxies".
     */
    private static final String PROXIES_REQUEST = "/proxies";
    private BCConfig brtcConfig;
    private AudioModeManger audioModeManger;

    /**
     * Streams this side sends, keyed by stream id. publish and publishScreen add to it, unpublish
     * removes one entry and leaveRoom empties it. Mute and canvas calls fall back to it when the
     * id is not a remote stream.
     */
    private ConcurrentHashMap<String, VloudStream> localStreams;
    /**
     * Streams of other users, keyed by stream id and filled from onStreamPublished and from each
     * onUserList page. subscribe, unsubscribe, quality toggles and video sinks look only here, so
     * they act only on ids the room has already announced.
     */
    ConcurrentHashMap<String, VloudStream> remoteStreams;
    /**
     * SDK user objects keyed by user id, the local user included once onRoomJoined runs.
     * updateUserInfo reads a user's current permission string from here, and the reconnect pruning
     * in onUserList calls onParticipantLeft only for users still present here.
     */
    ConcurrentHashMap<String, VloudUser> remoteVloudUser;
    /**
     * Adapter stream models keyed by stream id, for local and remote streams alike. Stream
     * observer callbacks look the id up here and do nothing when it is missing, so an entry must
     * exist before state, audio-level or AV changes reach the handler.
     */
    ConcurrentHashMap<String, BCBoomStream> brtcStreams;
    /**
     * Adapter user models keyed by user id. Each BCUser also holds its own map of streams, which
     * onStreamPublished, onStreamConnectionChange and unpublish keep in step with brtcStreams.
     */
    ConcurrentHashMap<String, BCUser> brtcUsers;
    /**
     * Room info from the latest onRoomJoined or onRoomSynced. Its creator and master ids drive
     * updateUserPermission, and onChangeMaster writes the new master id into it, so permission
     * checks must run after it is set.
     */
    VloudRoomInfo vloudRoomInfo;
    VloudClient client;
    /**
     * Adapter room model, built once on join. onUpdateStats and onChangeMaster change it in place
     * and pass the same object to the handler.
     */
    BCRoomInfo bcRoomInfo;
    /**
     * Wrappers created by addStreamVideoSink, keyed by the hashCode of the caller's BCVideoSink so
     * removeStreamVideoSink can find the wrapper from the same sink object. Two sinks with equal
     * hash codes share one entry, and the later put replaces the earlier.
     */
    private ConcurrentHashMap<Integer, VideoSink> bcVideoSinks;
    /**
     * Audio-level sink per stream id, attached when a stream reports StreamAdded and detached on
     * StreamRemoved.
     */
    ConcurrentHashMap<String, VloudAudioSink> bcAudioSinks;
    IBCEventHandler eventHandler;
    /**
     * Capturer of the latest camera publish. switchCamera acts on it, and unpublish sets it to
     * null for any stream id without "_screen".
     */
    private CameraVideoCapturer cameraCapturer;
    /**
     * Users known when the connection came back, kept until the last onUserList page. It is null
     * at other times, which turns the pruning step off.
     */
    ConcurrentHashMap<String, BCUser> bcDisconnectUsers;
    /**
     * Created and started at the end of init. Most observer callbacks and many public calls post
     * their work here instead of touching the maps on the calling thread.
     */
    LooperExecutor executor;

    /**
     * Room-level callbacks from the client. Values read from SDK objects are mostly copied into
     * locals before posting, and the posted task updates the maps and tells the handler.
     */
    private VloudClientObserver clientObserver = new VloudClientObserver() {
        @Override
        public void onRoomJoined(String roomID, VloudRoomInfo roomInfo) {
            // The task sets the room info, builds the local user, tells the handler and then asks
            // for message history, in that order.
            executor.execute(() -> {
                Log.d(TAG, "onRopomJoined : " + roomID);
                vloudRoomInfo = roomInfo;
                // vloudRoomInfo is assigned on the line above before updateUserPermission runs,
                // because that method reads its creator and master ids.
                bcRoomInfo = new BCRoomInfo(roomInfo.getRoomId(), roomInfo.getLocalUserId(), roomInfo.getCreatorId(), roomInfo.getMasterId(),
                        roomInfo.isAudioOff(), roomInfo.isDoorOpen(), roomInfo.isSelfOpenAudio(), roomInfo.isLock(), roomInfo.getDuration(), roomInfo.getLastTime(), roomInfo.getStartup());
                // The local user comes from the client by the room's local user id and is stored
                // in both user maps. Later lookups by the local id, such as the Connected check in
                // onStreamConnectionChange for a local publish, depend on it.
                VloudUser vloudUser = client.getUser(roomInfo.getLocalUserId());
                BCUser user = new BCUser(vloudUser.getUserId(), vloudUser.getInfo().nickName);
                updateUserPermission(user, vloudUser);
                user.setPos(getPos(vloudUser.getInfo()));
                user.setAvatar(getAvatar(vloudUser.getInfo()));
                user.setInfo(vloudUser.getInfo().info);
                user.setExtendInfo(vloudUser.getInfo().extendInfo);
                brtcUsers.put(vloudUser.getUserId(), user);
                remoteVloudUser.put(vloudUser.getUserId(), vloudUser);
                eventHandler.onJoinedRoom(roomID, user, bcRoomInfo);
                // Asks for up to the last 100 messages. With msgSeq 250 the range is 150 to 250;
                // with msgSeq 40 the start of -60 is clamped to 0. The list is handled in
                // onMessageList.
                int seq = roomInfo.getMsgSeq() - 100;
                client.getMessageList(seq < 0 ? 0 : seq, roomInfo.getMsgSeq());
            });
        }

        @Override
        public void onParticipantJoin(String roomID, VloudUser vloudUser) {
            // The id and info are read on the callback thread before the task is posted.
            String userId = vloudUser.getUserId();
            VloudUser.UserInfo userInfo = vloudUser.getInfo();
            executor.execute(() -> {
                Log.d(TAG, "onParticipantJoin : " + roomID + " : " + userId + " : " + userInfo.nickName);
                remoteVloudUser.put(userId, vloudUser);
                ArrayList<BCUser> users = new ArrayList<>();
                // An existing BCUser is reused and updated in place, so streams and quality
                // already stored on it are kept. Otherwise a new one is made from the id and
                // nickname.
                BCUser user = brtcUsers.get(userId);
                if (user == null) {
                    user = new BCUser(userId, userInfo.nickName);
                }
                user.setPos(getPos(userInfo));
                user.setInfo(userInfo.info);
                user.setExtendInfo(userInfo.extendInfo);
                user.setAvatar(getAvatar(userInfo));
                updateUserPermission(user, vloudUser);
                brtcUsers.put(userId, user);
                users.add(user);
                // The false flag marks a single live join; onUserList passes true for users that
                // come from a list page.
                eventHandler.onUserJoined(roomID, users, false);
            });
        }

        @Override
        public void onParticipantLeft(String roomID, VloudUser user) {
            String userId = user.getUserId();
            executor.execute(() -> {
                Log.d(TAG, "onParticipantLeft : " + roomID + " : " + userId);
                // Both maps drop the user, but the handler hears of the leave only when a BCUser
                // was stored for the id.
                remoteVloudUser.remove(userId);
                BCUser bcUser = brtcUsers.remove(userId);
                if (bcUser == null) {
                    return;
                }
                eventHandler.onUserLeave(roomID, bcUser);
            });
        }

        @Override
        public void onUpdateUser(String roomID, VloudUser vloudUser, UpdateUserInfo updateInfo) {
            String userId = vloudUser.getUserId();
            // The permission is read now, on the callback thread, while the task runs 30 ms later
            // through executeDely and reads the BCUser as it is at that time.
            VloudUser.Permission permission = vloudUser.getInfo().permission;
            executor.executeDely(30L, () -> {
                Log.d(TAG, "onUpdateUser : " + roomID + " : " + userId);
                BCUser user = brtcUsers.get(userId);
                if (user == null) {
                    return;
                }
                // Traced: a non-master with manage becomes MANAGER through either of the first two
                // tests, and any user without manage becomes OTHER. The master with manage matches
                // no branch and keeps whatever permission it had.
                if (!TextUtils.equals(vloudRoomInfo.getMasterId(), userId)
                        && TextUtils.equals(updateInfo.getInfo(), "setMaster")
                        && permission.hasManage()) {
                    user.setPermission(BCConstant.BCUserPermission.MANAGER);
                } else if (permission.hasManage() && !TextUtils.equals(userId, vloudRoomInfo.getMasterId())) {
                    user.setPermission(BCConstant.BCUserPermission.MANAGER);
                } else if (!permission.hasManage()) {
                    user.setPermission(BCConstant.BCUserPermission.OTHER);
                }
                // Only the fields the update carries (non-null) are copied, so a permission
                // change keeps the name.
                if (updateInfo.getNickName() != null) {
                    user.setUserName(updateInfo.getNickName());
                }
                if (updateInfo.getInfo() != null) {
                    user.setInfo(updateInfo.getInfo());
                }
                if (updateInfo.getExtendInfo() != null) {
                    user.setExtendInfo(updateInfo.getExtendInfo());
                }
                eventHandler.onUpdateUser(roomID, user);
            });
        }

        @Override
        public void onChangeMaster(String roomID, String masterId) {
            executor.execute(() -> {
                Log.d(TAG, "onChangeMaster : " + roomID + " : " + masterId);
                // Stays empty when no room info is held yet.
                String oldMaster = "";
                if (vloudRoomInfo != null) {
                    oldMaster = vloudRoomInfo.getMasterId();
                    vloudRoomInfo.setMasterId(masterId);
                }
                // The new master's permission is recomputed after vloudRoomInfo holds its id, so
                // updateUserPermission sets MASTER. The old master is then recomputed as MANAGER
                // or OTHER from its manage flag.
                BCUser user = brtcUsers.get(masterId);
                updateUserPermission(user, client.getUser(masterId));
                eventHandler.onUpdateUser(roomID, user);
                user = brtcUsers.get(oldMaster);
                if (user != null) {
                    updateUserPermission(user, client.getUser(oldMaster));
                    eventHandler.onUpdateUser(roomID, user);
                }
                if (bcRoomInfo != null) {
                    bcRoomInfo.setMasterId(masterId);
                    // The room model gets the same master id and is sent through onUpdateStats.
                    eventHandler.onUpdateStats(bcRoomInfo.getRoomId(), bcRoomInfo);
                }
            });
        }

        @Override
        public void onUserRejoined(String roomID, VloudClientImp.UserRejoinedInfo info) {
            executor.execute(() -> {
                // A rejoin is reported to the handler as error 4003 with an empty message.
                Log.d(TAG, "onUserRejoined : " + roomID + " : " + info.info);
                if (eventHandler != null) {
                    eventHandler.onError(4003, "");
                }
            });
        }

        @Override
        public void onStreamPublished(VloudStream rmtStream) {
            String userId = rmtStream.getUserId();
            String streamId = rmtStream.getStreamId();
            String roomId = rmtStream.getRoomId();
            // Ids and the widest video size are read on the callback thread; the model is built in
            // the task.
            PointF wh = getWH(rmtStream);

            executor.execute(() -> {
                Log.d(TAG, "onStreamPublished :  : " + streamId);
                ArrayList<BCBoomStream> streams = new ArrayList<>();
                remoteStreams.put(streamId, rmtStream);
                // The stream observer is registered here so that state, AV and audio-level changes
                // of this remote stream reach the handler.
                rmtStream.registerObserver(streamObserver);
                // Width and height come from getWH: with layers 320x180 and 1280x720, the model
                // gets 1280 by 720.
                BCBoomStream stream = new BCBoomStream(userId, streamId, getStreamAudioEnable(rmtStream), getStreamVideoEnable(rmtStream), (int) wh.x, (int) wh.y);
                initStreamRelational(stream, rmtStream);
                // The stream is kept in both stream maps before the user check, so an unknown
                // user's stream is still stored, just not announced.
                brtcStreams.put(streamId, stream);
                BCUser user = brtcUsers.get(userId);
                if (user == null) {
                    return;
                }
                user.addStream(stream);
                streams.add(stream);
                eventHandler.onRemotePublish(roomId, streams);
            });
        }

        @Override
        public void onStreamUnpublished(VloudStream rmtStream) {
            // Null is possible when the reconnect pruning in onUserList passes a stream id that is
            // no longer in remoteStreams.
            if (rmtStream == null) {
                return;
            }
            String userId = rmtStream.getUserId();
            String streamId = rmtStream.getStreamId();
            String roomId = rmtStream.getRoomId();
            executor.execute(() -> {
                Log.d(TAG, "onStreamunpublished :  : " + streamId);
                try {
                    // Both maps drop the id before the user checks, so the stream is forgotten
                    // even when no event is sent.
                    brtcStreams.remove(streamId);
                    remoteStreams.remove(streamId);
                    BCUser user = brtcUsers.get(userId);
                    if (user == null) {
                        return;
                    }
                    BCBoomStream stream = user.removeStream(streamId);
                    if (stream == null) {
                        return;
                    }
                    eventHandler.onRemoteUnpublish(roomId, stream);
                    // The handler is told, and the observer is unregistered, only when the user's
                    // own map held the stream.
                    rmtStream.unregisterObserver();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void onConnectFailed(int res, String err) {
            executor.execute(() -> {
                Log.d(TAG, "onConnectFailed : " + res + " : " + err);
                if (eventHandler == null) {
                    return;
                }
                // Failure codes 1537 and 1538 become 4002 in the handler's FAILED state; any other
                // code becomes 4001.
                if (res == 1537 || res == 1538) {
                    eventHandler.onConnectionChangedToState(BCConstant.BCConnectionStateType.BC_CONNECTION_STATE_FAILED, 4002);
                } else {
                    eventHandler.onConnectionChangedToState(BCConstant.BCConnectionStateType.BC_CONNECTION_STATE_FAILED, 4001);
                }
            });
        }

        @Override
        public void onReConnectFailed() {
            executor.execute(() -> {
                Log.d(TAG, "onReConnectFailed");
                if (eventHandler != null) {
                    // A reconnect failure is always reported as FAILED with 4001.
                    eventHandler.onConnectionChangedToState(BCConstant.BCConnectionStateType.BC_CONNECTION_STATE_FAILED, 4001);
                }
            });
        }

        @Override
        public void onReConnect() {
            executor.execute(() -> {
                Log.d(TAG, "onReConnect");
                // A snapshot left from an earlier reconnect is emptied before a new one is taken.
                if (bcDisconnectUsers != null) {
                    bcDisconnectUsers.clear();
                }
                // remember the users known before the reconnect; the next user list removes those still present
                bcDisconnectUsers = new ConcurrentHashMap<>();
                // Copies the current entries, so later removals from brtcUsers leave the snapshot
                // unchanged.
                bcDisconnectUsers.putAll(brtcUsers);
                if (eventHandler != null) {
                    eventHandler.onConnectionChangedToState(BCConstant.BCConnectionStateType.BC_CONNECTION_STATE_RECONNECTED, 0);
                }
            });
        }

        @Override
        public void onDisConnect() {
            // Only logged. The handler learns about connection state through onReConnect,
            // onReConnectFailed and onConnectFailed.
            Log.d(TAG, "onDisConnect");
        }

        @Override
        public void OnRoomError(String err) {
            Log.d(TAG, "onRoomError");
        }

        @Override
        public void onEvicted(String roomID, VloudUser user) {
            String userId = user.getUserId();
            executor.execute(() -> {
                Log.d(TAG, "onEvicted : " + roomID + " : " + userId);
                BCUser bcUser;
                // For another user, each stream goes through onStreamUnpublished, which posts its
                // own task, and the user is removed from both maps. When the local user is
                // evicted, it stays in the maps and its BCUser is passed on.
                if (!TextUtils.equals(userId, vloudRoomInfo.getLocalUserId())) {
                    for (VloudStream stream : user.getStreams()) {
                        this.onStreamUnpublished(stream);
                    }
                    remoteVloudUser.remove(userId);
                    bcUser = brtcUsers.remove(userId);
                } else {
                    bcUser = brtcUsers.get(userId);
                }
                if (eventHandler != null) {
                    // bcUser may be null when the user was never stored.
                    eventHandler.onEvicted(roomID, bcUser);
                }

            });
        }

        @Override
        public void onRoomClosed(String roomId) {
            executor.execute(() -> {
                Log.d(TAG, "onRoomClosed : " + roomId);
                if (eventHandler != null) {
                    eventHandler.onRoomClosed(roomId);
                }
            });
        }

        @Override
        public void onRoomSynced(String roomId, VloudRoomInfo roomInfo) {
            executor.execute(() -> {
                Log.d(TAG, "onRoomSynced : " + roomId);
                // Only the SDK room info is replaced. bcRoomInfo keeps its values until
                // onUpdateStats or onChangeMaster.
                vloudRoomInfo = roomInfo;
                if (eventHandler != null) {
                    eventHandler.onRoomSynced(roomId);
                }
            });
        }

        @Override
        public void onUpdateStats(String roomID, RoomState roomState) {
            executor.execute(() -> {
                Log.d(TAG, "onUpdateStats : " + roomID + " : " + roomState);
                // Six fields are copied from the state; the room id, duration and times keep their
                // values from join. bcRoomInfo must already exist, so this depends on onRoomJoined
                // having run.
                bcRoomInfo.setCreatorId(roomState.getCreatorId());
                bcRoomInfo.setAudioOff(roomState.getAudioOff());
                bcRoomInfo.setDoorOpen(roomState.getDoorOpen());
                bcRoomInfo.setMasterId(roomState.getMasterId());
                bcRoomInfo.setSelfOpenAudio(roomState.getSelfOpenAudio());
                bcRoomInfo.setLock(roomState.getLock());
                if (eventHandler != null) {
                    eventHandler.onUpdateStats(roomID, bcRoomInfo);
                }
            });
        }

        @Override
        public void onMessage(String roomID, VloudClientImp.MessageInfo msg) {
            executor.execute(() -> {
                Log.d(TAG, "onMessage : " + roomID + " : " + msg.msg);
                if (eventHandler != null) {
                    // Each live message is copied field by field into a BCMessageInfo.
                    BCMessageInfo messageInfo = new BCMessageInfo(msg.roomId, msg.userId, msg.to, msg.msg, msg.privateMsg, msg.seq);
                    eventHandler.onMessage(roomID, messageInfo);
                }
            });
        }

        @Override
        public void onMessageList(String roomID, VloudClientImp.MessageListInfo info) {
            executor.execute(() -> {
                Log.d(TAG, "onMessageList : " + roomID + " : " + info.list.length);
                for (VloudClientImp.MessageInfo msg : info.list) {
                    // Only history entries whose text contains "send-talk" are forwarded, one
                    // onMessage call per entry, in list order.
                    if (msg.msg.contains("send-talk")) {
                        BCMessageInfo messageInfo = new BCMessageInfo(msg.roomId, msg.userId, msg.to, msg.msg, msg.privateMsg, msg.seq);
                        eventHandler.onMessage(roomID, messageInfo);
                    }
                }
            });
        }

        @Override
        public void onClientStateChanged(int lobbyState, String roomID) {
            executor.execute(() -> {
                // Only logged; lobby state changes do not reach the handler.
                Log.d(TAG, "onClientStateChanged : " + lobbyState + " : " + roomID);
            });
        }

        @Override
        public void onUserList(String roomID, VloudClientImp.UsersPageInfo usersPageInfo) {
            executor.execute(() -> {
                Log.d(TAG, "onUserList : " + roomID);
                ArrayList<BCUser> users = new ArrayList<>();
                ArrayList<BCBoomStream> streamList = new ArrayList<>();
                // Each listed user gets a new BCUser that replaces any stored one. Its streams are
                // rebuilt from the SDK user's current stream array, with the observer registered
                // on each.
                for (VloudUser user : usersPageInfo.users) {
                    BCUser bcUser = new BCUser(user.getUserId(), user.getInfo().nickName);
                    bcUser.setPos(getPos(user.getInfo()));
                    bcUser.setAvatar(getAvatar(user.getInfo()));
                    bcUser.setInfo(user.getInfo().info);
                    bcUser.setExtendInfo(user.getInfo().extendInfo);
                    updateUserPermission(bcUser, user);
                    users.add(bcUser);
                    brtcUsers.put(user.getUserId(), bcUser);
                    if (bcDisconnectUsers != null) {
                        // A listed user is taken out of the reconnect snapshot, which marks it as
                        // still present.
                        bcDisconnectUsers.remove(user.getUserId());
                    }
                    remoteVloudUser.put(user.getUserId(), user);
                    VloudStream[] rmtStreams = user.getStreams();
                    if (rmtStreams != null) {
                        for (VloudStream rmtStream : rmtStreams) {
                            String streamId = rmtStream.getStreamId();
                            remoteStreams.put(streamId, rmtStream);
                            rmtStream.registerObserver(streamObserver);
                            PointF wh = getWH(rmtStream);
                            BCBoomStream stream = new BCBoomStream(user.getUserId(), streamId, rmtStream.getConfig().getAudioEnable(), rmtStream.getConfig().getVideoEnable(), (int) wh.x, (int) wh.y);
                            initStreamRelational(stream, rmtStream);
                            brtcStreams.put(streamId, stream);
                            bcUser.addStream(stream);
                            Log.d("Debug", "onUserList:size+id" + streamId);
                            streamList.add(stream);
                        }
                    }
                }
                // Users and streams are reported once per page, with true marking them as list
                // results.
                if (users.size() > 0) {
                    eventHandler.onUserJoined(roomID, users, true);
                }
                Log.d("Debug", "onUserList:size" + streamList.size());
                if (streamList.size() > 0) {
                    eventHandler.onRemotePublish(roomID, streamList);
                }

                // Page count rounds total/pageSize up. For example, 45 users at 20 per page give
                // 3 pages, and 40 users give 2.
                int pageCount = (int) Math.ceil((double) usersPageInfo.total / usersPageInfo.pageSize);
                // index is zero-based. With 3 pages, index 0 asks for index 1 and index 1 asks for
                // index 2; at index 2 the test 3 < 3 fails, so the final step runs.
                if ((usersPageInfo.index + 1) < pageCount) {
                    client.getUserList(usersPageInfo.pageSize, usersPageInfo.index + 1);
                } else {
                    // users missing from the list after a reconnect are treated as having left
                    if (bcDisconnectUsers != null && bcDisconnectUsers.size() > 0) {
                        Iterator<Map.Entry<String, BCUser>> it = bcDisconnectUsers.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, BCUser> entry = it.next();
                            // The local user is never pruned.
                            BCUser user = bcDisconnectUsers.get(entry.getKey());
                            if (TextUtils.equals(user.getUserID(), vloudRoomInfo.getLocalUserId())) {
                                continue;
                            }
                            ConcurrentHashMap<String, BCBoomStream> streams = user.getStreams();
                            if (streams != null && streams.size() > 0) {
                                Iterator<Map.Entry<String, BCBoomStream>> streamIt = streams.entrySet().iterator();
                                while (streamIt.hasNext()) {
                                    Map.Entry<String, BCBoomStream> streamEntry = streamIt.next();
                                    BCBoomStream stream = streams.get(streamEntry.getKey());
                                    // Each of the user's streams goes through onStreamUnpublished,
                                    // with the remote stream looked up by id. A missing id gives
                                    // null, which that method ignores.
                                    this.onStreamUnpublished(remoteStreams.get(stream.getStreamID()));
                                }
                            }
                            VloudUser vloudUser = remoteVloudUser.get(user.getUserID());
                            if (vloudUser != null) {
                                // A leave is sent only when the SDK user is still known;
                                // onParticipantLeft then removes it from both maps.
                                this.onParticipantLeft(roomID, vloudUser);
                            }
                        }
                    }
                    // Setting the snapshot to null stops later onUserList calls outside a
                    // reconnect from pruning anything.
                    if (bcDisconnectUsers != null) {
                        bcDisconnectUsers.clear();
                        bcDisconnectUsers = null;
                    }
                }
            });
        }

        @Override
        public void onFailed(int failed, String failedMsg, int jsonRpcErrorCode, String jsonRpcErrorMsg) {
            executor.execute(() -> {
                int error = failed;
                String errorMsg = failedMsg;
                Log.d(TAG, "onFailed : " + failed + " : " + errorMsg + " : " + jsonRpcErrorCode + " : " + jsonRpcErrorMsg);
                // With JSON-RPC code 2, the handler gets 3025 and the RPC message. With code 0 it
                // gets 3024 and the original message. Any other code maps the failed code through
                // TransErrorCode and keeps the original message.
                switch (jsonRpcErrorCode) {
                    case 2:
                        error = 3025;
                        errorMsg = jsonRpcErrorMsg;
                        break;
                    case 0:
                        error = 3024;
                        break;
                    default:
                        error = TransErrorCode.TranErrorCodeFromFailedCode(failed);
                        break;
                }
                // The handler is called without a null check, so it must be set before failures
                // can arrive.
                eventHandler.onError(error, errorMsg);
            });
        }

        @Override
        public void onTokenWillExpire(String roomId, int duration) {
            executor.execute(() -> {
                Log.d(TAG, "onTokenWillExpire : " + roomId + " : " + duration);
                if (eventHandler != null) {
                    eventHandler.onTokenPrivilegeWillExpire(roomId, duration);
                }
            });
        }

        @Override
        public void onTokenExpire(String roomId) {
            executor.execute(() -> {
                Log.d(TAG, "onTokenExpire : " + roomId);
                if (eventHandler != null) {
                    eventHandler.onTokenExpire(roomId);
                }
            });
        }

        @Override
        public void onConnect() {
            Log.d(TAG, "onConnect");
        }
    };

    /**
     * Registered on local streams from publish and publishScreen and on remote streams from
     * onStreamPublished and onUserList. Each callback keys into brtcStreams by stream id.
     */
    VloudStreamObserver streamObserver = new VloudStreamObserver() {

        @Override
        public void onStreamReport(VloudStream stream, VloudStatsReport statsReport) {
            String streamId = stream.getStreamId();
            executor.execute(() -> {
                BCBoomStream bcstream = brtcStreams.get(streamId);
                if (bcstream == null) {
                    return;
                }
                new BCStatsReport();
            });
        }

        @Override
        public void onStreamFailed(VloudStream stream, int failed, String failedMsg) {
            // Only logged under its own tag; stream failures do not reach the handler.
            Log.d("*************&&&", stream.getStreamId() + " : " + failed + " : " + failedMsg);
        }

        @Override
        public void onStreamStateChange(VloudStream stream, VloudStreamImp.StreamState state) {
            String streamId = stream.getStreamId();
            executor.execute(() -> {
                try {
                    BCBoomStream bcstream = brtcStreams.get(streamId);
                    if (bcstream != null) {
                        // CLOSE is the fallback for any state not named below.
                        BCConstant.BCStreamState bcStreamState = BCConstant.BCStreamState.CLOSE;
                        if (state == VloudStreamImp.StreamState.Preview) {
                            bcStreamState = BCConstant.BCStreamState.PREVIEW;
                        } else if (state == VloudStreamImp.StreamState.Publish) {
                            bcStreamState = BCConstant.BCStreamState.PUBLISH;
                        } else if (state == VloudStreamImp.StreamState.Subscribe) {
                            bcStreamState = BCConstant.BCStreamState.SUBSCRIBE;
                        } else if (state == VloudStreamImp.StreamState.StreamAdded) {
                            bcStreamState = BCConstant.BCStreamState.STREAM_ADDED;
                        } else if (state == VloudStreamImp.StreamState.StreamRemoved) {
                            bcStreamState = BCConstant.BCStreamState.STREAM_REMOVED;
                        } else if (state == VloudStreamImp.StreamState.UnSubscribe) {
                            bcStreamState = BCConstant.BCStreamState.UN_SUBSCRIBE;
                        } else if (state == VloudStreamImp.StreamState.UnPublish) {
                            bcStreamState = BCConstant.BCStreamState.UN_PUBLISH;
                        } else if (state == VloudStreamImp.StreamState.UnPreview) {
                            bcStreamState = BCConstant.BCStreamState.UN_PREVIEW;
                        }
                        bcstream.setStreamState(bcStreamState);
                        // The model's state is set before the handler is told, so a handler
                        // reading the model sees the new state.
                        eventHandler.onStreamStateChange(bcstream, bcStreamState);
                        // Each StreamAdded detaches the stream's previous audio-level sink, if
                        // any, and attaches a new one. On StreamRemoved the sink is detached and
                        // dropped from bcAudioSinks.
                        if (state == VloudStreamImp.StreamState.StreamAdded) {
                            VloudAudioSink bAudioSink = new VloudAudioSink(streamId, onAudioLevelListener);
                            VloudAudioSink oldAudioSink = bcAudioSinks.put(streamId, bAudioSink);
                            if (oldAudioSink != null) {
                                stream.removeSink(oldAudioSink.getAudioSink());
                            }
                            stream.addSink(bAudioSink.getAudioSink());
                        } else if (state == VloudStreamImp.StreamState.StreamRemoved) {
                            VloudAudioSink bAudioSink = bcAudioSinks.remove(streamId);
                            if (bAudioSink != null) {
                                stream.removeSink(bAudioSink.getAudioSink());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        @Override
        public void onVideoTrackAdded(VloudStream stream) {
            String streamId = stream.getStreamId();
            String userId = stream.getUserId();

            executor.execute(() -> {
                if (stream.isLocal()) {
                    BCBoomStream bcstream = brtcStreams.get(streamId);
                    if (bcstream == null) {
                        return;
                    }

                } else {
                    // For a remote stream, the quality stored on its user is applied once video
                    // arrives, so a toggleVideoStream call made earlier takes effect. A NONE
                    // quality leaves the layer unchanged.
                    BCUser user = brtcUsers.get(userId);
                    if (user == null) {
                        return;
                    }
                    updateStreamToggle(stream, user.getQuality());
                }
            });
        }


        @Override
        public void onAudioTrackAdded(VloudStream stream) {
            String streamId = stream.getStreamId();
            executor.execute(() -> {
                Log.d(TAG, "onAudioTrackAdded : " + streamId);
                // For a local stream the task only checks for a stored model and logs; a remote
                // stream is only logged.
                if (stream.isLocal()) {
                    BCBoomStream bcstream = brtcStreams.get(streamId);
                    if (bcstream == null) {
                        Log.d(TAG, "onAudioTrackAdded : BCBoomStream is NULL " + streamId);
                        return;
                    }

                } else {
                    Log.d(TAG, "onAudioTrackAdded : " + streamId + " : not localStream");
                }
            });
        }

        @Override
        public void onStreamAVStateChange(VloudStream stream, boolean audioEnable, boolean videoEnable) {
            String streamId = stream.getStreamId();
            executor.execute(() -> {
                BCBoomStream bcStream = brtcStreams.get(streamId);
                // The model keeps the latest flags, so getStreamInfo returns them.
                if (bcStream != null) {
                    bcStream.setAudioEnable(audioEnable);
                    bcStream.setVideoEnable(videoEnable);
                    eventHandler.onStreamAVStateChange(bcStream, audioEnable, videoEnable);
                }
            });
        }

        @Override
        public void onStreamConnectionChange(VloudStream stream, VloudStreamImp.ConnectionState connectionState) {
            String userId = stream.getUserId();
            String streamId = stream.getStreamId();
            String roomId = stream.getRoomId();
            executor.execute(() -> {
                // A local publish is announced only when its stream reports Connected and both the
                // user and the model are stored. The flags are refreshed from the stream, and the
                // model is added to the user's streams here, not in publish.
                if (connectionState == VloudStreamImp.ConnectionState.Connected && stream.isLocal()) {
                    BCUser user = brtcUsers.get(userId);
                    BCBoomStream bcStream = brtcStreams.get(streamId);
                    if (user == null || bcStream == null) {
                        return;
                    }
                    bcStream.setAudioEnable(stream.isAudioEnable());
                    bcStream.setVideoEnable(stream.isVideoEnable());
                    user.addStream(bcStream);
                    eventHandler.onLocalPublish(roomId, bcStream);
                } else if (connectionState == VloudStreamImp.ConnectionState.Closed) {
                    stream.isLocal();
                }
            });
        }
    };

    /**
     * Given to every VloudAudioSink. It posts each level to the executor and forwards it only when
     * the stream id is in brtcStreams and a handler is set.
     */
    OnAudioLevelListener onAudioLevelListener = new OnAudioLevelListener() {
        @Override
        public void onAudioLevel(String streamId, int level) {
            executor.execute(() -> {
                try {
                    BCBoomStream bcStream = brtcStreams.get(streamId);
                    if (bcStream == null) {
                        return;
                    }
                    if (eventHandler == null) {
                        return;
                    }
                    eventHandler.onAudioLevel(bcStream, level);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        }
    };

    /**
     * Only createBoomRTC calls this, so every instance has gone through init.
     */
    private BoomVloud(BCConfig config) {
        this.brtcConfig = config;
    }


    /**
     * Returns false for a null stream or when reading the config throws, as well as when audio is
     * off.
     */
    public boolean getStreamAudioEnable(VloudStream stream) {
        if (stream == null) {
            return false;
        }
        try {
            return stream.getConfig().getAudioEnable();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same rules as getStreamAudioEnable, for the video flag.
     */
    public boolean getStreamVideoEnable(VloudStream stream) {
        if (stream == null) {
            return false;
        }
        try {
            return stream.getConfig().getVideoEnable();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Takes the widest video layer together with its height: layers 640x360 and 1280x720 give
     * (1280, 720). A tie on width keeps the first layer. No layers, a null stream or any exception
     * give (0, 0).
     */
    public PointF getWH(VloudStream stream) {
        int h = 0;
        int w = 0;
        try {
            for (VloudStreamConfig.VideoInfo videoInfo : stream.getConfig().getVideoInfos()) {
                if (videoInfo.getWidth() > w) {
                    w = videoInfo.getWidth();
                    h = videoInfo.getHeight();
                }
            }
        } catch (Exception e) {
        }
        return new PointF(w, h);
    }

    /**
     * init runs before the instance is returned, so a missing uri is already known when
     * setEventHandler runs and is reported there.
     */
    public static BoomVloud createBoomRTC(BCConfig config) {
        BoomVloud vloud = new BoomVloud(config);
        vloud.init();
        return vloud;
    }

    /**
     * Same as updateUserPermission, except that the master's permission is left untouched rather
     * than set to MASTER. It must run after vloudRoomInfo is set, and vUser must not be null for a
     * non-master.
     */
    private void updateUserPermissionMO(BCUser user, VloudUser vUser) {
        if (user == null) {
            return;
        }
        if (TextUtils.equals(user.getUserID(), vloudRoomInfo.getCreatorId())) {
            user.setCreate(true);
        }
        if (!TextUtils.equals(user.getUserID(), vloudRoomInfo.getMasterId())) {
            if (vUser.getInfo().permission.hasManage()) {
                user.setPermission(BCConstant.BCUserPermission.MANAGER);
            } else {
                user.setPermission(BCConstant.BCUserPermission.OTHER);
            }
        }
    }

    /**
     * Precedence: a user whose id equals the master id gets MASTER; otherwise manage on the SDK
     * user gives MANAGER, and anything else, a null vUser included, gives OTHER. The creator flag
     * is only ever set to true. vloudRoomInfo must be set, and a null user is ignored.
     */
    final void updateUserPermission(BCUser user, VloudUser vUser) {
        if (user == null) {
            return;
        }
        if (TextUtils.equals(user.getUserID(), vloudRoomInfo.getCreatorId())) {
            user.setCreate(true);
        }
        if (TextUtils.equals(user.getUserID(), vloudRoomInfo.getMasterId())) {
            user.setPermission(BCConstant.BCUserPermission.MASTER);
        } else if (vUser != null && vUser.getInfo().permission.hasManage()) {
            user.setPermission(BCConstant.BCUserPermission.MANAGER);
        } else {
            user.setPermission(BCConstant.BCUserPermission.OTHER);
        }
    }

    @Override
    public void setEventHandler(IBCEventHandler engineHandler) {
        this.eventHandler = engineHandler;
        // init runs before any handler is set, so a missing uri is reported here.
        if (engineHandler != null && brtcConfig.getUri() == null) {
            engineHandler.onError(3003, "");
        }
    }


    /**
     * Device brand string, which init lower-cases for its comparisons.
     */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * Globals and the WiFi listener are set up before the client is created. A null uri returns
     * before the client, maps and executor exist; setEventHandler then reports 3003.
     */
    private void init() {

        Log.d(TAG, "init");

        // Global SDK options are set before initGlobals: an H264 decoder limit of 4, the
        // low-quality video adapter off, info-level logging and an Opus redundancy of 10.0.
        VloudClient.addVideoDecoderLimitInfo("H264", 4);
        VloudClient.setVideoAdapter(VloudClient.VideoLowQualityType.DISABLED);

        VloudClient.setLoggingLevel(Logging.Severity.LS_INFO);
        VloudClient.setOpusEncodeRedundancy(10.0f);

        // Hardware video acceleration is turned off for one device model and two brands, with the
        // brands compared in lower case.
        if("M2102K1C".equals(android.os.Build.MODEL)|| getBrand().toLowerCase().equals("honor")||getBrand().toLowerCase().equals("huawei")){
            Log.d(TAG, "init: ---->"+"关闭了硬编--》VloudClient.setVideoHwAcceleration(false)");
            VloudClient.setVideoHwAcceleration(false);
        }

        // The WiFi listener is registered on the application context; destroy calls destory on the
        // same instance.
        WifiUtil.getInstance(brtcConfig.getContext().getApplicationContext()).register();
        VloudClient.initGlobals(brtcConfig.getContext().getApplicationContext());

        // The speaker starts unmuted; leaveRoom and destroy reset it the same way.
        setSpeakerMute(false);

        if (brtcConfig.getUri() == null) {
            return;
        }

        // From here on, a uri is assumed. The client is created against the uri plus
        // PROXIES_REQUEST, with clientObserver receiving room events.
        client = VloudClient.create(brtcConfig.getUri() + PROXIES_REQUEST, clientObserver);

        try {
            // Builds a JSON object whose hardware_encode_blacklist array holds five model strings
            // and passes it to the client as a string. Any exception is swallowed, so setup
            // continues.
            JSONObject config = new JSONObject();
            JSONArray blackList = new JSONArray();
            blackList.put("HMA-L29");
            blackList.put("HMA-L09");
            blackList.put("HMA-LX9");
            blackList.put("HMA-AL00");
            blackList.put("HMA-TL00");
            config.put("hardware_encode_blacklist", blackList);
            client.AddDeviceToHardencodeBlacklist(!(config instanceof JSONObject) ? config.toString() : NBSJSONObjectInstrumentation.toString(config));
        } catch (Exception e) {
        }

        // The device object is built from the context as given, not the application context.
        client.AddDevice(new VloudDevice(brtcConfig.getContext()));

        client.statisticsStatus(true, 1000, 1000);


        // Created only when a uri is set, like the client; setSystemVolumeType uses it.
        audioModeManger = new AudioModeManger(brtcConfig.getContext());


        new VloudConnectConfig(4, 2500);
        localStreams = new ConcurrentHashMap<>();
        remoteStreams = new ConcurrentHashMap<>();
        remoteVloudUser = new ConcurrentHashMap<>();
        brtcStreams = new ConcurrentHashMap<>();
        brtcUsers = new ConcurrentHashMap<>();
        bcVideoSinks = new ConcurrentHashMap<>();
        bcAudioSinks = new ConcurrentHashMap<>();
        // The executor thread is named after the class and runs at default priority.
        executor = new LooperExecutor(this.getClass().getName(), Process.THREAD_PRIORITY_DEFAULT);
        executor.requestStart();
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destoruy");
        if (executor != null) {
            executor.requestStop();
        }
        if (client != null) {
            VloudClient.destroy(client);
            client = null;
        }
        WifiUtil.getInstance(brtcConfig.getContext().getApplicationContext()).destory();
        VloudClient.uninitGlobals();
        setSpeakerMute(false);
    }

    @Override
    public void joinRoom(BCJoinConfig joinConfig) {
        // Does nothing without a client. Checks run in order and stop at the first failure: no
        // user gives 3006, no user id 3007, no name 3008 and no token 3004.
        if (client != null) {
            if (joinConfig.getUser() == null) {
                eventHandler.onError(3006, "");
                return;
            }
            if (joinConfig.getUser().getUserID() == null) {
                eventHandler.onError(3007, "");
                return;
            }
            if (joinConfig.getUser().getUserName() == null) {
                eventHandler.onError(3008, "");
                return;
            }
            if (joinConfig.getToken() == null) {
                eventHandler.onError(3004, "");
                return;
            }
            Log.w(TAG, "joinRoom setProxiesInfo: " + joinConfig.getProxiesInfo());
            // The SDK join config carries the room, user, password, nickname, custom info, custom
            // token and proxies info from the caller, plus fixed platform and version strings. The
            // token itself is passed separately.
            JoinConfig config = new JoinConfig.Builder()
                    .setRoomId(joinConfig.getRoomId())
                    .setUserId(joinConfig.getUser().getUserID())
                    .setRoomPassword(joinConfig.getPassword())
                    .setNickName(joinConfig.getUser().getUserName())
                    .setCustomInfo(joinConfig.getCustomInfo())
                    .setCustomToken(joinConfig.getCustomToken())
                    .setCreate(joinConfig.isCreate())
                    .setPlatform("Android")
                    .setVersion("1.11.3023-boom")
                    .setProxiesInfo(joinConfig.getProxiesInfo())
                    .create();
            client.joinRoom(config, joinConfig.getToken());
        }
    }

    @Override
    public void leaveRoom() {
        // Each local stream is unpublished, released and removed from the client. A failure on one
        // is logged, and the loop goes on.
        if (localStreams != null) {
            for (VloudStream vloudStream : localStreams.values()) {
                try {
                    vloudStream.unPublish();
                    vloudStream.release();
                    client.removeStream(vloudStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            localStreams.clear();
        }
        // Each remote stream is unsubscribed and is removed from the client even if unsubscribe
        // throws, since removeStream sits outside the try.
        if (remoteStreams != null) {
            for (VloudStream vloudStream : remoteStreams.values()) {
                try {
                    vloudStream.unSubscribe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                client.removeStream(vloudStream);
            }
            remoteStreams.clear();
        }

        // The stream model map is emptied before the client leaves.
        brtcStreams.clear();
        if (client != null) {
            client.leaveRoom();
        }

        setSpeakerMute(false);

    }

    @Override
    public BCBoomStream publish(String streamId, BCPublishConfig sendConfig, BCCanvas canvas) {


        // Audio processing switches passed into the stream config; all four are on.
        Map<String,Boolean> audioProcessConfig = new HashMap<>();
        audioProcessConfig.put("auto_gain_control",true);
        audioProcessConfig.put("highpass_filter",true);
        audioProcessConfig.put("noise_suppression",true);
        audioProcessConfig.put("residual_echo_detector",true);
        VloudStreamConfig.Builder configBuilder = VloudStreamConfig.Builder.create();
        // Fixed choices: 30 fps, Opus audio with NACK, H264 video, and frame rate kept when the
        // link degrades. Audio redundancy follows the config's push setting.
        configBuilder
                .setHasAudio(sendConfig.getAudio().isHas())
                .setHasVideo(sendConfig.getVideo().isHas())
                .setVideoEnable(sendConfig.isVideoEnable())
                .setAudioEnable(sendConfig.isAudioEnable())
                .setFps(30)
                .setAudioBandWidth(sendConfig.getAudio().getBandWidth())
                .setAudioCodec("OPUS")
                .setVideoCodec("H264")
                .setAudioNack(true)
                .setAudioRedundancy(brtcConfig.isAudioPushRedundancyEnable())
                .setAudioProcessConfig(audioProcessConfig)
                .setVloudDegradationPreference(VloudStreamConfig.VloudDegradationPreference.MAINTAIN_FRAMERATE)
                .setStreamId(streamId);
        // One video layer per requested VideoInfo, in order; getWH later reports the widest of
        // them.
        for (BCSendVideoConfig.VideoInfo videoInfo : sendConfig.getVideo().getVideoInfos()) {
            configBuilder.addVideoInfo(videoInfo.getWidth(), videoInfo.getHeight(), videoInfo.getBandWidth());
        }
        // A second publish with an id already in localStreams reports 3009 and returns null before
        // any stream or capturer is created.
        if (localStreams.get(streamId) != null) {
            eventHandler.onError(3009, "");
            return null;
        }
        VloudStream stream = VloudStream.create(configBuilder.getConfig());
        stream.registerObserver(streamObserver);

        // The first front camera is preferred. With no usable camera, the stream is unregistered
        // and released, error 1 is reported and null is returned.
        CameraEnumerator enumerator = new Camera1Enumerator();
        cameraCapturer = createCameraCapturer(enumerator);
        if (cameraCapturer == null) {
            stream.unregisterObserver();
            stream.release();
            eventHandler.onError(1, "");
            return null;
        }
        stream.setVideoCapture(cameraCapturer, 0);

        // Status reports start before the stream joins the client; unpublish stops them first.
        stream.startReportStatus();
        // The stream joins the client before it is stored and published. The handler's
        // onLocalPublish comes later, from onStreamConnectionChange, once the stream reports
        // Connected.
        client.addStream(stream);

        localStreams.put(streamId, stream);
        PointF wh = getWH(stream);
        // The model's owner is the local user from vloudRoomInfo, so publish must follow
        // onRoomJoined. The flags come from the request and the size from the widest layer.
        BCBoomStream bcStream = new BCBoomStream(vloudRoomInfo.getLocalUserId(), streamId, sendConfig.isAudioEnable(), sendConfig.isVideoEnable(), (int) wh.x, (int) wh.y);
        brtcStreams.put(streamId, bcStream);
        stream.publish();
        // The renderer is attached only when the canvas view is a VloudViewRenderer; other views
        // are ignored without an error.
        if (canvas != null) {
            if (canvas.getView() instanceof VloudViewRenderer) {
                stream.addRender((VloudViewRenderer) canvas.getView());
            }
        }

        // The returned model is not yet in the user's stream map; onStreamConnectionChange adds it
        // on connect.
        return bcStream;
    }

    /**
     * Unlike publish, there is no duplicate-id check and no renderer. Video is always on, and
     * codec, fps and audio settings come from the request.
     */
    @Override
    public BCBoomStream publishScreen(String screenStreamId, BCPublishConfig sendConfig, Intent data) {
        VloudStreamConfig.Builder configBuilder = VloudStreamConfig.Builder.create();
        BCSendAudioConfig audioConfig = sendConfig.getAudio();
        BCSendVideoConfig videoConfig = sendConfig.getVideo();
        configBuilder
                .setHasAudio(audioConfig.isHas())
                .setAudioBandWidth(audioConfig.getBandWidth())
                .setAudioCodec(audioConfig.getCodec())
                .setHasVideo(true)
                .setAudioEnable(sendConfig.isAudioEnable())
                .setVideoEnable(sendConfig.isVideoEnable())
                .setFps(videoConfig.getFps())
                .setVideoCodec(videoConfig.getCodec())
                .setAudioRedundancy(brtcConfig.isAudioPushRedundancyEnable())
                .setVloudDegradationPreference(VloudStreamConfig.VloudDegradationPreference.MAINTAIN_FRAMERATE)
                .setStreamId(screenStreamId);
        for (BCSendVideoConfig.VideoInfo videoInfo : sendConfig.getVideo().getVideoInfos()) {
            configBuilder.addVideoInfo(videoInfo.getWidth(), videoInfo.getHeight(), videoInfo.getBandWidth());
        }
        VloudStream stream = VloudStream.create(configBuilder.getConfig());

        // Frames come from screen capture driven by the Intent passed in as data; the stop
        // callback only calls super.
        stream.setVideoCapture(new ScreenCapturerAndroid(data, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                super.onStop();
            }
        }), 0);
        stream.registerObserver(streamObserver);
        client.addStream(stream);
        PointF wh = getWH(stream);
        BCBoomStream bcStream = new BCBoomStream(vloudRoomInfo.getLocalUserId(), screenStreamId, sendConfig.isAudioEnable(), sendConfig.isVideoEnable(), (int) wh.x, (int) wh.y);
        // Same ownership rule as publish: the local user id comes from vloudRoomInfo.
        brtcStreams.put(screenStreamId, bcStream);
        localStreams.put(screenStreamId, stream);
        stream.publish();
        return bcStream;
    }

    @Override
    public void unpublish(String streamID) {
        VloudStream stream = localStreams.get(streamID);
        // The camera capturer is dropped for every id without "_screen", even when no stream is
        // found. "cam_screen" keeps it; "cam" clears it.
        if (!streamID.contains("_screen")) {
            cameraCapturer = null;
        }
        // Teardown order: stop reports, unpublish, remove from the client and release (errors
        // logged). Then the id is dropped from both maps and the user's stream map before
        // onLocalUnPublish. An unknown id reports 3010.
        if (stream != null) {
            stream.stopReportStatus();
            stream.unPublish();
            client.removeStream(stream);
            try {
                stream.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            localStreams.remove(streamID);
            BCBoomStream bcStream = brtcStreams.remove(streamID);
            if (bcStream != null) {
                BCUser user = brtcUsers.get(bcStream.getUserID());
                if (user != null) {
                    user.removeStream(streamID);
                }
                // bcRoomInfo supplies the room id, so this needs a joined room.
                eventHandler.onLocalUnPublish(bcRoomInfo.getRoomId(), bcStream);
            }
        } else {
            eventHandler.onError(3010, "");
        }
    }

    @Override
    public void switchCamera() {
        if (client != null) {
            if (cameraCapturer != null) {
                // Both switch callbacks are empty, so the result is not passed on.
                cameraCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
                    @Override
                    public void onCameraSwitchDone(boolean b) {

                    }

                    @Override
                    public void onCameraSwitchError(String s) {

                    }
                });
            }
        }
    }

    /**
     * Runs on the caller's thread, unlike the overload that takes a BCSubscribeConfig. Pull
     * redundancy is copied into the stream config before subscribing, and an unknown id reports
     * 3011.
     */
    @Override
    public void subscribe(String streamId, BCCanvas canvas) {
        try {
            VloudStream stream = remoteStreams.get(streamId);
            if (stream != null) {
                VloudStreamConfig config = stream.getConfig();
                config.setAudioRedundancy(brtcConfig.isAudioPullRedundancyEnable());
                // The adjusted config is written back before reports start and subscribe runs, so
                // it applies to this subscription.
                stream.setConfig(config);
                stream.startReportStatus();
                stream.subscribe();
                if (canvas != null) {
                    if (canvas.getView() instanceof VloudViewRenderer) {
                        stream.addRender((VloudViewRenderer) canvas.getView());
                    }
                }
            } else {
                eventHandler.onError(3011, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void subscribe(String streamId, BCSubscribeConfig subConfig, BCCanvas canvas) {
        // Posted to the executor. It also sets, from the subscribe config, whether video and audio
        // are received, then starts reports and subscribes; an unknown id reports 3011.
        executor.execute(() -> {
            try {
                VloudStream stream = remoteStreams.get(streamId);
                if (stream != null) {
                    VloudStreamConfig config = stream.getConfig();
                    config.setHasVideo(subConfig.getVideo().isHas());
                    config.setHasAudio(subConfig.getAudio().isHas());
                    config.setAudioRedundancy(brtcConfig.isAudioPullRedundancyEnable());
                    stream.setConfig(config);
                    stream.startReportStatus();
                    stream.subscribe();
                    if (canvas != null) {
                        if (canvas.getView() instanceof VloudViewRenderer) {
                            stream.addRender((VloudViewRenderer) canvas.getView());
                        }
                    }
                } else {
                    eventHandler.onError(3011, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    @Override
    public void unsubscribe(String streamId) {
        // Stops reports and unsubscribes but keeps the stream in remoteStreams, so it can be
        // subscribed again. An unknown id reports 3012.
        executor.execute(() -> {
            try {
                VloudStream stream = remoteStreams.get(streamId);
                if (stream != null) {
                    stream.stopReportStatus();
                    stream.unSubscribe();
                } else {
                    eventHandler.onError(3012, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void addStreamCanvas(String streamId, BCCanvas canvas) {
        executor.execute(() -> {
            // Looks in remote streams first, then local. It reports 3013 when neither has the id
            // and 3014 when the canvas is missing or its view is not a VloudViewRenderer.
            if (remoteStreams == null) {
                return;
            }
            VloudStream stream = remoteStreams.get(streamId);
            if (stream == null) {
                stream = localStreams.get(streamId);
                if (stream == null) {
                    eventHandler.onError(3013, "");
                    return;
                }
            }
            if (canvas != null && canvas.getView() instanceof VloudViewRenderer) {
                try {
                    Log.d("canvas", "addStreamCanvas" + streamId);
                    stream.addRender((VloudViewRenderer) canvas.getView());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                eventHandler.onError(3014, "");
            }
        });
    }

    @Override
    public void removeStreamCanvas(String streamId, BCCanvas canvas) {
        executor.execute(() -> {
            // Same lookup as addStreamCanvas, with 3015 for an unknown id and 3016 for a missing
            // or unsupported canvas.
            if (remoteStreams == null) {
                return;
            }
            VloudStream stream = remoteStreams.get(streamId);
            if (stream == null) {
                stream = localStreams.get(streamId);
                if (stream == null) {
                    eventHandler.onError(3015, "");
                    return;
                }
            }
            if (canvas != null && canvas.getView() instanceof VloudViewRenderer) {
                try {
                    Log.d("canvas", "removeStreamCanvas" + streamId);
                    stream.removeRender((VloudViewRenderer) canvas.getView());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                eventHandler.onError(3016, "");
            }
        });
    }

    @Override
    public void toggleVideoStream(String streamId, BCBoomConstants.TypeStreamQuality streamQuality) {
        executor.execute(() -> {
            // Empty ids and screen ids are ignored. The quality is stored on the user first, so
            // onVideoTrackAdded can apply it again when video arrives.
            if (TextUtils.isEmpty(streamId)||streamId.contains("_screen")) {
                return;
            }
            VloudStream stream = remoteStreams.get(streamId);
            if (stream == null) {
                return;
            }
            try {
                BCUser bcUser = brtcUsers.get(stream.getUserId());
                if (bcUser == null) {
                    return;
                }
                bcUser.setQuality(streamQuality);
                updateStreamToggle(stream, bcUser.getQuality());
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
    }

    /**
     * Only remote streams take sinks; an unknown id returns without an error.
     */
    @Override
    public void addStreamVideoSink(String streamId, BCVideoSink videoSink) {
        executor.execute(() -> {
            VloudStream stream = remoteStreams.get(streamId);
            if (stream == null) {
                return;
            }
            // The wrapper turns each non-null frame into a BCVideoFrame, hands it to the caller's
            // sink and calls onDestroy right after. The sink should therefore copy anything it
            // needs before it returns.
            VideoSink renderSink = new VideoSink(){
                @Override
                public void onFrame(VideoFrame videoFrame) {
                    if (videoFrame == null ) {
                        return;
                    }
                    BCVideoFrame frame = new BCVideoFrame(videoFrame);
                    videoSink.onFrame(frame);
                    frame.onDestroy();
                }
            };
            bcVideoSinks.put(videoSink.hashCode(), renderSink);
            // The stream renders to the wrapper, not to the caller's sink.
            stream.addRender(renderSink);
        });
    }

    @Override
    public void removeStreamVideoSink(String streamId, BCVideoSink videoSink) {
        executor.execute(() -> {
            VloudStream stream = remoteStreams.get(streamId);
            if (stream == null) {
                return;
            }
            // The wrapper is found by the sink's hash code, so the same sink object used in
            // addStreamVideoSink must be passed.
            VideoSink renderSink = bcVideoSinks.remove(videoSink.hashCode());
            stream.removeRender(renderSink);
        });

    }

    /**
     * A null stream or NONE quality does nothing. HD picks the last layer and any other quality
     * the first: with 3 layers, HD toggles to index 2 and the others to 0. Errors are logged.
     */
    final void updateStreamToggle(VloudStream stream, BCBoomConstants.TypeStreamQuality quality) {
        if (stream == null || quality == BCBoomConstants.TypeStreamQuality.TYPE_STREAM_NONE) {
            return;
        }
        try {
            if (quality == BCBoomConstants.TypeStreamQuality.TYPE_STREAM_HD) {
                stream.toggleVideoStream(stream.getConfig().getVideoStreamCount() - 1);
            } else {
                stream.toggleVideoStream(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remote streams are searched before local ones, and 3017 is reported when neither holds the
     * id. enableAudio gets the inverse of isMute.
     */
    @Override
    public void muteStreamAudio(String streamId, boolean isMute) {
        executor.execute(() -> {
            VloudStream stream = remoteStreams.get(streamId);
            if (stream == null) {
                stream = localStreams.get(streamId);
                if (stream == null) {
                    eventHandler.onError(3017, "");
                    return;
                }
            }
            try {
                stream.enableAudio(!isMute);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same lookup as muteStreamAudio, with 3019 for an unknown id; enableVideo gets the inverse of
     * isMute.
     */
    @Override
    public void muteStreamVideo(String streamId, boolean isMute) {
        executor.execute(() -> {
            VloudStream stream = remoteStreams.get(streamId);
            if (stream == null) {
                stream = localStreams.get(streamId);
                if (stream == null) {
                    eventHandler.onError(3019, "");
                    return;
                }
            }
            try {
                stream.enableVideo(!isMute);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void setSystemVolumeType(BCConstant.BRTCSystemVolumeType type) {
        executor.execute(() -> {
            // AUTO and VOIP both set audio mode 0 and client type 1, MEDIA sets 2 and 2, and any
            // other value changes nothing.
            switch (type) {
                case BRTC_SYSTEM_VOLUME_TYPE_AUTO:
                case BRTC_SYSTEM_VOLUME_TYPE_VOIP:
                    audioModeManger.setSystemVoiceMode(0);
                    client.setSystemVolumeType(1);
                    break;
                case BRTC_SYSTEM_VOLUME_TYPE_MEDIA:
                    audioModeManger.setSystemVoiceMode(2);
                    client.setSystemVolumeType(2);
                    break;
                default:
                    break;
            }
        });

    }

    @Override
    public BCUser getUserInfo(String userId) {
        // Builds a new BCUser holding only the id and nickname from the client, not the stored
        // model with its permission and streams. An unknown user reports 3021 and returns null.
        VloudUser vloudUser = client.getUser(userId);
        if (vloudUser != null) {
            return new BCUser(userId, vloudUser.getInfo().nickName);
        } else {
            eventHandler.onError(3021, "");
            return null;
        }

    }

    /**
     * A user with no streams, or not in the room, reports 3022 and gets an empty list.
     */
    @Override
    public ArrayList<BCBoomStream> getUserStreams(String userId) {
        // Models are built fresh from the client's user. They are not stored in brtcStreams or
        // registered with the observer.
        VloudUser vloudUser = client.getUser(userId);
        VloudStream[] streams = vloudUser != null ? vloudUser.getStreams() : null;
        ArrayList<BCBoomStream> ret = new ArrayList<>();
        if (streams != null && streams.length > 0) {
            for (VloudStream stream : streams) {
                PointF wh = getWH(stream);
                BCBoomStream bStream = new BCBoomStream(userId, stream.getStreamId(), stream.isAudioEnable(), stream.isVideoEnable(), (int) wh.x, (int) wh.y);
                initStreamRelational(bStream, stream);
                ret.add(bStream);
            }
        } else {
            eventHandler.onError(3022, "");
        }
        return ret;
    }

    @Override
    public BCBoomStream getStreamInfo(String streamId) {
        // Reads only the stored model map; a missing id reports 3023 and returns null.
        BCBoomStream ret = brtcStreams.get(streamId);
        if (ret == null) {
            eventHandler.onError(3023, "");
        }
        return ret;
    }

    @Override
    public BCCanvas createCanvas(Context context) {
        return new BCBoomCanvas(context);
    }

    @Override
    public void renewToken(String token) {
        // The room calls from here on are posted to the executor. All of them except renewToken
        // return early without a client.
        executor.execute(() -> {
            client.refreshToken(token);
        });
    }

    @Override
    public void releaseRoom() {
        executor.execute(() -> {
            if (client == null) {
                return;
            }
            client.releaseRoom();
        });
    }

    @Override
    public void evictUser(String userId) {
        executor.execute(() -> {
            // An empty user id is ignored.
            if (client == null || TextUtils.isEmpty(userId)) {
                return;
            }
            client.evictUser(userId);
        });
    }

    @Override
    public void setAudioOff(boolean bEnable, boolean bForceOpen) {
        executor.execute(() -> {
            if (client == null) {
                return;
            }
            // A fresh RoomState with only audioOff and selfOpenAudio assigned is sent to the
            // client.
            RoomState state = new RoomState();
            state.audioOff = bEnable;
            state.selfOpenAudio = bForceOpen;
            client.updateRoom(state);
        });
    }

    @Override
    public void setLockEnable(boolean bEnable) {
        executor.execute(() -> {
            if (client == null) {
                return;
            }
            // Only the lock field is assigned on the fresh RoomState.
            RoomState state = new RoomState();
            state.lock = bEnable;
            client.updateRoom(state);
        });
    }

    @Override
    public void setSpeakerMute(boolean bMute) {
        // A static call on the SDK class, so it does not need a client. init, leaveRoom and
        // destroy all call it with false.
        VloudClientImp.setSpeakerMute(bMute);
    }

    @Override
    public void sendMessage(String usersId, String msg) {
        executor.execute(() -> {
            if (client == null) {
                return;
            }
            // The recipient string and the text go to the client unchanged.
            client.sendMessage(usersId, msg);
        });
    }

    @Override
    public void reConnect(String token, int timeout) {
        executor.execute(() -> {
            if (client == null) {
                return;
            }
            client.reConnect(token, timeout);
        });
    }

    @Override
    public void updateUserInfo(BCUpdateUserInfo bcUpdateUserInfo) {
        executor.execute(() -> {
            if (client == null || bcUpdateUserInfo == null || TextUtils.isEmpty(bcUpdateUserInfo.getUserId())) {
                return;
            }
            // Only users in remoteVloudUser can be updated, because their current permission
            // string is needed.
            VloudUser user = remoteVloudUser.get(bcUpdateUserInfo.getUserId());
            if (user == null) {
                return;
            }

            UpdateUserInfo info = null;
            // Precedence: MASTER asks the client to change the master. MANAGER or OTHER sends the
            // user's current permission string with manage set or cleared, tagged "setMaster" or
            // "delMaster". Only when none of these apply does a non-empty nickname send a
            // "changeName" update. onUpdateUser reads the "setMaster" tag.
            if (bcUpdateUserInfo.getPermission() == BCConstant.BCUserPermission.MASTER) {
                client.changeMaster(bcUpdateUserInfo.getUserId());
            } else if (bcUpdateUserInfo.getPermission() == BCConstant.BCUserPermission.MANAGER) {
                VloudUser.Permission per = new VloudUser.Permission(user.getInfo().permission.getPermissionStr());
                per.setManage(true);
                info = new UpdateUserInfo(null, per.getPermissionStr(), null, "setMaster", null);
            } else if (bcUpdateUserInfo.getPermission() == BCConstant.BCUserPermission.OTHER) {
                VloudUser.Permission per = new VloudUser.Permission(user.getInfo().permission.getPermissionStr());
                per.setManage(false);
                info = new UpdateUserInfo(null, per.getPermissionStr(), null, "delMaster", null);
            } else if (!TextUtils.isEmpty(bcUpdateUserInfo.getNickName())) {
                info = new UpdateUserInfo(bcUpdateUserInfo.getNickName(), null, null, "changeName", null);
            }
            if (info != null) {
                client.updateUser(bcUpdateUserInfo.getUserId(), info);
            }
        });

    }

    /**
     * mainOf wins over subOf. A map with mainOf "a" gives main true and id "a"; subOf "b" gives
     * sub true and id "b"; neither key, or empty values, give both false and an empty id. A null
     * SDK stream also gives the empty case.
     */
    final void initStreamRelational(BCBoomStream stream, VloudStream rmtStream) {
        if (rmtStream == null) {
            stream.setMain(false);
            stream.setSub(false);
            stream.setRelationalStreamId("");
            return;
        }
        Map<String, String> map = rmtStream.getRelationalMap();
        String streamId = map.get("mainOf");
        if (!TextUtils.isEmpty(streamId)) {
            stream.setMain(true);
            stream.setSub(false);
            stream.setRelationalStreamId(streamId);
            return;
        }
        streamId = map.get("subOf");
        if (!TextUtils.isEmpty(streamId)) {
            stream.setMain(false);
            stream.setSub(true);
            stream.setRelationalStreamId(streamId);
            return;
        }
        stream.setMain(false);
        stream.setSub(false);
        stream.setRelationalStreamId("");
    }

    /**
     * Reads info as JSON and returns userinfo.pos: for {"userinfo":{"pos":"3"}} it gives "3".
     * Empty info, a missing key or a parse error give "".
     */
    final String getPos(VloudUser.UserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.info)) {
            return "";
        }
        try {
            String pos = "";
            JsonParser parser = new JsonParser();
            JsonObject element = parser.parse(userInfo.info).getAsJsonObject();
            if (element.has("userinfo")) {
                JsonObject userObj = element.getAsJsonObject("userinfo");
                if (userObj.has("pos")) {
                    pos = userObj.get("pos").getAsString();
                }
            }
            return pos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same parse as getPos, for userinfo.avatar, with "" on empty info, a missing key or a parse
     * error.
     */
    final String getAvatar(VloudUser.UserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.info)) {
            return "";
        }
        try {
            String avatar = "";
            JsonParser parser = new JsonParser();
            JsonObject element = parser.parse(userInfo.info).getAsJsonObject();
            if (element.has("userinfo")) {
                JsonObject userObj = element.getAsJsonObject("userinfo");
                if (userObj.has("avatar")) {
                    avatar = userObj.get("avatar").getAsString();
                }
            }
            return avatar;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void onAudioLevel(VloudStream rmtStream, int audioLevel) {
    }

    /**
     * Two passes over the device names. The first front-facing camera whose capturer is created
     * wins, then any other camera; the result is null when none yields a capturer.
     */
    private CameraVideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer videoCapturer =  enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

}
