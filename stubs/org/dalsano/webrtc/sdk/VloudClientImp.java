// Stand-in for the Vloud client SDK's client implementation (native core talking to a signaling server and media server). This one keeps the rooms of the process in memory: clients that join the same room id get each other's joins and leaves, streams, chat and host actions through their observers. A new room's scheduled end comes from the business server at the client's url.
package org.dalsano.webrtc.sdk;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.dalsano.webrtc.sdk.bean.JoinConfig;
import org.dalsano.webrtc.sdk.bean.RoomState;
import org.dalsano.webrtc.sdk.bean.UpdateUserInfo;
import org.dalsano.webrtc.sdk.bean.VloudPresence;
import org.dalsano.webrtc.sdk.bean.VloudRoomInfo;

public class VloudClientImp extends VloudClient {

    public interface ClientObserver {
        void onFailed(int _err, String _msg, int _httpStatus, String _httpStatus_msg);

        void onClientStateChanged(int _preState, String _curState);

        void onRoomJoined(String _roomId, VloudRoomInfo _info);

        void onRoomSynced(String _roomId, VloudRoomInfo _info);

        @Deprecated
        void onUserList(String _roomId, VloudUser[] _users, int _pageIndex, int _curNumbers, int _total);

        void onUserList(String _roomId, UsersPageInfo _paging);

        @Deprecated
        void onUpdateStats(String _roomId, String _userId, String _streamId, boolean _audio, boolean _video, boolean _screen);

        void onUpdateStats(String _roomId, RoomState _info);

        void onUpdateUser(String _roomId, VloudUser _user, UpdateUserInfo _info);

        @Deprecated
        void onMessage(String _roomId, VloudUser _user, String _msg);

        void onMessage(String _roomId, MessageInfo _msgInfo);

        void onMessageList(String _roomId, MessageListInfo _messageListInfo);

        void onCustomMessage(String _roomId, MessageInfo _msgInfo);

        void onChangeMaster(String _roomId, String _userId);

        void onParticipantJoin(String _roomId, VloudUser _user);

        void onParticipantLeft(String _roomId, VloudUser _user);

        void onEvicted(String _roomId, VloudUser _fromUser);

        void onUserRejoined(String _roomId, UserRejoinedInfo _userRejoinedInfo);

        void onStreamPublished(VloudStream _stream);

        void onStreamUnpublished(VloudStream _stream);

        void onStreamDisconnect(VloudStream _stream);

        void onRoomClosed(String _roomId);

        void OnStreamError(String _errorMsg);

        void OnCreatePresence(VloudPresence _presence, String _msg);

        void OnCreatePresenceFaild(String _msg);

        void OnRoomError(String _errorMsg);

        void OnCustomStats(String _stats);

        void OnUpdatePresenceFaild(String _msg);

        void OnReleasePresence(VloudPresence _presence, String _msg);

        void OnUpdatePresence(VloudPresence _presence, String _msg);

        void OnRequestPresence(VloudPresence _presence, String _msg);

        void OnPubPresence(VloudPresence _presence, String _msg);

        void OnGetPresences(VloudPresence[] _presences, String _msg);

        void OnGetPresenceInfo(VloudPresence _presence, String _msg);

        void OnGetPresencePubs(VloudPresence _presence, String _msg);

        void onTokenWillExpire(String _roomId, int _second);

        void onTokenExpire(String _roomId);
    }

    public interface ConnectObserver {
        void onReConnect();

        void onReConnectFailed();

        void onConnect();

        void onConnectFailed(int _err, String _msg);

        void onDisConnect();
    }

    public static class UserRejoinedInfo {
        public String info;

        UserRejoinedInfo(String info) {
            this.info = info;
        }
    }

    public static class MessageInfo {
        public String roomId;
        public String userId;
        /**
         * Comma-separated receiver ids; empty for a message to everyone.
         */
        public String to;
        public String msg;
        public boolean privateMsg;
        public int seq;

        MessageInfo(String roomId, String userId, String to, String msg, boolean privateMsg, int seq) {
            this.roomId = roomId;
            this.userId = userId;
            this.to = to;
            this.msg = msg;
            this.privateMsg = privateMsg;
            this.seq = seq;
        }
    }

    public static class MessageListInfo {
        public MessageInfo[] list;

        MessageListInfo(MessageInfo[] list) {
            this.list = list;
        }
    }

    /**
     * One page of the other users of the room; index counts from 0.
     */
    public static class UsersPageInfo {
        public VloudUser[] users;
        public int total;
        public int pageSize;
        public int index;

