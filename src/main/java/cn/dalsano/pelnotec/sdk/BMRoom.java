/*
 * A meeting runs in a fixed order. The constructor makes the room the current one, init stores the
 * config and creates the engine with mEventHandler, joinRoom enters, leaveRoom leaves, and unInit
 * releases the engine and the singleton slot. Engine callbacks arrive on the engine's thread,
 * update BMUser flags and the participant and stream view models, and end in notifyChanged, which
 * makes both view models emit their sorted lists again. Local microphone and camera actions either
 * mute the already published camera stream or publish it for the first time through publishCamera.
 * mCameraPublished records which case applies and is cleared whenever that stream is gone.
 */
package cn.dalsano.pelnotec.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.boomcore.BCEventHandler;
import cn.dalsano.boomcore.adapter.BCBoomStream;
import cn.dalsano.boomcore.adapter.BCUpdateUserInfo;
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
import cn.dalsano.boomcore.utils.TransErrorCode;
import cn.dalsano.pelnotec.EnhanceSDK;
import cn.dalsano.pelnotec.net.RequestParams;
import cn.dalsano.pelnotec.sdk.bean.BMExtendInfo;
import cn.dalsano.pelnotec.sdk.bean.BMMessageInfo;
import cn.dalsano.pelnotec.sdk.bean.BMRoomInterface;
import cn.dalsano.pelnotec.sdk.bean.BMStreamModel;
import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.pelnotec.ui.base.IViewUpdateListener;
import cn.dalsano.pelnotec.util.GsonUtils;
import cn.dalsano.pelnotec.util.log.LogCat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * One meeting: joins the room through BoomCoreAPI, turns the engine's events into the state of
 * the three view models (room, participants, video wall) and carries out the local user's and the
 * host's actions. Events for the screen go to the IViewUpdateListener on the main thread.
 * <p>
 * Room messages are JSON objects with an "action": "send-talk" is a chat message (the only kind
 * the engine replays from the room's history); "audio-enable" / "video-enable" are a host's
 * request to one participant ("userId") to open or close the microphone / camera.
 */
public class BMRoom implements BMRoomInterface, IBMMeetingSettingListener {

    private static final String TAG = "BM-BMRoom";

    /**
     * Screen stream ids are the user id plus this suffix, e.g. user "u1" shares as "u1_screen".
     * Remote streams ending in it are handled as screens, and BMParticipantVM reads it for
     * projection devices.
     */
    static final String SCREEN_SUFFIX = "_screen";
    /**
     * Join position of a screen projection device.
     */
    private static final String POS_TOUPING = "app_toupingma";

    private static final String ACTION_CHAT = "send-talk";
    private static final String ACTION_AUDIO = "audio-enable";
    private static final String ACTION_VIDEO = "video-enable";

    /**
     * Volatile so that the unlocked first read in getInstance sees a fully built room.
     */
    private static volatile BMRoom sInstance;

    /**
     * Null for the empty room that getInstance creates, so every post to it checks for null first.
     */
    private final IViewUpdateListener mListener;
    /**
     * Screen callbacks are posted here from the engine's thread; unInit drops whatever is still
     * queued.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final BMRoomStateVM mBMRoomStateVM = new BMRoomStateVM();
    private final BMParticipantVM mBMParticipantVM = new BMParticipantVM();
    private final BMStreamModelVM mBMStreamModelVM;
    /**
     * Null until init. Readers copy it into a local once, so the null check and the use see the
     * same object.
     */
    private volatile BMMeetingConfig mBMMeetingConfig;
    private Context mContext;
    /**
     * Kept after joinRoom because a failed connection with reason 4002 joins again with this same
     * object.
     */
    private BCJoinConfig mBCJoinConfig;
    /**
     * Show "user joined / left" notices.
     */
    private volatile boolean mNoticeEnable = true;
    /**
     * The local user ended the meeting; its closing is then no surprise.
     */
    private volatile boolean mReleasing = false;
    /**
     * True once publish has returned a stream for the camera. While true, microphone and camera
     * changes only mute that stream; while false, opening either one publishes it. leaveRoom, the
     * reconnect and the local unpublish of the camera stream clear it.
     */
    private volatile boolean mCameraPublished = false;
    /**
     * Own chat texts sent and not yet seen coming back from the room.
     */
    private final List<String> mPendingChat = new ArrayList<>();
    /**
     * Sequence number of the newest room message handled; the history sent again after a rejoin
     * is skipped.
     */
    private int mLastMessageSeq = 0;

    /**
     * The newest room becomes the one getInstance returns.
     */
    public BMRoom(IViewUpdateListener listener) {
        mListener = listener;
        mBMStreamModelVM = new BMStreamModelVM(this);
        // An earlier room is replaced here. Its later unInit leaves this room in place, because
        // unInit only clears a slot it still holds.
        sInstance = this;
    }

    /**
     * The meeting in progress, or an empty room (no config) when there is none.
     */
    public static BMRoom getInstance() {
        // Read once without a lock. The lock and the second check only run when no room exists, so
        // two threads cannot both create one.
        BMRoom room = sInstance;
        if (room == null) {
            synchronized (BMRoom.class) {
                if (sInstance == null) {
                    // The empty room has no listener and no config, so its screen messages go
                    // nowhere and joinRoom returns at once.
                    sInstance = new BMRoom(null);
                }
                room = sInstance;
            }
        }
        return room;
    }

    /**
     * Starting values of the meeting settings (see BMConstants.TypeMeetingSetting).
     */
    public void setDefaultMeetingSetting(boolean notice, boolean videoMirror, boolean horizontalSubVideo) {
        // These are starting values only; onMeetingSetting changes the same three during the
        // meeting.
        mNoticeEnable = notice;
        mBMStreamModelVM.setVideoMir(videoMirror);
        mBMStreamModelVM.setHorizontalSubVideo(horizontalSubVideo);
    }

    /**
     * Creates the engine for the meeting; later setMeetingSetting calls apply to this room.
     */
    public void init(BCConfig bcConfig, BMMeetingConfig config) {
        // Config and context are stored first, since joinRoom, publishCamera and getVersionName
        // read them.
        mBMMeetingConfig = config;
        mContext = bcConfig.getContext();
        mBMRoomStateVM.init(config.getRoomId(), config.getPassword());
        // Every engine event from here on reaches mEventHandler.
        BoomCoreAPI.getInstance().create(bcConfig, mEventHandler);
        // unInit removes this registration only if no newer room has replaced it.
        BoomCoreAPI.getInstance().setIBMMeetingSettingListener(this);
    }

    /**
     * Enters the room of the config given to init; the engine answers with onJoinedRoom or an
     * error.
     */
    public void joinRoom() {
        BMMeetingConfig config = mBMMeetingConfig;
        if (config == null) {
            // Without init there is nothing to join, and the call does nothing.
            return;
        }
        BMExtendInfo extendInfo = new BMExtendInfo();
        extendInfo.setDevice(Build.MODEL);
        extendInfo.setNickname(config.getNickName());
        extendInfo.setVersion(getVersionName());
        extendInfo.setCustom_token(config.getCustomToken());
        // qdtls is true when the enhance SDK has been initialised.
        extendInfo.setQdtls(EnhanceSDK.getInstance().isInitEnhance());
        extendInfo.setData_channel(false);
        extendInfo.setPlatform("android");
        BMExtendInfo.UserInfo userInfo = new BMExtendInfo.UserInfo();
        userInfo.setCver("2.2.1");
        userInfo.setNickname(config.getNickName());
        userInfo.setPos("app");
        userInfo.setAvatar(config.getAvatar());
        extendInfo.setUserinfo(userInfo);

        BCUser user = new BCUser(config.getUserId(), config.getNickName());
        // The extend info goes to the engine as a JSON string; the custom token travels both
        // inside it and as its own argument.
        mBCJoinConfig = new BCJoinConfig(config.getMediaToken(), config.getRoomId(), config.getPassword(), user,
                GsonUtils.getInstance().toJson(extendInfo), config.getCustomToken(), config.getProxiesInfo());
        // Only the join flow (BMJoinMeeting) sets what the number is bound to; a config without it
        // comes from BMCreateMeeting, whose user creates the room.
        mBCJoinConfig.setCreate(config.getBinded() == null);
        // JOINING is set before the engine call, so a JOINED set by onJoined during or right after
        // the call is not overwritten.
        mBMRoomStateVM.setRoomState(BMConstants.TypeRoomState.JOINING);
        BoomCoreAPI.getInstance().joinRoom(mBCJoinConfig);
    }

    public void leaveRoom() {
        // LEAVE is set first, then the flag is cleared. After a new join, opening the microphone
        // or camera then publishes again instead of muting a stream that is gone.
        mBMRoomStateVM.setRoomState(BMConstants.TypeRoomState.LEAVE);
        mCameraPublished = false;
        BoomCoreAPI.getInstance().leaveRoom();
    }

    /**
     * Releases the engine; the room stops being the one getInstance returns.
     */
    public void unInit() {
        BoomCoreAPI.getInstance().destory();
        // A newer room may have registered itself meanwhile; its registration is kept.
        if (BoomCoreAPI.getInstance().getIBMMeetingSettingListener() == this) {
            BoomCoreAPI.getInstance().setIBMMeetingSettingListener(null);
        }
        // Pending posts are dropped so that the listener gets no callbacks after the room is
        // released.
        mMainHandler.removeCallbacksAndMessages(null);
        synchronized (BMRoom.class) {
            // Only the room still in the slot clears it; a newer room stays current.
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    @Override
    public BMRoomStateVM getBMRoomStateVM() {
        return mBMRoomStateVM;
    }

    @Override
    public BMParticipantVM getBMParticipantVM() {
        return mBMParticipantVM;
    }

    @Override
    public BMStreamModelVM getBMStreamModelVM() {
        return mBMStreamModelVM;
    }

    @Override
    public BMMeetingConfig getBMMeetingConfig() {
        return mBMMeetingConfig;
    }

    @Override
    public String getHostUrl() {
        BMMeetingConfig config = mBMMeetingConfig;
        return config == null ? null : config.getHostUrl();
    }

    @Override
    public RequestParams getHeader() {
        RequestParams header = new RequestParams();
        BMMeetingConfig config = mBMMeetingConfig;
        if (config != null) {
            // The custom token is sent as a bearer token; with no config the header stays empty.
            header.put("Authorization", "Bearer " + config.getCustomToken());
        }
        return header;
    }

    @Override
    public String getShareUrl() {
        BMMeetingConfig config = mBMMeetingConfig;
        return config == null ? null : config.getShareUrl();
    }

    @Override
    public boolean isWxShareEnable() {
        BMMeetingConfig config = mBMMeetingConfig;
        return config != null && config.isWxShareEnable();
    }

    /**
     * First publish of the camera stream after the permissions were granted. The microphone stays
     * closed while everyone is muted and may not unmute themselves.
     */
    public void initPublish(boolean audioEnable, boolean videoEnable) {
        BMUser local = mBMParticipantVM.getLocalBMUser();
        if (local == null) {
            // Nothing can be published before onJoined has set the local user.
            return;
        }
        // E.g. mute-all is on, self-unmute is off and the user is not host: a request for audio on
        // becomes audio off, and video is unchanged.
        if (audioEnable && mayNotUnmute(local)) {
            audioEnable = false;
        }
        String streamId = local.getUserId();
        if (mCameraPublished) {
            // Mute flags are the inverse of the enable flags, so enabling audio unmutes it.
            BoomCoreAPI.getInstance().muteStreamAudio(streamId, !audioEnable);
            BoomCoreAPI.getInstance().muteStreamVideo(streamId, !videoEnable);
        } else if (!audioEnable && !videoEnable) {
            // With both off and no stream yet, nothing is published, the local flags are left
            // alone and no list is emitted.
            return;
        } else if (!publishCamera(local, audioEnable, videoEnable)) {
            return;
        }
        // The local flags are keyed by the camera stream id, which is the user id.
        local.setAudioEnable(streamId, audioEnable);
        local.setVideoEnable(streamId, videoEnable);
        notifyChanged();
    }

    @Override
    public boolean setAudioEnable(boolean open, boolean fromMaster, boolean showTips) {
        BMUser local = mBMParticipantVM.getLocalBMUser();
        if (local == null) {
            return false;
        }
        // fromMaster skips the mute-all check, so a close forced by the host or by mute-all always
        // passes; closing never reaches the check anyway.
        if (open && !fromMaster && mayNotUnmute(local)) {
            showMessage(BMConstants.MessageCode.MC_ERROR_MASTER_OPEN_ALL_MIC);
            return false;
        }
        String streamId = local.getUserId();
        if (mCameraPublished) {
            BoomCoreAPI.getInstance().muteStreamAudio(streamId, !open);
        } else if (open && !publishCamera(local, true, local.getVideoEnable(streamId))) {
            return false;
        }
        local.setAudioEnable(streamId, open);
        notifyChanged();
        if (showTips) {
            // The tip shows who changed the microphone: the host's codes when fromMaster is true,
            // the local ones otherwise.
            if (fromMaster) {
                showMessage(open ? BMConstants.MessageCode.MC_ROOM_DETECTION_MIC_MASTER_OPEN
                        : BMConstants.MessageCode.MC_ROOM_DETECTION_MIC_MASTER_CLOSE);
            } else {
                showMessage(open ? BMConstants.MessageCode.MC_ROOM_DETECTION_MIC_LOCAL_OPEN
                        : BMConstants.MessageCode.MC_ROOM_DETECTION_MIC_LOCAL_CLOSE);
            }
        }
        // True means the microphone state was applied. False means it was refused or the publish
        // failed, and nothing changed.
        return true;
    }

    /**
     * The camera cannot be opened while the local user shares the screen.
     */
    @Override
    public void setVideoEnable(boolean open, boolean showTips) {
        BMUser local = mBMParticipantVM.getLocalBMUser();
        if (local == null) {
            return;
        }
        String streamId = local.getUserId();
        // The recorded camera flag is forced back to false, so a switch that was just turned on
        // shows off again.
        if (open && local.getScreenEnable()) {
            showMessage(BMConstants.MessageCode.MC_ERROR_NO_PUBLISH_CAMERA);
            local.setVideoEnable(streamId, false);
            return;
        }
        if (mCameraPublished) {
            BoomCoreAPI.getInstance().muteStreamVideo(streamId, !open);
        } else if (open && !publishCamera(local, local.getAudioEnable(streamId), true)) {
            local.setVideoEnable(streamId, false);
            return;
        }
        local.setVideoEnable(streamId, open);
        notifyChanged();
        if (showTips) {
            showMessage(open ? BMConstants.MessageCode.MC_ROOM_DETECTION_VIDEO_OPEN
                    : BMConstants.MessageCode.MC_ROOM_DETECTION_VIDEO_CLOSE);
        }
    }

    /**
     * The local user's own microphone directly; another user's only for the host or a co-host,
     * as a request that user answers.
     */
    public void setRemoteAudioEnable(String userId, boolean enable) {
        BMUser local = mBMParticipantVM.getLocalBMUser();
        if (local == null) {
            return;
        }
        if (TextUtils.equals(userId, local.getUserId())) {
            // The user's own microphone goes through the normal local path, so the mute-all rule
            // and the tips apply.
            setAudioEnable(enable, false, true);
        } else if (isHostOrManager(local)) {
            // Other users get a room message that the target handles in onRoomMessage. When the
            // caller is below co-host, the call does nothing.
            sendRequest(userId, ACTION_AUDIO, enable);
        }
    }

    public void setRemoteVideoEnable(String userId, boolean enable) {
        BMUser local = mBMParticipantVM.getLocalBMUser();
        if (local == null) {
            return;
        }
        if (TextUtils.equals(userId, local.getUserId())) {
            setVideoEnable(enable, true);
        } else if (isHostOrManager(local)) {
            sendRequest(userId, ACTION_VIDEO, enable);
        }
    }

    /**
     * Shows the user's camera as the main tile and turns to the first page.
     */
    public void updateMain(String userId) {
        // Only ids with a tile can become the main tile; an unknown id is ignored.
        if (mBMStreamModelVM.getModel(userId) == null) {
            return;
        }
        mBMStreamModelVM.setMainStreamId(userId);
        mBMStreamModelVM.updateSort();
        setVideoPage(0);
    }

    /**
     * A new name, or a new role (MASTER hands over the host role), for a user.
     */
    public void updateUser(BCUpdateUserInfo updateUserInfo) {
        BoomCoreAPI.getInstance().updateUserInfo(updateUserInfo);
    }

    public void evictedUser(String userId) {
        BoomCoreAPI.getInstance().evictUser(userId);
    }

    @Override
    public void switchCamera() {
        BoomCoreAPI.getInstance().switchCamera();
    }

    /**
     * Only one user shares a screen at a time.
     */
    @Override
    public void switchScreenShare(boolean enable, Intent data, int orientation) {
        BMUser local = mBMParticipantVM.getLocalBMUser();
        if (local == null) {
            return;
        }
        // The screen stream has its own id, the user id plus the suffix, beside the camera stream.
        String streamId = local.getUserId() + SCREEN_SUFFIX;
        if (enable) {
            // When hasOtherScreen reports a screen for the local id, sharing is refused with a
            // message and the screen flag is cleared.
            if (mBMStreamModelVM.hasOtherScreen(local.getUserId())) {
                showMessage(BMConstants.MessageCode.MC_ROOM_DETECTION_SCREENSHARE_OPEN_NA);
                local.setVideoEnable(streamId, false);
                return;
            }
            // The screen goes out as one layer: 1280x720 in landscape, 720x1280 otherwise, at 15
            // fps and 2000 kbps, with audio off.
            boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
            BCPublishConfig config = new BCPublishConfig();
            config.setAudioEnable(false);
            config.setVideoEnable(true);
            config.setAudio(new BCSendAudioConfig(false));
            BCSendVideoConfig videoConfig = new BCSendVideoConfig(true);
            videoConfig.setFps(15);
            ArrayList<BCSendVideoConfig.VideoInfo> videoInfos = new ArrayList<>();
            videoInfos.add(landscape ? new BCSendVideoConfig.VideoInfo(1280, 720, 2000)
                    : new BCSendVideoConfig.VideoInfo(720, 1280, 2000));
            videoConfig.setVideoInfos(videoInfos);
            config.setVideo(videoConfig);
            // With no Intent passed in, or when the engine returns no stream, the screen stays off
            // and nothing is emitted.
            if (data == null || BoomCoreAPI.getInstance().publishScreen(streamId, config, data) == null) {
                local.setVideoEnable(streamId, false);
                return;
            }
            // The flags are set at once; onLocalStream sets them again when the engine reports the
            // publish.
            local.setVideoEnable(streamId, true);
            local.setScreenEnable(true);
        } else {
            // Stopping clears both flags at once, without waiting for onLocalStream.
            BoomCoreAPI.getInstance().unPublish(streamId);
            local.setVideoEnable(streamId, false);
            local.setScreenEnable(false);
        }
        notifyChanged();
    }

    @Override
    public void setLockEnable(boolean lock) {
        BoomCoreAPI.getInstance().setLockEnable(lock);
    }

    @Override
    public void setSpeakerEnable(boolean enable) {
        if (mContext == null) {
            // Before init there is no context, and the call does nothing.
            return;
        }
        new AudioModeManger(mContext).setSpeakerPhoneOn(enable);
    }

    @Override
    public void setAudioOff(boolean muteAll, boolean selfOpenAudio) {
        BoomCoreAPI.getInstance().setAudioOff(muteAll, selfOpenAudio);
    }

    /**
     * Ends the meeting for everyone; when the room reports it closed, this screen just leaves.
     */
    public void releaseRoom() {
        // Set before the call so the onRoomClosed it leads to leaves quietly; an
        // ERROR_RELEASE_ROOM error clears it again.
        mReleasing = true;
        BoomCoreAPI.getInstance().releaseRoom();
    }

    @Override
    public void callReleaseRoom() {
        releaseRoom();
    }

    @Override
    public void sendChatMessage(String message) {
        BMUser local = mBMParticipantVM.getLocalBMUser();
        if (local == null || TextUtils.isEmpty(message)) {
            // Empty texts, and calls made before the join, send nothing.
            return;
        }
        long time = System.currentTimeMillis();
        JsonObject json = new JsonObject();
        json.addProperty("action", ACTION_CHAT);
        json.addProperty("nickName", local.getNickName());
        json.addProperty("avatar", local.getAvatar());
        json.addProperty("message", message);
        json.addProperty("time", time);
        synchronized (mPendingChat) {
            // The text is listed before sending, so an echo handled on the engine's thread cannot
            // arrive first and be shown twice.
            mPendingChat.add(message);
        }
        // The message is shown at once as a local one; its echo from the room is then dropped by
        // onRoomMessage.
        mBMRoomStateVM.addChatMessage(new BMMessageInfo(BMMessageInfo.TYPE_LOCAL, local.getNickName(), local.getAvatar(), message, time));
        BoomCoreAPI.getInstance().sendMessage("", json.toString());
    }

    @Override
    public void onMeetingSetting(BMConstants.TypeMeetingSetting typeMeetingSetting, boolean isOpen) {
        switch (typeMeetingSetting) {
            case TYPE_NOTICE:
                mNoticeEnable = isOpen;
                break;
            case TYPE_VIDEO_MIR:
                mBMStreamModelVM.setVideoMir(isOpen);
                break;
            case TYPE_AUDIO_OUTPUT_MODE:
                // True selects the VOIP volume and false the media volume.
                BoomCoreAPI.getInstance().setSystemVolumeType(isOpen ? BCConstant.BRTCSystemVolumeType.BRTC_SYSTEM_VOLUME_TYPE_VOIP
                        : BCConstant.BRTCSystemVolumeType.BRTC_SYSTEM_VOLUME_TYPE_MEDIA);
                break;
            case TYPE_HORIZONTAL_SUB_VIDEO:
                mBMStreamModelVM.setHorizontalSubVideo(isOpen);
                break;
            default:
                break;
        }
    }

    void setVideoPage(int page) {
        if (mListener != null) {
            // Page changes also reach the screen through the main thread.
            mMainHandler.post(() -> mListener.setVideoPage(page));
        }
    }

    static boolean isTouping(BMUser user) {
        // A projection device is recognized only by its join position.
        return TextUtils.equals(user.getPos(), POS_TOUPING);
    }

    private static boolean isHostOrManager(BMUser user) {
        return user.getPermission() == BCConstant.BCUserPermission.MASTER
                || user.getPermission() == BCConstant.BCUserPermission.MANAGER;
    }

    /**
     * Everyone is muted, unmuting oneself is not allowed, and the user is neither host nor
     * co-host.
     */
    private boolean mayNotUnmute(BMUser local) {
        // All three must hold: mute-all is on, self-unmute is off, and the user is neither host
        // nor co-host.
        return mBMRoomStateVM.getAudioOffEnable() && !mBMRoomStateVM.isSelfOpenAudio() && !isHostOrManager(local);
    }

    /**
     * Publishes the camera and microphone stream (id = user id) with the meeting's layers; the
     * controls stay locked until the engine reports the stream published.
     */
    private boolean publishCamera(BMUser local, boolean audioEnable, boolean videoEnable) {
        BMMeetingConfig meetingConfig = mBMMeetingConfig;
        if (meetingConfig == null) {
            return false;
        }
        BCPublishConfig config = new BCPublishConfig();
        config.setAudioEnable(audioEnable);
        config.setVideoEnable(videoEnable);
        config.setAudio(new BCSendAudioConfig(true));
        BCSendVideoConfig videoConfig = new BCSendVideoConfig(true);
        // An fps of 0 or below leaves the engine's own frame rate.
        if (meetingConfig.getFps() > 0) {
            videoConfig.setFps(meetingConfig.getFps());
        }
        ArrayList<BCSendVideoConfig.VideoInfo> videoInfos = new ArrayList<>();
        // Layers are copied in the meeting config's order; an empty list reaches the engine empty.
        for (BMMeetingConfig.VideoInfo info : meetingConfig.getVideoInfos()) {
            videoInfos.add(new BCSendVideoConfig.VideoInfo(info.getWidth(), info.getHeight(), info.getBandWidth()));
        }
        videoConfig.setVideoInfos(videoInfos);
        config.setVideo(videoConfig);
        // The controls are locked before the publish. onLocalStream unlocks them on success; the
        // error codes 1 and 3009, or a null stream here, unlock them on failure.
        local.setAVEnable(BMConstants.UIAVEnable.ALL);
        BCBoomStream stream = BoomCoreAPI.getInstance().publish(local.getUserId(), config, null);
        if (stream == null) {
            local.setAVEnable(BMConstants.UIAVEnable.NONE);
            return false;
        }
        mCameraPublished = true;
        return true;
    }

    private void sendRequest(String userId, String action, boolean enable) {
        JsonObject json = new JsonObject();
        json.addProperty("action", action);
        json.addProperty("userId", userId);
        json.addProperty("enable", enable);
        // The target user id is both the send target and a field in the body; the receiver acts
        // only when the body names itself.
        BoomCoreAPI.getInstance().sendMessage(userId, json.toString());
    }

    private String getVersionName() {
        if (mContext == null) {
            // Without a context, or when the package lookup throws, the version is sent as an
            // empty string.
            return "";
        }
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private void notifyChanged() {
        // Both lists are emitted again; callers change the BMUser flags first and then call this.
        mBMParticipantVM.updateSort();
        mBMStreamModelVM.updateSort();
    }

    private void showMessage(BMConstants.MessageCode code) {
        if (mListener != null) {
            mMainHandler.post(() -> mListener.showMessage(code));
        }
    }

    private void showMessage(BMConstants.MessageCode code, String msg) {
        if (mListener != null) {
            mMainHandler.post(() -> mListener.showMessage(code, msg));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Engine events (on the engine's thread)
    // ---------------------------------------------------------------------------------------

    private void onJoined(BCUser bcUser, BCRoomInfo roomInfo) {
        LogCat.debug(TAG + " : onJoinedRoom : " + roomInfo.getRoomId());
        BMUser local = mBMParticipantVM.getLocalBMUser();
        // A local user already present means this is a join after a reconnect, not the first one.
        boolean rejoin = local != null;
        if (rejoin) {
            // Back after a lost connection: the room's user list follows again.
            mBMStreamModelVM.removeRemoteModels();
            mBMParticipantVM.removeRemoteUsers();
            // The role may have changed while the connection was down.
            local.setPermission(bcUser.getPermission());
        } else {
            local = new BMUser(bcUser, true);
            BMMeetingConfig config = mBMMeetingConfig;
            // When the engine's user has no avatar, the one from the meeting config is used.
            if (TextUtils.isEmpty(local.getAvatar()) && config != null) {
                local.setAvatar(config.getAvatar());
            }
            mBMParticipantVM.setLocalUser(local);
            // This is the local camera tile, keyed by the user id.
            mBMStreamModelVM.addModel(new BMStreamModel(local, local.getUserId(), BMConstants.TypeStreamModel.TYPE_MAIN));
        }
        mBMRoomStateVM.updateRoomInfo(roomInfo);
        mBMRoomStateVM.setRoomState(BMConstants.TypeRoomState.JOINED);
        notifyChanged();
        if (!rejoin) {
            // Only the first join tells the screen; a rejoin is silent.
            if (mListener != null) {
                mMainHandler.post(mListener::onJoinedRoom);
            }
            return;
        }
        // leaving dropped the published streams, so the camera goes out again as it was
        String streamId = local.getUserId();
        boolean audio = local.getAudioEnable(streamId);
        boolean video = local.getVideoEnable(streamId);
        // E.g. the microphone was on and the camera off before the drop: the stream is published
        // again with audio only. With both off, nothing is published.
        if (audio || video) {
            publishCamera(local, audio, video);
        }
    }

    private void onUsersJoined(ArrayList<BCUser> users, boolean fromUserList) {
        BMUser local = mBMParticipantVM.getLocalBMUser();
        for (BCUser bcUser : users) {
            // The engine's lists may include the local user, who is never added twice.
            if (local != null && TextUtils.equals(bcUser.getUserID(), local.getUserId())) {
                continue;
            }
            BMUser user = mBMParticipantVM.getUser(bcUser.getUserID());
            if (user != null) {
                // A known user is updated instead of being added again.
                updateUser(user, bcUser);
                continue;
            }
            user = new BMUser(bcUser, false);
            mBMParticipantVM.addUser(user);
            // A projection device gets no camera tile; its screen tile comes with its stream in
            // onRemoteStreams.
            if (!isTouping(user)) {
                mBMStreamModelVM.addModel(new BMStreamModel(user, user.getUserId(), BMConstants.TypeStreamModel.TYPE_MAIN));
            }
            // Users from the initial list are added silently. Later joiners get a toast when
            // notices are on, and a chat notice either way.
            if (!fromUserList) {
                if (mNoticeEnable) {
                    showMessage(BMConstants.MessageCode.MC_USER_JOIN, user.getNickName());
                }
                mBMRoomStateVM.addChatNotice(new BMMessageInfo(BMMessageInfo.TYPE_JOIN, user.getNickName(), user.getAvatar(), null, System.currentTimeMillis()));
            }
        }
        notifyChanged();
    }

    private void onUserLeft(BCUser bcUser, boolean evicted) {
        BMUser user = mBMParticipantVM.removeUser(bcUser.getUserID());
        // Unknown users are ignored, so a second leave for a user already removed, e.g. after
        // onEvicted, does nothing.
        if (user == null) {
            return;
        }
        mBMStreamModelVM.removeUserModels(user.getUserId());
        if (evicted) {
            // An eviction is always shown, an ordinary leave only when notices are on; the chat
            // notice is added in both cases.
            showMessage(BMConstants.MessageCode.MC_REMOTE_EVICT, user.getNickName());
        } else if (mNoticeEnable) {
            showMessage(BMConstants.MessageCode.MC_USER_LEAVE, user.getNickName());
        }
        mBMRoomStateVM.addChatNotice(new BMMessageInfo(BMMessageInfo.TYPE_LEAVE, user.getNickName(), user.getAvatar(), null, System.currentTimeMillis()));
        notifyChanged();
    }

    /**
     * Takes a new name (an update without one keeps the old) and a new role, and tells the screen.
     */
    private void updateUser(BMUser user, BCUser bcUser) {
        String name = bcUser.getUserName();
        // An update without a name, or with the same name, keeps the old one; only the local
        // user's rename is shown.
        if (!TextUtils.isEmpty(name) && !TextUtils.equals(name, user.getNickName())) {
            user.setNickName(name);
            if (user.isLocal()) {
                showMessage(BMConstants.MessageCode.MC_USER_NAME_LOCAL_CHANGE, name);
            }
        }
        BCConstant.BCUserPermission old = user.getPermission();
        BCConstant.BCUserPermission now = bcUser.getPermission();
        // An update with no role, or with the same role, ends here without a message.
        if (now == null || now == old) {
            return;
        }
        user.setPermission(now);
        if (now == BCConstant.BCUserPermission.MASTER) {
            if (user.isLocal()) {
                // the room's master id still names the previous host here
                BMUser previous = mBMParticipantVM.getUser(mBMRoomStateVM.getMasterId());
                showMessage(BMConstants.MessageCode.MC_ROOM_MASTER_CHANGE_LOCAL,
                        previous == null || previous.isLocal() ? "" : previous.getNickName());
            } else {
                showMessage(BMConstants.MessageCode.MC_ROOM_MASTER_CHANGE_REMOTE, user.getNickName());
            }
        } else if (now == BCConstant.BCUserPermission.MANAGER) {
            showMessage(BMConstants.MessageCode.MC_ROOM_MANAGER_CHANGE_REMOTE, user.getNickName());
        } else if (old == BCConstant.BCUserPermission.MANAGER) {
            showMessage(BMConstants.MessageCode.MC_ROOM_OTHER_CHANGE_REMOTE, user.getNickName());
        }
    }

    /**
     * Mute-all switched: participants below co-host close their microphone and are told.
     */
    private void onStats(BCRoomInfo roomInfo) {
        // The old mute-all state is read before the update, so only a change counts. E.g. false
        // then true: a participant below co-host with the microphone on has it closed, then gets
        // MC_ERROR_MASTER_OPEN_MIC.
        boolean audioOff = mBMRoomStateVM.getAudioOffEnable();
        mBMRoomStateVM.updateRoomInfo(roomInfo);
        BMUser local = mBMParticipantVM.getLocalBMUser();
        if (local == null || audioOff == roomInfo.isAudioOff() || isHostOrManager(local)) {
            return;
        }
        if (roomInfo.isAudioOff()) {
            if (local.getAudioEnable(local.getUserId())) {
                // fromMaster is true and there is no tip, so the close passes and only the
                // mute-all message below appears.
                setAudioEnable(false, true, false);
            }
            showMessage(BMConstants.MessageCode.MC_ERROR_MASTER_OPEN_MIC);
        } else {
            showMessage(BMConstants.MessageCode.MC_ERROR_MASTER_CLOSE_MIC);
        }
    }

    private void onRemoteStreams(ArrayList<BCBoomStream> streams) {
        for (BCBoomStream stream : streams) {
            BMUser user = mBMParticipantVM.getUser(stream.getUserID());
            // Streams of unknown users are skipped, and so are the local user's, which come
            // through onLocalPublish.
            if (user == null || user.isLocal()) {
                continue;
            }
            String streamId = stream.getStreamID();
            // Each remote stream is subscribed with the default config as soon as it appears.
            BoomCoreAPI.getInstance().subscribe(streamId, new BCSubscribeConfig(), null);
            user.setAudioEnable(streamId, stream.isAudioEnable());
            user.setVideoEnable(streamId, stream.isVideoEnable());
            // E.g. "u2_screen", or any stream of a projection device, gets its own tile, becomes
            // the main tile and turns the wall to page 0.
            if (streamId.endsWith(SCREEN_SUFFIX) || isTouping(user)) {
                user.setScreenEnable(true);
                mBMStreamModelVM.addModel(new BMStreamModel(user, streamId,
                        isTouping(user) ? BMConstants.TypeStreamModel.TYPE_TOUPING : BMConstants.TypeStreamModel.TYPE_SCREEN));
                // a newly shared screen becomes the main tile
                mBMStreamModelVM.setMainStreamId(streamId);
                setVideoPage(0);
            }
        }
        notifyChanged();
    }

    private void onRemoteStreamGone(BCBoomStream stream) {
        BMUser user = mBMParticipantVM.getUser(stream.getUserID());
        if (user == null) {
            return;
        }
        String streamId = stream.getStreamID();
        user.setAudioEnable(streamId, false);
        user.setVideoEnable(streamId, false);
        // When a camera stream goes, only its flags are cleared and its tile stays with the user;
        // screen and projection tiles are removed.
        if (streamId.endsWith(SCREEN_SUFFIX) || isTouping(user)) {
            user.setScreenEnable(false);
            mBMStreamModelVM.removeModel(streamId);
        }
        notifyChanged();
    }

    private void onLocalStream(BCBoomStream stream, boolean published) {
        BMUser local = mBMParticipantVM.getLocalBMUser();
        if (local == null) {
            return;
        }
        String streamId = stream.getStreamID();
        // The stream kind is told by the id suffix alone.
        boolean screen = streamId.endsWith(SCREEN_SUFFIX);
        if (published) {
            local.setAudioEnable(streamId, stream.isAudioEnable());
            local.setVideoEnable(streamId, stream.isVideoEnable());
            if (!screen) {
                // Only the camera publish unlocks the controls, since only publishCamera locks
                // them.
                local.setAVEnable(BMConstants.UIAVEnable.NONE);
            }
        } else {
            local.setAudioEnable(streamId, false);
            local.setVideoEnable(streamId, false);
            if (!screen) {
                // The camera stream is gone, so the next open publishes it again.
                mCameraPublished = false;
            }
        }
        if (screen) {
            local.setScreenEnable(published);
        }
        notifyChanged();
    }

    private void onAVState(BCBoomStream stream, boolean audio, boolean video) {
        BMUser user = mBMParticipantVM.getUser(stream.getUserID());
        if (user == null) {
            return;
        }
        user.setAudioEnable(stream.getStreamID(), audio);
        user.setVideoEnable(stream.getStreamID(), video);
        notifyChanged();
    }

    private void onRoomMessage(BCMessageInfo info) {
        // E.g. with 12 as the last one handled, a replay of 10 to 12 is dropped, and 13 is handled
        // and becomes the new mark. Messages without a positive number are always handled.
        if (info.getSeq() > 0) {
            if (info.getSeq() <= mLastMessageSeq) {
                return;
            }
            mLastMessageSeq = info.getSeq();
        }
        JsonObject json;
        try {
            // Text that is not a JSON object is logged and dropped.
            json = JsonParser.parseString(info.getMsg()).getAsJsonObject();
        } catch (Exception e) {
            LogCat.debug(TAG + " : onMessage : not a room message : " + info.getMsg());
            return;
        }
        String action = getString(json, "action");
        BMUser local = mBMParticipantVM.getLocalBMUser();
        if (ACTION_CHAT.equals(action)) {
            String message = getString(json, "message");
            // Own messages are known by the sender id; a matching pending text means it was
            // already shown when it was sent.
            boolean own = local != null && TextUtils.equals(info.getUserId(), local.getUserId());
            if (own) {
                synchronized (mPendingChat) {
                    if (mPendingChat.remove(message)) {
                        // already shown when it was sent
                        return;
                    }
                }
            }
            // The sender's time is used when present, otherwise the time of arrival.
            long time = json.has("time") ? json.get("time").getAsLong() : System.currentTimeMillis();
            mBMRoomStateVM.addChatMessage(new BMMessageInfo(own ? BMMessageInfo.TYPE_LOCAL : BMMessageInfo.TYPE_REMOTE,
                    getString(json, "nickName"), getString(json, "avatar"), message, time));
            return;
        }
        // Messages other than chat count only when the body names the local user.
        if (local == null || !TextUtils.equals(getString(json, "userId"), local.getUserId())) {
            return;
        }
        BMUser sender = mBMParticipantVM.getUser(info.getUserId());
        // Only a host or co-host still in the list may send a request, and the request needs an
        // "enable" value.
        if (sender == null || !isHostOrManager(sender) || !json.has("enable")) {
            return;
        }
        boolean enable = json.get("enable").getAsBoolean();
        if (ACTION_AUDIO.equals(action)) {
            // A request to open only shows a prompt, and the participant decides; a request to
            // close is carried out at once.
            if (enable) {
                showMessage(BMConstants.MessageCode.MC_ERROR_REMOTE_TO_AUDIO_ON);
            } else {
                // fromMaster is true, so the close is not refused and shows no tip of its own.
                setAudioEnable(false, true, false);
                showMessage(BMConstants.MessageCode.MC_ERROR_REMOTE_AUDIO_CLOSE);
            }
        } else if (ACTION_VIDEO.equals(action)) {
            if (enable) {
                showMessage(BMConstants.MessageCode.MC_ERROR_REMOTE_TO_VIDEO_ON);
            } else {
                setVideoEnable(false, false);
                showMessage(BMConstants.MessageCode.MC_ERROR_REMOTE_VIDEO_CLOSE);
            }
        }
    }

    private static String getString(JsonObject json, String key) {
        // A missing key or a JSON null gives null; any other value is read as a string.
        if (!json.has(key) || json.get(key).isJsonNull()) {
            return null;
        }
        return json.get(key).getAsString();
    }

    /**
     * Server refusals of the join end the meeting with their own message; publish failures are
     * reported; the rest (calls on streams that are gone, ...) are only logged.
     */
    private void onEngineError(int code, String msg) {
        LogCat.debug(TAG + " : onError : " + code + " : " + msg);
        switch (code) {
            case TransErrorCode.ERROR_RELEASE_ROOM:
                showMessage(BMConstants.MessageCode.MC_ERROR_RELEASE);
                // The release was refused, so a later close is shown as unexpected again.
                mReleasing = false;
                break;
            case TransErrorCode.ERROR_WRONG_PASSWORD:
                showMessage(BMConstants.MessageCode.MC_ERROR_ERROR_PASSWORD);
                break;
            case TransErrorCode.ERROR_NOT_STARTED:
                showMessage(BMConstants.MessageCode.MC_ERROR_MEETING_NT_STARTED);
                break;
            case TransErrorCode.ERROR_NUMBER_LIMIT:
                showMessage(BMConstants.MessageCode.MC_ERROR_NUMBER_LIMIT);
                break;
            case TransErrorCode.ERROR_REMOVED:
                showMessage(BMConstants.MessageCode.MC_ERROR_REMOVE_MEETING);
                break;
            case TransErrorCode.ERROR_LOCKED:
                showMessage(BMConstants.MessageCode.MC_ERROR_MEETING_LOCK);
                break;
            case TransErrorCode.ERROR_WAIT_FOR_MASTER:
                showMessage(BMConstants.MessageCode.MC_ERROR_WAITFOR_MASTER);
                break;
            case TransErrorCode.ERROR_ENHANCE:
                showMessage(BMConstants.MessageCode.MC_ERROR_ENHANCE);
                break;
            case 4003:
                showMessage(BMConstants.MessageCode.MC_USER_REJOINED);
                break;
            // These codes unlock the controls that publishCamera locked, then report the failure.
            case 1:
            case 3009:
                BMUser local = mBMParticipantVM.getLocalBMUser();
                if (local != null) {
                    local.setAVEnable(BMConstants.UIAVEnable.NONE);
                }
                showMessage(BMConstants.MessageCode.MC_ERROR_PUBLISH_STREAM_FALID);
                break;
            // These codes show the engine's own text with the message.
            case 3003:
            case 3004:
            case 3006:
            case 3007:
            case 3008:
            case 3024:
            case 3025:
                showMessage(BMConstants.MessageCode.MC_ERROR_UNKNOWN, msg);
                break;
            // Any other code is only logged.
            default:
                break;
        }
    }

    /**
     * A failed connection is reported; for 4002 the room is left and joined again with the same
     * settings.
     */
    private void onConnection(BCConstant.BCConnectionStateType state, int reason) {
        LogCat.debug(TAG + " : onConnectionChangedToState : " + state + " : " + reason);
        // Only the failed state is acted on; the other states are just logged.
        if (state != BCConstant.BCConnectionStateType.BC_CONNECTION_STATE_FAILED) {
            return;
        }
        showMessage(BMConstants.MessageCode.MC_ERROR_SOCKET);
        // With reason 4002 and a join already made, the room is left and joined again with the
        // same join config, and onJoined then takes the rejoin path. The flag is cleared because
        // leaving drops the camera stream.
        if (reason == 4002 && mBCJoinConfig != null) {
            mCameraPublished = false;
            BoomCoreAPI.getInstance().leaveRoom();
            BoomCoreAPI.getInstance().joinRoom(mBCJoinConfig);
        }
    }

    /**
     * Each callback hands over to a method of the room; all of them run on the engine's thread.
     */
    private final BCEventHandler mEventHandler = new BCEventHandler() {
        @Override
        public void onJoinedRoom(String roomId, BCUser localUser, BCRoomInfo roomInfo) {
            onJoined(localUser, roomInfo);
        }

        @Override
        public void onUserJoined(String roomId, ArrayList<BCUser> users, boolean fromUserList) {
            onUsersJoined(users, fromUserList);
        }

        @Override
        public void onUserLeave(String roomId, BCUser user) {
            onUserLeft(user, false);
        }

        @Override
        public void onUpdateUser(String roomId, BCUser bcUser) {
            if (bcUser == null) {
                return;
            }
            BMUser user = mBMParticipantVM.getUser(bcUser.getUserID());
            if (user != null) {
                // Only known users are updated, and only then are the lists emitted.
                updateUser(user, bcUser);
                notifyChanged();
            }
        }

        @Override
        public void onUpdateStats(String roomId, BCRoomInfo roomInfo) {
            onStats(roomInfo);
        }

        @Override
        public void onError(int code, String msg) {
            onEngineError(code, msg);
        }

        @Override
        public void onRemotePublish(String roomId, ArrayList<BCBoomStream> streams) {
            onRemoteStreams(streams);
        }

        @Override
        public void onRemoteUnpublish(String roomId, BCBoomStream stream) {
            onRemoteStreamGone(stream);
        }

        @Override
        public void onConnectionChangedToState(BCConstant.BCConnectionStateType state, int reason) {
            onConnection(state, reason);
        }

        @Override
        public void onEvicted(String roomId, BCUser user) {
            if (user == null) {
                return;
            }
            BMUser local = mBMParticipantVM.getLocalBMUser();
            // The local user's eviction only shows a message; any other user's is handled as a
            // leave with the eviction notice.
            if (local != null && TextUtils.equals(user.getUserID(), local.getUserId())) {
                showMessage(BMConstants.MessageCode.MC_LOCAL_EVICT);
            } else {
                onUserLeft(user, true);
            }
        }

        @Override
        public void onRoomClosed(String roomId) {
            mBMRoomStateVM.setRoomState(BMConstants.TypeRoomState.LEAVE);
            // A close the local user asked for leaves quietly; any other close is shown as
            // MC_ROOM_CLOSE.
            if (mReleasing) {
                if (mListener != null) {
                    mMainHandler.post(mListener::onLeaveRoom);
                }
            } else {
                showMessage(BMConstants.MessageCode.MC_ROOM_CLOSE);
            }
        }

        @Override
        public void onMessage(String roomId, BCMessageInfo message) {
            onRoomMessage(message);
        }

        @Override
        public void onStreamStateChange(BCBoomStream stream, BCConstant.BCStreamState state) {
            BMStreamModel model = mBMStreamModelVM.getModel(stream.getStreamID());
            if (model != null) {
                // Only the tile's state changes; no list is emitted.
                model.setStreamState(state);
            }
        }

        @Override
        public void onAudioLevel(BCBoomStream stream, int level) {
            BMStreamModel model = mBMStreamModelVM.getModel(stream.getStreamID());
            if (model != null) {
                model.setAudioLevel(level);
            }
            BMUser user = mBMParticipantVM.getUser(stream.getUserID());
            // The user's level follows only the camera stream, whose id is the user id; screen
            // levels reach only the screen tile.
            if (user != null && TextUtils.equals(stream.getStreamID(), user.getUserId())) {
                user.setAudioLevel(level);
            }
        }

        @Override
        public void onStreamAVStateChange(BCBoomStream stream, boolean audioEnable, boolean videoEnable) {
            onAVState(stream, audioEnable, videoEnable);
        }

        @Override
        public void onLocalPublish(String roomId, BCBoomStream stream) {
            onLocalStream(stream, true);
        }

        @Override
        public void onLocalUnPublish(String roomId, BCBoomStream stream) {
            onLocalStream(stream, false);
        }
    };
}
