package cn.dalsano.pelnotec.sdk;

import android.text.TextUtils;

import cn.dalsano.boomcore.model.output.BCRoomInfo;
import cn.dalsano.pelnotec.net.bean.BMMeetingAppInfoResult;
import cn.dalsano.pelnotec.sdk.bean.BMMessageInfo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * State of the room: ids, lock, mute-all, times, the chat and the local user's place in the room.
 * Observables emit later changes only.
 */
public class BMRoomStateVM {

    /**
     * A time row goes before a chat message when the previous one is older than this.
     */
    private static final long CHAT_TIME_GAP = 5 * 60 * 1000L;

    private volatile BMConstants.TypeRoomState roomState = BMConstants.TypeRoomState.NONE;
    private volatile String roomId;
    private volatile String password;
    private volatile String localUserId;
    private volatile String masterId;
    private volatile String creatorId;
    private volatile boolean roomLock;
    private volatile boolean audioOff;
    private volatile boolean selfOpenAudio;
    private volatile long startup;
    private volatile long duration;
    private volatile long lastTime;
    private volatile BMMeetingAppInfoResult meetingAppInfo;

    private final List<BMMessageInfo> chatMessages = new ArrayList<>();
    private long lastChatTimeRow = 0;

    private final Subject<BMConstants.TypeRoomState> roomStateSubject = PublishSubject.<BMConstants.TypeRoomState>create().toSerialized();
    private final Subject<Boolean> roomLockSubject = PublishSubject.<Boolean>create().toSerialized();
    private final Subject<Boolean> audioOffSubject = PublishSubject.<Boolean>create().toSerialized();
    private final Subject<List<BMMessageInfo>> chatMessageSubject = PublishSubject.<List<BMMessageInfo>>create().toSerialized();
    private final Subject<BMMessageInfo> chatItemSubject = PublishSubject.<BMMessageInfo>create().toSerialized();

    void init(String roomId, String password) {
        this.roomId = roomId;
        this.password = password;
    }

    public BMConstants.TypeRoomState getRoomState() {
        return roomState;
    }

    public Observable<BMConstants.TypeRoomState> getRoomSTateObservable() {
        return roomStateSubject;
    }

    void setRoomState(BMConstants.TypeRoomState state) {
        if (roomState == state) {
            return;
        }
        roomState = state;
        roomStateSubject.onNext(state);
    }

    /**
     * Takes the room's ids, switches and times; lock and mute-all observers hear of changes.
     */
    void updateRoomInfo(BCRoomInfo info) {
        if (!TextUtils.isEmpty(info.getRoomId())) {
            roomId = info.getRoomId();
        }
        if (!TextUtils.isEmpty(info.getLocalUserId())) {
            localUserId = info.getLocalUserId();
        }
        masterId = info.getMasterId();
        creatorId = info.getCreatorId();
        selfOpenAudio = info.isSelfOpenAudio();
        startup = info.getStartup();
        duration = info.getDuration();
        lastTime = info.getLastTime();
        if (roomLock != info.isLock()) {
            roomLock = info.isLock();
            roomLockSubject.onNext(roomLock);
        }
        if (audioOff != info.isAudioOff()) {
            audioOff = info.isAudioOff();
            audioOffSubject.onNext(audioOff);
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public String getPassword() {
        return password;
    }

    public String getMasterId() {
        return masterId;
    }

    /**
     * True when the local user created the room.
     */
    public boolean isCreate() {
        return localUserId != null && TextUtils.equals(localUserId, creatorId);
    }

    public boolean getRoomLockEnable() {
        return roomLock;
    }

    public Observable<Boolean> getRoomLockObservableOf() {
        return roomLockSubject;
    }

    /**
     * True while the host has muted everyone.
     */
    public boolean getAudioOffEnable() {
        return audioOff;
    }

    public Observable<Boolean> getAudioOffOBservableOf() {
        return audioOffSubject;
    }

    /**
     * While everyone is muted: whether they may unmute themselves.
     */
    public boolean isSelfOpenAudio() {
        return selfOpenAudio;
    }

    /**
     * Start of the meeting in epoch seconds, as the server reports it.
     */
    public long getStartup() {
        return startup;
    }

    /**
     * Seconds the meeting had run when the local user entered.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Seconds the meeting may still run when the local user entered; -1 without a limit.
     */
    public long getLastTime() {
        return lastTime;
    }

    public BMMeetingAppInfoResult getMeetingAppInfo() {
        return meetingAppInfo;
    }

    public void setMeetingAppInfo(BMMeetingAppInfoResult meetingAppInfo) {
        this.meetingAppInfo = meetingAppInfo;
    }

    public synchronized List<BMMessageInfo> getChatMessageList() {
        return new ArrayList<>(chatMessages);
    }

    /**
     * Emits a copy of the whole chat after each new row.
     */
    public Observable<List<BMMessageInfo>> getChatMessageObservable() {
        return chatMessageSubject;
    }

    /**
     * Emits each new chat message (not the notice rows).
     */
    public Observable<BMMessageInfo> getChatItemMessageObservable() {
        return chatItemSubject;
    }

    /**
     * Adds a message, after a time row when the chat was quiet for five minutes.
     */
    void addChatMessage(BMMessageInfo info) {
        List<BMMessageInfo> copy;
        synchronized (this) {
            if (info.getTime() - lastChatTimeRow >= CHAT_TIME_GAP) {
                lastChatTimeRow = info.getTime();
                chatMessages.add(new BMMessageInfo(BMMessageInfo.TYPE_TIME, null, null, null, info.getTime()));
            }
            chatMessages.add(info);
            copy = new ArrayList<>(chatMessages);
        }
        chatMessageSubject.onNext(copy);
        chatItemSubject.onNext(info);
    }

    /**
     * Adds a notice row (a user joined or left).
     */
    void addChatNotice(BMMessageInfo info) {
        List<BMMessageInfo> copy;
        synchronized (this) {
            chatMessages.add(info);
            copy = new ArrayList<>(chatMessages);
        }
        chatMessageSubject.onNext(copy);
    }
}