        UsersPageInfo(VloudUser[] users, int total, int pageSize, int index) {
            this.users = users;
            this.total = total;
            this.pageSize = pageSize;
            this.index = index;
        }
    }

    /**
     * A room as the server keeps it.
     */
    private static final class Room {
        final String roomId;
        final long startup = System.currentTimeMillis() / 1000;
        String creatorId = "";
        String masterId = "";
        boolean audioOff;
        boolean selfOpenAudio;
        boolean lock;
        boolean doorOpen;
        int msgSeq;
        final List<MessageInfo> messages = new ArrayList<>();
        final Set<String> evicted = new HashSet<>();
        final LinkedHashMap<String, VloudClientImp> members = new LinkedHashMap<>();
        /**
         * Published local streams by stream id.
         */
        final LinkedHashMap<String, VloudStreamImp> streams = new LinkedHashMap<>();
        /**
         * Scheduled end of the meeting in ms, -1 when it has none; looked up when the room is created.
         */
        final CompletableFuture<Long> end = new CompletableFuture<>();

        Room(String roomId) {
            this.roomId = roomId;
        }

        /**
         * lastTime is filled in by withLastTime.
         */
        VloudRoomInfo infoFor(String localUserId) {
            long now = System.currentTimeMillis() / 1000;
            return new VloudRoomInfo(roomId, localUserId, creatorId, masterId, audioOff, doorOpen, selfOpenAudio, lock,
                    now - startup, -1, startup, msgSeq);
        }

        /**
         * The info with lastTime: seconds left until the scheduled end (0 once past it), -1 when the
         * meeting has none. Waits for the end's lookup, which gives up after 2 s.
         */
        VloudRoomInfo withLastTime(VloudRoomInfo info) {
            long endMs = end.join();
            long lastTime = endMs < 0 ? -1 : Math.max(0, (endMs - System.currentTimeMillis()) / 1000);
            return new VloudRoomInfo(roomId, info.getLocalUserId(), info.getCreatorId(), info.getMasterId(), info.isAudioOff(),
                    info.isDoorOpen(), info.isSelfOpenAudio(), info.isLock(), info.getDuration(), lastTime, startup, info.getMsgSeq());
        }

        RoomState state() {
            RoomState state = new RoomState();
            state.audioOff = audioOff;
            state.selfOpenAudio = selfOpenAudio;
            state.lock = lock;
            state.doorOpen = doorOpen;
            state.creatorId = creatorId;
            state.masterId = masterId;
            return state;
        }
    }

    // onFailed codes for a refused join.
    private static final int FAILED_REMOVED = 0x705;
    private static final int FAILED_LOCKED = 0x706;
    private static final int FAILED_STREAM_ID_TAKEN = 1;
    private static final int PAGE_SIZE = 20;
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().callTimeout(2, TimeUnit.SECONDS).build();

    /**
     * The rooms of this process by room id. Every room operation holds this lock; callbacks are
     * queued under it, so each client gets them in the order they happened.
     */
    private static final Map<String, Room> ROOMS = new HashMap<>();

    private static volatile boolean speakerMute;

    private final String url;
    private final VloudClientObserver observer;
    private final ExecutorService callbackThread;
    private int systemVolumeType;
    private VloudDevice device;

    // Guarded by ROOMS.
    private Room room;
    private String userId;
    private VloudUser.UserInfo userInfo;
    /**
     * This client's handles of the other users' streams, by stream id.
     */
    private final Map<String, VloudStreamImp> views = new HashMap<>();
    private final Map<String, VloudUser> users = new HashMap<>();

    VloudClientImp(String url, VloudClientObserver observer) {
        this.url = url;
        this.observer = observer;
        this.callbackThread = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "VloudClient-callbacks");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Mutes playout; there is no audio played here.
     */
    public static void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    void post(Runnable callback) {
        try {
            callbackThread.execute(callback);
        } catch (RejectedExecutionException e) {
            // destroyed: callbacks are dropped
        }
    }

