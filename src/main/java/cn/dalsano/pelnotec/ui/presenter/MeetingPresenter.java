/*
 * Connects a meeting screen to a BMRoom and to two sibling presenters, one for the video list and
 * one for the controller. The constructor creates the room with this presenter and applies saved
 * settings. setOtherPresenter must run before init, because init's worker task uses both siblings
 * without null checks. init checks the config on a worker thread, sets up the SDK and joins. Room
 * events such as onJoinedRoom, showMessage and updateUIState are passed on to the view. destroy
 * notifies the meeting listener and tears down the room, executor and view, so guarded calls after
 * it do nothing.
 */
package cn.dalsano.pelnotec.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.boomcore.adapter.BCUpdateUserInfo;
import cn.dalsano.boomcore.model.input.BCConfig;
import cn.dalsano.boomcore.utils.LooperExecutor;
import cn.dalsano.pelnotec.BMMeetingStateListener;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.net.CommonOkHttpClient;
import cn.dalsano.pelnotec.net.CommonRequest;
import cn.dalsano.pelnotec.net.DisposeDataHandle;
import cn.dalsano.pelnotec.net.DisposeDataListener;
import cn.dalsano.pelnotec.net.bean.BMMeetingAppInfoResult;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.sdk.BMRoom;
import cn.dalsano.pelnotec.sdk.BoomCoreAPI;
import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.pelnotec.ui.base.IViewUpdateListener;
import cn.dalsano.pelnotec.ui.contract.ControllerContract;
import cn.dalsano.pelnotec.ui.contract.MeetingContract;
import cn.dalsano.pelnotec.ui.contract.VideoListContract;
import cn.dalsano.pelnotec.util.GsonUtils;
import cn.dalsano.pelnotec.util.QuickClickPreventer;
import cn.dalsano.pelnotec.util.SPUtil;

public class MeetingPresenter implements IViewUpdateListener, MeetingContract.Presenter {

    private final String TAG = "BM-MeetingPresenter";

    private MeetingContract.View mView;
    private ControllerContract.Presenter mCPresenter;
    private VideoListContract.Presenter mVLPresenter;
    private Context mContext;
    private BMRoom mBMRoom;
    private BMMeetingConfig mBMMeetingConfig;
    /**
     * Stays ORIENTATION_TOP until switchScreenOrientation stores a new value; getOrientation
     * returns it.
     */
    private BMConstants.TypeScreenOrientation mOrientation = BMConstants.TypeScreenOrientation.ORIENTATION_TOP;
    /**
     * Runs only the work queued by init. It is started in the constructor and stopped and nulled
     * in destroy.
     */
    private LooperExecutor mExecutor;

    /**
     * 0=未关闭,1=切到后台时关闭了本地视频
     */
    private int mProVideoState = 0;
    /**
     * 快速点击防止器
     */
    private QuickClickPreventer quickClickPreventer = new QuickClickPreventer(3000L);

    /**
     * The saved preferences fall back to notice on, mirrored video on and horizontal sub-video off
     * when they were never stored.
     */
    public MeetingPresenter(MeetingContract.View view,Context context) {
        mView = view;
        mContext = context;
        // The room gets this presenter so it can call back into it, for example through
        // onJoinedRoom.
        mBMRoom = new BMRoom(this);
        // 配置默认会议配置
        boolean notice = SPUtil.getBoolean(context, "type_notive", true);
        boolean mirrorVideo = SPUtil.getBoolean(context, "type_videomir", true);
        boolean horizontal = SPUtil.getBoolean(context, "type_horizontalSubVideo", false);
        mBMRoom.setDefaultMeetingSetting(notice, mirrorVideo, horizontal);
        // 初始化工作线程
        mExecutor = new LooperExecutor(getClass().getName(), 0);
        mExecutor.requestStart();
    }

    @Override
    public void setOtherPresenter(VideoListContract.Presenter vlPresenter, ControllerContract.Presenter cPresenter) {
        mVLPresenter = vlPresenter;
        mCPresenter = cPresenter;
        // 视频列表模块绑定Room
        mVLPresenter.setBMRoom(MeetingPresenter.this);
        // Controller模块绑定Room
        mCPresenter.setBMRoom(this);
    }

