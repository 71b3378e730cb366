/*
 * Holds one participant's display data. It is seeded from the engine's BCUser and then changed
 * through setters as room events arrive. Scalar fields are volatile. Microphone and camera flags
 * live in concurrent maps, and each stream key gets its own subject, created on first use.
 * BMStreamModel reads these maps by its stream id. Each setter stores the value before it emits,
 * so a subscriber that reads the getter inside onNext sees the new value.
 */
package cn.dalsano.pelnotec.sdk.bean;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.boomcore.model.BCUser;
import cn.dalsano.pelnotec.sdk.BMConstants;

import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * A participant as the meeting UI shows it. Microphone and camera state is kept per stream key: the
 * user id for the camera stream, the user id plus "_screen" for the screen stream. Each getter has
 * an observable that emits every later set (not the current value).
 */
public class BMUser {

    /**
     * Fixed at construction; it also serves as the camera stream's key.
     */
    private final String userId;
    private final boolean isLocal;
    private volatile String nickName;
    private volatile String avatar;
    private volatile String pos;
    private volatile BCConstant.BCUserPermission permission;
    private volatile boolean screenEnable;
    /**
     * Stays NONE until setAVEnable is called.
     */
    private volatile BMConstants.UIAVEnable avEnable = BMConstants.UIAVEnable.NONE;

    /**
     * A missing key means the flag was never set, and the getters treat that as false.
     */
    private final ConcurrentHashMap<String, Boolean> audioEnables = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Boolean> videoEnables = new ConcurrentHashMap<>();
    /**
     * Subjects are created on first get or set for a key and never removed, so all subscribers to
     * one stream key share one subject for the user's lifetime.
     */
    private final ConcurrentHashMap<String, Subject<Boolean>> audioEnableSubjects = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Subject<Boolean>> videoEnableSubjects = new ConcurrentHashMap<>();

    private final Subject<String> nickNameSubject = PublishSubject.<String>create().toSerialized();
    private final Subject<BCConstant.BCUserPermission> permissionSubject = PublishSubject.<BCConstant.BCUserPermission>create().toSerialized();
    private final Subject<Boolean> screenEnableSubject = PublishSubject.<Boolean>create().toSerialized();
    private final Subject<BMConstants.UIAVEnable> avEnableSubject = PublishSubject.<BMConstants.UIAVEnable>create().toSerialized();
    private final Subject<Integer> audioLevelSubject = PublishSubject.<Integer>create().toSerialized();

    /**
     * Fields are read from bcUser once; later reassignment inside bcUser is not reflected. Screen
     * sharing starts false, avEnable starts NONE, and no stream has flags yet.
     */
    public BMUser(BCUser bcUser, boolean isLocal) {
        this.userId = bcUser.getUserID();
        this.isLocal = isLocal;
        this.nickName = bcUser.getUserName();
        this.avatar = bcUser.getAvatar();
        this.pos = bcUser.getPos();
        this.permission = bcUser.getPermission();
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public String getNickName() {
        return nickName;
    }

    public Observable<String> getNickNameObservable() {
        return nickNameSubject;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        nickNameSubject.onNext(nickName);
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Avatar has no subject, so screens see a new avatar only when they read the getter again.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Where the client runs, from its join info; "app_toupingma" is a screen projection device.
     */
    public String getPos() {
        return pos;
    }

    public BCConstant.BCUserPermission getPermission() {
        return permission;
    }

    public Observable<BCConstant.BCUserPermission> getPermissionObservable() {
        return permissionSubject;
    }

    /**
     * Emits on every call, even when the permission is unchanged.
     */
    public void setPermission(BCConstant.BCUserPermission permission) {
        this.permission = permission;
        permissionSubject.onNext(permission);
    }

    /**
     * Guards the unboxing: an absent key gives null, which would throw if unboxed directly.
     */
    public boolean getAudioEnable(String streamId) {
        Boolean enable = audioEnables.get(streamId);
        return enable != null && enable;
    }

    public Observable<Boolean> getAudioEnableObservable(String streamId) {
        return subjectOf(audioEnableSubjects, streamId);
    }

    /**
     * The map is written before the emit, so a subscriber calling getAudioEnable from onNext reads
     * the new value.
     */
    public void setAudioEnable(String streamId, boolean enable) {
        audioEnables.put(streamId, enable);
        subjectOf(audioEnableSubjects, streamId).onNext(enable);
    }

    public boolean getVideoEnable(String streamId) {
        Boolean enable = videoEnables.get(streamId);
        return enable != null && enable;
    }

    public Observable<Boolean> getVideoEnableObservable(String streamId) {
        return subjectOf(videoEnableSubjects, streamId);
    }

    /**
     * Same order as setAudioEnable: store first, then emit on the per-stream subject.
     */
    public void setVideoEnable(String streamId, boolean enable) {
        videoEnables.put(streamId, enable);
        subjectOf(videoEnableSubjects, streamId).onNext(enable);
    }

    /**
     * True while the user shares a screen.
     */
    public boolean getScreenEnable() {
        return screenEnable;
    }

    public Observable<Boolean> getScreenEnableObservable() {
        return screenEnableSubject;
    }

    /**
     * Emits on every call, including repeats of the same value.
     */
    public void setScreenEnable(boolean screenEnable) {
        this.screenEnable = screenEnable;
        screenEnableSubject.onNext(screenEnable);
    }

    public BMConstants.UIAVEnable getAVEnable() {
        return avEnable;
    }

    public Observable<BMConstants.UIAVEnable> getAVEnableObservable() {
        return avEnableSubject;
    }

    public void setAVEnable(BMConstants.UIAVEnable avEnable) {
        this.avEnable = avEnable;
        avEnableSubject.onNext(avEnable);
    }

    /**
     * Level of the camera stream's microphone.
     */
    public Observable<Integer> getAudioLevelObservable() {
        return audioLevelSubject;
    }

    /**
     * Not stored; the level reaches only current subscribers.
     */
    public void setAudioLevel(int level) {
        audioLevelSubject.onNext(level);
    }

    /**
     * Creates a key's subject on first use. get is followed by putIfAbsent, so two threads that
     * both miss on "u1" each build a subject but only one is stored. putIfAbsent returns the
     * stored subject to the losing thread, and its own subject is discarded. Both callers
     * therefore get the same subject.
     */
    private static Subject<Boolean> subjectOf(ConcurrentHashMap<String, Subject<Boolean>> subjects, String streamId) {
        Subject<Boolean> subject = subjects.get(streamId);
        if (subject == null) {
            Subject<Boolean> created = PublishSubject.<Boolean>create().toSerialized();
            subject = subjects.putIfAbsent(streamId, created);
            if (subject == null) {
                subject = created;
            }
        }
        return subject;
    }
}