    /**
     * The meeting's scheduled end in ms from the business server at this client's url (without
     * /proxies); -1 when the meeting has none or the server does not know it or cannot be reached.
     */
    private long scheduledEnd(String roomId) {
        String base = url.replaceFirst("/proxies$", "");
        try (Response response = HTTP.newCall(new Request.Builder().url(HttpUrl.get(base + "/api/app/conference/v1/meetingAppInfo")
                .newBuilder().addQueryParameter("room_id", roomId).build()).build()).execute()) {
            JsonElement data = JsonParser.parseString(response.body().string()).getAsJsonObject().get("data");
            if (data == null || !data.isJsonObject()) {
                return -1;
            }
            JsonObject schedule = data.getAsJsonObject();
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(schedule.get("endDate").getAsString() + " "
                    + schedule.get("endTime").getAsString()).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The native core reads JoinConfig's package-private getters by name; so does this.
     */
    private static Object readByName(Object target, String getter) {
        try {
            Method method = target.getClass().getDeclaredMethod(getter);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins as the config's user, after leaving any room this client is in. The joiner gets
     * onConnect, onRoomJoined and the first page of the other users; the others get
     * onParticipantJoin. The first user joining with create set becomes creator and master. The
     * same user joining again from another client takes over: the old client gets
     * onUserRejoined. A locked room refuses newcomers, and an evicted user cannot come back. A new
     * room asks the business server for the meeting's end on this client's callback thread.
     */
    @Override
    public void joinRoom(JoinConfig config, String token) {
        String roomId = (String) readByName(config, "getRoomId");
        String joinUserId = (String) readByName(config, "getUserId");
        synchronized (ROOMS) {
            if (room != null) {
                leaveLocked(true);
            }
            post(observer::onConnect);
            Room r = ROOMS.get(roomId);
            if (r == null) {
                Room created = r = new Room(roomId);
                post(() -> created.end.complete(scheduledEnd(roomId)));
            }
            VloudClientImp previous = r.members.get(joinUserId);
            if (r.evicted.contains(joinUserId)) {
                post(() -> observer.onFailed(FAILED_REMOVED, "removed from the room", -1, ""));
                return;
            }
            if (r.lock && previous == null) {
                post(() -> observer.onFailed(FAILED_LOCKED, "room is locked", -1, ""));
                return;
            }
            if (previous != null) {
                UserRejoinedInfo rejoined = new UserRejoinedInfo(config.getPlatform());
                previous.post(() -> previous.observer.onUserRejoined(roomId, rejoined));
                previous.leaveLocked(false);
            }
            VloudUser.UserInfo info = new VloudUser.UserInfo(config.getNickName(), config.getCustomInfo(),
                    config.getExtendInfo(), new VloudUser.Permission(""));
            boolean becomesMaster = Boolean.TRUE.equals(config.isCreate()) && TextUtils.isEmpty(r.creatorId);
            if (becomesMaster) {
                r.creatorId = joinUserId;
                r.masterId = joinUserId;
            }
            room = r;
            userId = joinUserId;
            userInfo = info;
            r.members.put(joinUserId, this);
            ROOMS.put(roomId, r);

            VloudRoomInfo roomInfo = r.infoFor(joinUserId);
            Room joined = r;
            post(() -> observer.onRoomJoined(roomId, joined.withLastTime(roomInfo)));
            for (VloudClientImp member : r.members.values()) {
                if (member == this) {
                    continue;
                }
                VloudUser user = member.userView(joinUserId, info);
                member.post(() -> member.observer.onParticipantJoin(roomId, user));
                if (becomesMaster) {
                    member.post(() -> member.observer.onChangeMaster(roomId, joinUserId));
                }
            }
            postUserPageLocked(PAGE_SIZE, 0);
        }
    }

    /**
     * Unpublishes this client's streams and takes it out of its room; an empty room is dropped.
     */
    private void leaveLocked(boolean announce) {
        Room r = room;
        for (VloudStreamImp stream : new ArrayList<>(r.streams.values())) {
            if (stream.client == this) {
                unpublishLocked(stream);
            }
        }
        r.members.remove(userId, this);
        if (announce) {
            for (VloudClientImp member : r.members.values()) {
                VloudUser user = member.userView(userId, userInfo);
                member.post(() -> member.observer.onParticipantLeft(r.roomId, user));
            }
        }
        if (r.members.isEmpty()) {
            ROOMS.remove(r.roomId, r);
        }
        room = null;
        views.clear();
        users.clear();
    }

    VloudUser userView(String uid, VloudUser.UserInfo info) {
        VloudUser user = users.get(uid);
        if (user == null || user.getInfo() != info) {
            user = new VloudUser(this, uid, info);
            users.put(uid, user);
        }
        return user;
    }

    VloudStreamImp viewOf(VloudStreamImp source) {
        VloudStreamImp view = views.get(source.getStreamId());
        if (view == null || view.source != source) {
            view = new VloudStreamImp(source, this);
            views.put(source.getStreamId(), view);
        }
        return view;
    }

    /**
     * The user's published streams: this client's own ones, or its handles of another user's.
     */
    VloudStream[] streamsOf(String uid) {
        synchronized (ROOMS) {
            List<VloudStream> list = new ArrayList<>();
            if (room != null) {
                for (VloudStreamImp stream : room.streams.values()) {
                    if (TextUtils.equals(uid, stream.userId)) {
                        list.add(stream.client == this ? stream : viewOf(stream));
                    }
                }
            }
            return list.toArray(new VloudStream[0]);
        }
    }

    private void postUserPageLocked(int pageSize, int index) {
        Room r = room;
        List<VloudClientImp> others = new ArrayList<>();
        for (VloudClientImp member : r.members.values()) {
            if (member != this) {
                others.add(member);
            }
        }
        int from = Math.min(Math.max(index, 0) * pageSize, others.size());
        int to = Math.min(from + pageSize, others.size());
        VloudUser[] page = new VloudUser[to - from];
        for (int i = from; i < to; i++) {
            page[i - from] = userView(others.get(i).userId, others.get(i).userInfo);
        }
        UsersPageInfo info = new UsersPageInfo(page, others.size(), pageSize, index);
        post(() -> observer.onUserList(r.roomId, info));
    }

    @Override
    public void getUserList(int pageSize, int pageIndex) {
        synchronized (ROOMS) {
            if (room != null) {
                postUserPageLocked(pageSize > 0 ? pageSize : PAGE_SIZE, pageIndex);
            }
        }
    }

    @Override
    public void leaveRoom() {
        synchronized (ROOMS) {
            if (room != null) {
                leaveLocked(true);
            }
        }
    }

    /**
     * Closes the room for everyone: all members get onRoomClosed and are out of it.
     */
    @Override
    public void releaseRoom() {
        synchronized (ROOMS) {
            Room r = room;
            if (r == null) {
                return;
            }
            for (VloudStreamImp stream : r.streams.values()) {
                stream.published = false;
            }
            r.streams.clear();
            for (VloudClientImp member : r.members.values()) {
                member.post(() -> member.observer.onRoomClosed(r.roomId));
                member.room = null;
                member.views.clear();
                member.users.clear();
            }
            r.members.clear();
            ROOMS.remove(r.roomId, r);
        }
    }

    /**
     * The in-memory connection never drops, so a client still in its room reconnects at once and
     * gets the user list again; one that is out of it fails.
     */
    @Override
    public void reConnect(String token, int timeoutMs) {
        synchronized (ROOMS) {
            if (room != null) {
                post(observer::onReConnect);
                postUserPageLocked(PAGE_SIZE, 0);
            } else {
                post(observer::onReConnectFailed);
            }
        }
    }

    /**
     * Tokens are issued and checked by the business server, not here.
     */
    @Override
    public void refreshToken(String token) {
    }

    /**
     * History between the two sequence numbers, both included, as far as this user may see it.
     */
    @Override
    public void getMessageList(int fromSeq, int toSeq) {
        synchronized (ROOMS) {
            Room r = room;
            if (r == null) {
                return;
            }
            List<MessageInfo> list = new ArrayList<>();
            for (MessageInfo message : r.messages) {
                if (message.seq >= fromSeq && message.seq <= toSeq
                        && (!message.privateMsg || TextUtils.equals(message.userId, userId)
                        || receivers(message.to).contains(userId))) {
                    list.add(message);
                }
            }
            MessageListInfo info = new MessageListInfo(list.toArray(new MessageInfo[0]));
            post(() -> observer.onMessageList(r.roomId, info));
        }
    }

    private static Set<String> receivers(String to) {
        Set<String> ids = new HashSet<>();
        if (to != null) {
            for (String id : to.split(",")) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /**
     * To the listed users (comma-separated), or to all others when the list is empty. The room
     * keeps the message for getMessageList.
     */
    @Override
    public void sendMessage(String toUserIds, String msg) {
        synchronized (ROOMS) {
            Room r = room;
            if (r == null) {
                return;
            }
            boolean privateMsg = !TextUtils.isEmpty(toUserIds);
            MessageInfo message = new MessageInfo(r.roomId, userId, privateMsg ? toUserIds : "", msg, privateMsg, ++r.msgSeq);
            r.messages.add(message);
            Set<String> receivers = receivers(toUserIds);
            for (VloudClientImp member : r.members.values()) {
                if (member != this && (!privateMsg || receivers.contains(member.userId))) {
                    member.post(() -> member.observer.onMessage(r.roomId, message));
                }
            }
        }
    }

    /**
     * Stores the update's non-null fields in the user's record and sends the update to everyone.
     */
    @Override
    public void updateUser(String uid, UpdateUserInfo info) {
        synchronized (ROOMS) {
            Room r = room;
            VloudClientImp target = r == null ? null : r.members.get(uid);
            if (target == null || info == null) {
                return;
            }
            VloudUser.UserInfo record = target.userInfo;
            if (info.getNickName() != null) {
                record.nickName = info.getNickName();
            }
            if (info.getPermission() != null) {
                record.permission = new VloudUser.Permission(info.getPermission());
            }
            if (info.getInfo() != null) {
                record.info = info.getInfo();
            }
            if (info.getExtendInfo() != null) {
                record.extendInfo = info.getExtendInfo();
            }
            for (VloudClientImp member : r.members.values()) {
                VloudUser user = member.userView(uid, record);
                member.post(() -> member.observer.onUpdateUser(r.roomId, user, info));
            }
        }
    }

    @Override
    public void changeMaster(String uid) {
        synchronized (ROOMS) {
            Room r = room;
            if (r == null || !r.members.containsKey(uid)) {
                return;
            }
            r.masterId = uid;
            for (VloudClientImp member : r.members.values()) {
                member.post(() -> member.observer.onChangeMaster(r.roomId, uid));
            }
        }
    }

    /**
     * The user's streams are unpublished, the user is out of the room and may not join it again;
     * everyone, the user included, gets onEvicted.
     */
    @Override
    public void evictUser(String uid) {
        synchronized (ROOMS) {
            Room r = room;
            VloudClientImp target = r == null ? null : r.members.get(uid);
            if (target == null) {
                return;
            }
            VloudUser.UserInfo info = target.userInfo;
            target.leaveLocked(false);
            r.evicted.add(uid);
            List<VloudClientImp> receivers = new ArrayList<>(r.members.values());
            receivers.add(target);
            for (VloudClientImp member : receivers) {
                VloudUser user = member.userView(uid, info);
                member.post(() -> member.observer.onEvicted(r.roomId, user));
            }
        }
    }

    /**
     * Applies the state's non-null fields; everyone gets the whole new state.
     */
    @Override
    public void updateRoom(RoomState state) {
        synchronized (ROOMS) {
            Room r = room;
            if (r == null || state == null) {
                return;
            }
            if (state.audioOff != null) {
                r.audioOff = state.audioOff;
            }
            if (state.selfOpenAudio != null) {
                r.selfOpenAudio = state.selfOpenAudio;
            }
            if (state.lock != null) {
                r.lock = state.lock;
            }
            if (state.doorOpen != null) {
                r.doorOpen = state.doorOpen;
            }
            for (VloudClientImp member : r.members.values()) {
                RoomState current = r.state();
                member.post(() -> member.observer.onUpdateStats(r.roomId, current));
            }
        }
    }

    @Override
    public VloudUser getUser(String uid) {
        synchronized (ROOMS) {
            VloudClientImp member = room == null ? null : room.members.get(uid);
            return member == null ? null : userView(uid, member.userInfo);
        }
    }

    /**
     * Ties a local stream to this client, so that publish puts it into this client's room.
     */
    @Override
    public void addStream(VloudStream stream) {
        synchronized (ROOMS) {
            VloudStreamImp imp = (VloudStreamImp) stream;
            if (imp.isLocal()) {
                imp.client = this;
                imp.userId = userId;
                imp.roomId = room == null ? null : room.roomId;
            }
        }
    }

    @Override
    public void removeStream(VloudStream stream) {
        synchronized (ROOMS) {
            VloudStreamImp imp = (VloudStreamImp) stream;
            if (imp.isLocal()) {
                if (imp.client == this) {
                    unpublishLocked(imp);
                    imp.client = null;
                }
            } else {
                views.remove(imp.getStreamId(), imp);
            }
        }
    }

    /**
     * The stream gets Publish, StreamAdded and Connected; every other member gets a handle of it
     * through onStreamPublished.
     */
    void publishStream(VloudStreamImp stream) {
        synchronized (ROOMS) {
            Room r = room;
            if (r == null || stream.published || stream.client != this) {
                return;
            }
            VloudStreamImp taken = r.streams.get(stream.getStreamId());
            if (taken != null) {
                stream.fireFailed(FAILED_STREAM_ID_TAKEN, "stream id already published");
                return;
            }
            stream.published = true;
            stream.userId = userId;
            stream.roomId = r.roomId;
            r.streams.put(stream.getStreamId(), stream);
            stream.fireState(VloudStreamImp.StreamState.Publish);
            stream.fireState(VloudStreamImp.StreamState.StreamAdded);
            stream.fireConnection(VloudStreamImp.ConnectionState.Connected);
            for (VloudClientImp member : r.members.values()) {
                if (member != this) {
                    VloudStreamImp view = member.viewOf(stream);
                    member.post(() -> member.observer.onStreamPublished(view));
                }
            }
        }
    }

    void unpublishStream(VloudStreamImp stream) {
        synchronized (ROOMS) {
            unpublishLocked(stream);
        }
    }

    /**
     * The stream gets UnPublish, StreamRemoved and Closed; the other members lose their handles
     * (a subscribed one gets StreamRemoved and Closed) through onStreamUnpublished.
     */
    private void unpublishLocked(VloudStreamImp stream) {
        if (!stream.published) {
            return;
        }
        stream.published = false;
        stream.fireState(VloudStreamImp.StreamState.UnPublish);
        stream.fireState(VloudStreamImp.StreamState.StreamRemoved);
        stream.fireConnection(VloudStreamImp.ConnectionState.Closed);
        Room r = room;
        if (r == null) {
            return;
        }
        r.streams.remove(stream.getStreamId(), stream);
        for (VloudClientImp member : r.members.values()) {
            VloudStreamImp view = member.views.get(stream.getStreamId());
            if (member == this || view == null || view.source != stream) {
                continue;
            }
            member.views.remove(stream.getStreamId());
            if (view.subscribed) {
                view.subscribed = false;
                view.fireState(VloudStreamImp.StreamState.StreamRemoved);
                view.fireConnection(VloudStreamImp.ConnectionState.Closed);
            }
            member.post(() -> member.observer.onStreamUnpublished(view));
        }
    }

    /**
     * Every member's handle of the stream takes the new audio/video state and reports it.
     */
    void streamAVChanged(VloudStreamImp stream) {
        synchronized (ROOMS) {
            Room r = room;
            if (r == null || !stream.published) {
                return;
            }
            boolean audio = stream.isAudioEnable();
            boolean video = stream.isVideoEnable();
            for (VloudClientImp member : r.members.values()) {
                VloudStreamImp view = member.views.get(stream.getStreamId());
                if (member == this || view == null || view.source != stream) {
                    continue;
                }
                view.getConfig().setAudioEnable(audio);
                view.getConfig().setVideoEnable(video);
                view.fireAVState(audio, video);
            }
        }
    }

    /**
     * The handle gets Subscribe, StreamAdded and Connected, then its tracks: those the publisher
     * sends and the subscriber asked for.
     */
    void subscribeStream(VloudStreamImp view) {
        synchronized (ROOMS) {
            if (view.subscribed || !view.source.published || views.get(view.getStreamId()) != view) {
                return;
            }
            view.subscribed = true;
            view.fireState(VloudStreamImp.StreamState.Subscribe);
            view.fireState(VloudStreamImp.StreamState.StreamAdded);
            view.fireConnection(VloudStreamImp.ConnectionState.Connected);
            view.fireTracksAdded(view.hasAudio() && view.source.hasAudio(), view.hasVideo() && view.source.hasVideo());
        }
    }

    void unsubscribeStream(VloudStreamImp view) {
        synchronized (ROOMS) {
            if (!view.subscribed) {
                return;
            }
            view.subscribed = false;
            view.fireState(VloudStreamImp.StreamState.UnSubscribe);
            view.fireState(VloudStreamImp.StreamState.StreamRemoved);
            view.fireConnection(VloudStreamImp.ConnectionState.Closed);
        }
    }

    /**
     * Routing of the audio device; there is no audio device here.
     */
    @Override
    public void setSystemVolumeType(int type) {
        systemVolumeType = type;
    }

    /**
     * No media, so there are no statistics.
     */
    @Override
    public void statisticsStatus(boolean enable, int audioIntervalMs, int videoIntervalMs) {
    }

    /**
     * The native core polls the device for telemetry it sends to the server; kept only.
     */
    @Override
    public void AddDevice(VloudDevice device) {
        this.device = device;
    }

    /**
     * There is no hardware encoder to avoid.
     */
    @Override
    public void AddDeviceToHardencodeBlacklist(String configJson) {
    }

    @Override
    void dispose() {
        leaveRoom();
        callbackThread.shutdown();
    }
}
