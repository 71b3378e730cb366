/*
 * Lets a video tile read its owner's data through a shared BMUser while keeping state of its own.
 * Name, role, avatar and the microphone and camera flags are read live from the user; the flags
 * are looked up by this model's stream id. Mirror, report and stream state are kept in volatile
 * fields, and each has a serialized PublishSubject. Each setter writes the field and then emits. A
 * screen that needs the current value reads the getter before it subscribes.
 */
package cn.dalsano.pelnotec.sdk.bean;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.sdk.BMConstants;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * One tile of the video wall: a user's camera (stream id = user id) or a shared screen (user id
 * plus "_screen"). Name, role, avatar and microphone/camera state come from the owner; mirror,
 * network report, audio level and stream state belong to the tile. Observables emit later
 * changes only.
 */
public class BMStreamModel {

    /**
     * Read on every delegated call, so a later change made through the user's setters shows up
     * here without copying it.
     */
    private final BMUser user;
    /**
     * Key into the user's per-stream maps: a camera tile "u1" and a screen tile "u1_screen" of the
     * same user read separate flags.
     */
    private final String streamId;
    private final BMConstants.TypeStreamModel typeStreamModel;
    /**
     * Volatile so a value written on one thread is seen by UI reads on another.
     */
    private volatile boolean videoMir;
    private volatile String streamReport = "";
    /**
     * Starts CLOSE until setStreamState is first called.
     */
    private volatile BCConstant.BCStreamState streamState = BCConstant.BCStreamState.CLOSE;

    /**
     * toSerialized keeps onNext calls from several threads from reaching subscribers at the same
     * time.
     */
    private final Subject<Boolean> videoMirSubject = PublishSubject.<Boolean>create().toSerialized();
    private final Subject<String> streamReportSubject = PublishSubject.<String>create().toSerialized();
    private final Subject<Integer> audioLevelSubject = PublishSubject.<Integer>create().toSerialized();
    private final Subject<BCConstant.BCStreamState> streamStateSubject = PublishSubject.<BCConstant.BCStreamState>create().toSerialized();

    /**
     * Nothing is checked here; a null user makes every delegated getter throw
     * NullPointerException.
     */
    public BMStreamModel(BMUser user, String streamId, BMConstants.TypeStreamModel typeStreamModel) {
        this.user = user;
        this.streamId = streamId;
        this.typeStreamModel = typeStreamModel;
    }

    public BMUser getBMUser() {
        return user;
    }

    public String getStreamId() {
        return streamId;
    }

    /**
     * The owner's id, which differs from getStreamId for a screen tile.
     */
    public String getUserID() {
        return user.getUserId();
    }

    public BMConstants.TypeStreamModel getTypeStreamModel() {
        return typeStreamModel;
    }

    public String getNickName() {
        return user.getNickName();
    }

    public Observable<String> getNickNameObservable() {
        return user.getNickNameObservable();
    }

    public BCConstant.BCUserPermission getPermission() {
        return user.getPermission();
    }

    public Observable<BCConstant.BCUserPermission> getPermissionObservable() {
        return user.getPermissionObservable();
    }

    public String getAvatar() {
        return user.getAvatar();
    }

    /**
     * A stream key the user has never set reads false.
     */
    public boolean getAudioEnable() {
        return user.getAudioEnable(streamId);
    }

    /**
     * The user creates this per-stream subject on first request and keeps it, so repeated calls
     * return the same observable.
     */
    public Observable<Boolean> getAudioEnableObservable() {
        return user.getAudioEnableObservable(streamId);
    }

    public boolean getVideoEnable() {
        return user.getVideoEnable(streamId);
    }

    public Observable<Boolean> getVideoEnableObservable() {
        return user.getVideoEnableObservable(streamId);
    }

    public boolean getVideoMir() {
        return videoMir;
    }

    public Observable<Boolean> getVideoMirObservable() {
        return videoMirSubject;
    }

    /**
     * Emits only on an actual change; setting false on a new model emits nothing, because the
     * field starts false.
     */
    public void setVideoMir(boolean videoMir) {
        if (this.videoMir == videoMir) {
            return;
        }
        this.videoMir = videoMir;
        videoMirSubject.onNext(videoMir);
    }

    /**
     * Network quality text of the stream; empty while the engine reports none.
     */
    public String getStreamReport() {
        return streamReport;
    }

    public Observable<String> getStreamReportObservable() {
        return streamReportSubject;
    }

    public Observable<Integer> getAudioLevelObservable() {
        return audioLevelSubject;
    }

    /**
     * The level is not stored and has no getter; subscribers see only levels set after they
     * subscribed.
     */
    public void setAudioLevel(int level) {
        audioLevelSubject.onNext(level);
    }

    public BCConstant.BCStreamState getStreamState() {
        return streamState;
    }

    public Observable<BCConstant.BCStreamState> getStreamStateObservable() {
        return streamStateSubject;
    }

    /**
     * Unlike setVideoMir, this emits even when the state is unchanged.
     */
    public void setStreamState(BCConstant.BCStreamState streamState) {
        this.streamState = streamState;
        streamStateSubject.onNext(streamState);
    }
}