    @Override
    public void init(BMMeetingConfig config) {
        // The view check runs inside the task, so init does nothing if destroy has already cleared
        // the view.
        mExecutor.execute(() -> {
            if (mView == null) {
                return;
            }
            // A null config or an empty media URL only reports an error string to the view;
            // mBMMeetingConfig stays unset and nothing joins.
            if (config == null) {
                String error = mContext.getString(R.string.string_loading_config_null);
                mView.loadingError(error);
                return;
            }
            if (TextUtils.isEmpty(config.getMediaUrl())) {
                String error = mContext.getString(R.string.string_loading_config_media_null);
                mView.loadingError(error);
                return;
            }
            // The config is stored only after it passes the checks. onJoinedRoom reads it without
            // a null check.
            mBMMeetingConfig = config;
            BCConfig bcConfig = new BCConfig("test",mContext);
            // The SDK config carries the media URL and both audio redundancy flags taken from the
            // meeting config.
            bcConfig.setUri(mBMMeetingConfig.getMediaUrl());
            bcConfig.setAudioPushRedundancyEnable(mBMMeetingConfig.isAudioPushRedundancyEnable());
            bcConfig.setAudioPullRedundancyEnable(mBMMeetingConfig.isAudioPullRedundancyEnable());
            // 初始化SDK
            mBMRoom.init(bcConfig,mBMMeetingConfig);
            // 设置输出声音方式 true = VOIP false = MEDIA
            if (SPUtil.getBoolean(mContext,"type_audioOutputMode",true)) {
                // With no saved audioOutputMode the default is true, so the VOIP volume type is
                // chosen.
                BoomCoreAPI.getInstance().setSystemVolumeType(BCConstant.BRTCSystemVolumeType.BRTC_SYSTEM_VOLUME_TYPE_VOIP);
            } else {
                BoomCoreAPI.getInstance().setSystemVolumeType(BCConstant.BRTCSystemVolumeType.BRTC_SYSTEM_VOLUME_TYPE_MEDIA);
            }
            // Both siblings refresh their view-model state after the room is initialized and
            // before joinRoom starts the join.
            mVLPresenter.updateVMState();
            mCPresenter.updateVMState();
            mBMRoom.joinRoom();
        });
    }

    @Override
    public void switchScreenOrientation(BMConstants.TypeScreenOrientation screenOrientation) {
        // Returns without storing the orientation if the view or the controller presenter is
        // missing.
        if (mView == null || mCPresenter == null) {
            return;
        }
        mOrientation = screenOrientation;
        mView.switchScreenOrientation(screenOrientation);
    }

    @Override
    public void updateScreenOrientation(BMConstants.TypeScreenOrientation screenOrientation) {
        // Passes the orientation only to the video list. mOrientation is not changed here.
        if (mView == null || mVLPresenter == null) {
            return;
        }
        mVLPresenter.switchScreenOrientation(screenOrientation);
    }

    @Override
    public void setVideoPage(int pos) {
        if (mVLPresenter == null) {
            return;
        }
        mVLPresenter.setVideoPage(pos);
    }

    @Override
    public BMRoom getBMRoom() {
        return mBMRoom;
    }

    @Override
    public BCConstant.BCUserPermission getLocalPermission() {
        // Returns MANAGER as a fallback whenever the room, its participant view model or the local
        // user is missing.
        if (mBMRoom == null || mBMRoom.getBMParticipantVM() == null) {
            return BCConstant.BCUserPermission.MANAGER;
        }
        BMUser localBMUser = mBMRoom.getBMParticipantVM().getLocalBMUser();
        if (localBMUser == null) {
            return BCConstant.BCUserPermission.MANAGER;
        }
        return localBMUser.getPermission();
    }

    @Override
    public BMConstants.TypeScreenOrientation getOrientation() {
        return mOrientation;
    }

    @Override
    public boolean isRemoveExtend() {
        // Reports false once destroy has cleared the view.
        if (mView == null) {
            return false;
        }
        return mView.isRemoveExtend();
    }

    @Override
    public void switchController() {
        if (mCPresenter == null) {
            return;
        }
        // A null check state is passed; the controller presenter decides what that means.
        mCPresenter.updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER,null);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void onJoinedRoom() {
        if (mView != null) {
            mView.loadingSuccess();
            mView.applyAVPermission(mBMMeetingConfig.isAudioEnable(),mBMMeetingConfig.isVideoEnable());
        }
        // The URL is the host URL, then the meetingAppInfo path, then "?room_id=" with the room id
        // appended unencoded.
        CommonOkHttpClient.get(CommonRequest.createGetRequest(mBMMeetingConfig.getHostUrl() + "/api/app/conference/v1/meetingAppInfo?room_id=" + mBMMeetingConfig.getRoomId(), null, mBMRoom.getHeader()),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        Log.d(TAG, "onJoinedRoom.onSuccess : " + responseObj.toString());
                        // The response text is parsed with Gson into a BMMeetingAppInfoResult.
                        BMMeetingAppInfoResult result = GsonUtils.getInstance().fromJson(responseObj.toString(),BMMeetingAppInfoResult.class);
                        // The result is stored only when it carries data and the room is still
                        // there. A failed request is only logged, and the meeting continues
                        // without it.
                        if (result.getData() != null && mBMRoom != null) {
                            mBMRoom.getBMRoomStateVM().setMeetingAppInfo(result);
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        Log.d(TAG, "onJoinedRoom.onFailure : " + reasonObj.toString());
                    }
                }));
        // The state listener is optional and is skipped when none is registered.
        if (BoomCoreAPI.getInstance().getBMMeetingStateListener() != null) {
            BoomCoreAPI.getInstance().getBMMeetingStateListener().onMeetingState(BMMeetingStateListener.TypeMeetingState.TYPE_JOINED);
        }
    }

    @Override
    public void onLeaveRoom() {
        // Only the view is told. The room itself is released by releaseRoom or destroy.
        if (mView != null) {
            mView.leaveRoom();
        }
    }

    @Override
    public void showMessage(BMConstants.MessageCode code) {
        if (mView == null) {
            return;
        }
        mView.showMessage(code);
    }

    @Override
    public void showMessage(BMConstants.MessageCode code, String msg) {
        if (mView == null) {
            return;
        }
        mView.showMessage(code,msg);
    }

    @Override
    public void updateUIState(BMConstants.TypeControllerUI type, BMConstants.UICheckState checkState) {
        if (mView == null) {
            return;
        }
        // The view never gets a null state: null becomes UNCHANGE, so only the type takes effect.
        if (checkState == null) {
            checkState = BMConstants.UICheckState.UNCHANGE;
        }
        mView.updateUIState(type,checkState);
    }

    @Override
    public void changeNickName(String userId, String nickName) {
        if (mBMRoom == null) {
            return;
        }
        // The update carries only the user id and the new nick name, so other fields of that user
        // are not set by this call.
        BCUpdateUserInfo bcUpdateUserInfo = new BCUpdateUserInfo(userId);
        bcUpdateUserInfo.setNickName(nickName);
        mBMRoom.updateUser(bcUpdateUserInfo);
    }

    @Override
    public void menuClick(BMConstants.TypeControllerUI type, String userId, boolean isAdd) {
        if (mBMRoom == null) {
            return;
        }
        Log.d(TAG, "menuClick : " + type + " : " + userId +" :"+isAdd);
        switch (type) {
            case TYPE_CONTROLLER_UI_MIC:
                mBMRoom.setRemoteAudioEnable(userId,isAdd);
                break;
            case TYPE_CONTROLLER_UI_CAMERA:
                mBMRoom.setRemoteVideoEnable(userId,isAdd);
                break;
            case TYPE_CONTROLLER_UI_MAIN:
                // Main-user changes are throttled: a click is dropped when mayResponse returns
                // false. The preventer was built with 3000L.
                if (quickClickPreventer.mayResponse()) {
                    mBMRoom.updateMain(userId);
                }
                break;
            case TYPE_CONTROLLER_UI_CHANGE_NAME:
                // Does not rename directly. It opens the view's rename flow with the current nick
                // name, and changeNickName later sends the update.
                if (mView != null) {
                    BMUser user = mBMRoom.getBMParticipantVM().getUser(userId);
                    if (user != null) {
                        mView.changeNickName(userId,user.getNickName());
                    }
                }
                break;
            case TYPE_CONTROLLER_UI_CHANGE_MANAGER:
                BCUpdateUserInfo updateUserInfo = new BCUpdateUserInfo(userId);
                if (isAdd) {
                    updateUserInfo.setPermission(BCConstant.BCUserPermission.MANAGER);
                } else {
                    updateUserInfo.setPermission(BCConstant.BCUserPermission.OTHER);
                }
                mBMRoom.updateUser(updateUserInfo);
                break;
            case TYPE_CONTROLLER_UI_CHANGE_MASTER:
                BCUpdateUserInfo masterInfo = new BCUpdateUserInfo(userId);
                // With isAdd false the target becomes the local user's id, so MASTER goes back to
                // the local user; this needs a local user to exist.
                if (!isAdd) {
                    masterInfo.setUserId(mBMRoom.getBMParticipantVM().getLocalBMUser().getUserId());
                }
                masterInfo.setPermission(BCConstant.BCUserPermission.MASTER);
                mBMRoom.updateUser(masterInfo);
                break;
            case TYPE_CONTROLLER_UI_EVICTED:
                mBMRoom.evictedUser(userId);
                break;
        }
    }

    @Override
    public void initPublish(boolean audioEnable, boolean videoEnable) {
        if (mBMRoom == null) {
            return;
        }
        mBMRoom.initPublish(audioEnable,videoEnable);
    }

    @Override
    public void applyAVPermission(boolean audioEnable, boolean videoEnable) {
        if (mView == null) {
            return;
        }
        mView.applyAVPermission(audioEnable,videoEnable);
    }

    @Override
    public void setVideoEnable(boolean isEnable) {
        if (mBMRoom == null) {
            return;
        }
        mBMRoom.setVideoEnable(isEnable,true);
    }

    @Override
    public void setAudioEnable(boolean isEnable,boolean isFormMaster) {
        if (mBMRoom == null) {
            return;
        }
        mBMRoom.setAudioEnable(isEnable,isFormMaster,true);
    }

    @Override
    public void publishVideo(boolean isEnable) {
        if (mBMRoom == null) {
            return;
        }
        mBMRoom.setVideoEnable(isEnable, true);
    }

    @Override
    public void privacyVideo() {
        if (mBMRoom == null) {
            return;
        }
        // Unlike publishVideo, this passes false as the second flag.
        mBMRoom.setVideoEnable(false, false);
    }

    @Override
    public void publishVoice(boolean isEnable) {
        if (mBMRoom == null) {
            return;
        }
        // asked for by the host, so a mute-all does not hold it back
        mBMRoom.setAudioEnable(isEnable, true, true);
    }

    @Override
    public void privacyVoice() {
        if (mBMRoom == null) {
            return;
        }
        // Every flag is false, unlike publishVoice, which passes true for the host flag and the
        // last flag.
        mBMRoom.setAudioEnable(false, false, false);
    }

    @Override
    public void switchShare() {
        // Toggles sharing. If the local screen stream is on, it stops with no intent and
        // orientation 0. Otherwise it only updates the UI, and switchScreenShare later starts the
        // share with the capture result.
        if (getScreenShareEnable()) {
            switchScreenShare(false, null, 0);
        } else {
            // the screen asks for the capture permission first
            updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_SCREEN, BMConstants.UICheckState.TRUE);
        }
    }

    @Override
    public void switchScreenShare(boolean isEnable, Intent data, int orientation) {
        if (mBMRoom == null) {
            return;
        }
        mBMRoom.switchScreenShare(isEnable,data,orientation);
    }

    @Override
    public boolean getScreenShareEnable() {
        if (mBMRoom == null) {
            return false;
        }
        BMUser localUser = mBMRoom.getBMParticipantVM().getLocalBMUser();
        if (localUser == null) {
            return false;
        }
        // Screen sharing is read as the video state of the stream id userId + "_screen", for
        // example "u1" becomes "u1_screen".
        return localUser.getVideoEnable(localUser.getUserId() + "_screen");
    }

    @Override
    public void switchLocalVideoState(boolean isForeground) {
        if (mBMRoom == null || mBMRoom.getBMParticipantVM() == null) {
            return;
        }
        BMUser localUser = mBMRoom.getBMParticipantVM().getLocalBMUser();
        if (localUser == null) {
            return;
        }
        boolean enable = localUser.getVideoEnable(localUser.getUserId());
        if (enable && !isForeground) {
            mProVideoState = 1;
            mBMRoom.setVideoEnable(false,true);
            return;
        }
        if (!enable && isForeground && mProVideoState == 1) {
            mProVideoState = 0;
            mBMRoom.setVideoEnable(true,true);
        }
    }

    @Override
    public void releaseRoom() {
        if (mBMRoom == null) {
            return;
        }
        // Releases the room without nulling mBMRoom, unlike destroy.
        mBMRoom.releaseRoom();
    }

    @Override
    public void destroy() {
        // Order matters: the listener hears TYPE_LEAVE first, then the room leaves and is
        // uninitialized before the reference is dropped. Nulling mBMRoom and mView makes later
        // guarded calls return early.
        if (BoomCoreAPI.getInstance().getBMMeetingStateListener() != null) {
            BoomCoreAPI.getInstance().getBMMeetingStateListener().onMeetingState(BMMeetingStateListener.TypeMeetingState.TYPE_LEAVE);
        }
        if (mBMRoom != null) {
            mBMRoom.leaveRoom();
            mBMRoom.unInit();
            mBMRoom = null;
        }
        if (mExecutor != null) {
            mExecutor.requestStop();
            mExecutor = null;
        }
        mView = null;
    }



}
