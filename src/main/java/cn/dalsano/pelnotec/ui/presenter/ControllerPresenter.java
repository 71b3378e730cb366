/*
 * Drives the meeting control bar. It mirrors the local user's mic, camera, screen share, room
 * lock, audio level, participant count and chat items into the view, and turns control taps into
 * room calls or UI requests on the meeting presenter. setBMRoom must come before updateVMState,
 * which reaches the room through that presenter. Each time the room state is JOINED, the
 * per-feature subscriptions are replaced, all observed on the main thread. destroy clears the view
 * and meeting presenter and disposes the stored subscriptions.
 */
package cn.dalsano.pelnotec.ui.presenter;

import cn.dalsano.boomcore.BCConstant.BCUserPermission;
import cn.dalsano.pelnotec.BMMeetingUISDK;
import cn.dalsano.pelnotec.EnhanceSDK;
import cn.dalsano.pelnotec.net.CommonOkHttpClient;
import cn.dalsano.pelnotec.net.CommonRequest;
import cn.dalsano.pelnotec.net.DisposeDataHandle;
import cn.dalsano.pelnotec.net.DisposeDataListener;
import cn.dalsano.pelnotec.net.RequestParams;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI;
import cn.dalsano.pelnotec.sdk.BMConstants.TypeRoomState;
import cn.dalsano.pelnotec.sdk.BMConstants.TypeScreenOrientation;
import cn.dalsano.pelnotec.sdk.BMConstants.UICheckState;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.sdk.BMRoomStateVM;
import cn.dalsano.pelnotec.sdk.bean.BMRoomInterface;
import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.pelnotec.sdk.bean.PromptInfo;
import cn.dalsano.pelnotec.ui.contract.ControllerContract;
import cn.dalsano.pelnotec.ui.contract.MeetingContract;
import cn.dalsano.pelnotec.util.DisposableUtil;
import cn.dalsano.pelnotec.util.GsonUtils;
import cn.dalsano.pelnotec.util.log.LogCat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import static cn.dalsano.boomcore.BCConstant.BCUserPermission.OTHER;
import static cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI.TYPE_CONTROLLER_ENHANCE;
import static cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI.TYPE_CONTROLLER_UICF_ROOM_ID;
import static cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_CAMERA;
import static cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_INVITATION;
import static cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_MEETING_END;
import static cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_MIC;
import static cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_SCREEN;
import static cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI.TYPE_CONTROLLER_USER_NUMBER;
import static cn.dalsano.pelnotec.sdk.BMConstants.UICheckState.FALSE;
import static cn.dalsano.pelnotec.sdk.BMConstants.UICheckState.TRUE;

public class ControllerPresenter implements ControllerContract.Presenter {
    private ControllerContract.View mView;
    private MeetingContract.Presenter mMcPresenter;

    private Disposable mRoomStateDisposable;//房间状态
    private Disposable mLocalMicDisposable;//麦克风
    private Disposable mLocalCameraDisposable;//摄像头
    private Disposable mLocalScreenShareDisposable;//屏幕共享
    private Disposable mUserNumberDisposable;//参会人数
    private Disposable mRoomLockDisposable;//房间锁
    private Disposable mAVEnableDisposable;//音视频 开关
    private Disposable mAudioLevelDisposable;//音量大小
    private Disposable mChatItemDisposable;//聊天条目
    private Disposable mEnhanceDisposable;//超清通话

    public ControllerPresenter(ControllerContract.View view) {
        mView = view;
    }

    /**
     * Stores the meeting presenter and asks the view to set up its prompt. This must precede
     * updateVMState, which uses the presenter with no null check.
     */
    @Override
    public void setBMRoom(MeetingContract.Presenter cmPresenter) {
        mMcPresenter = cmPresenter;
        if (mView != null) {
            mView.initPrompt();
        }
    }

    @Override
    public void updateVMState() {
        // The current room state is applied synchronously first, so a room that is already JOINED
        // fills the controls before any emission arrives.
        initControllerDisposable(mMcPresenter.getBMRoom().getBMRoomStateVM().getRoomState());

        // Each subscription is disposed before it is reassigned, so calling updateVMState again
        // leaves one listener per stream.
        DisposableUtil.dispose(mRoomStateDisposable);
        mRoomStateDisposable = mMcPresenter.getBMRoom().getBMRoomStateVM().getRoomSTateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> initControllerDisposable(state));

        // Single chat items go to the view one at a time, apart from the full list that
        // ChatPresenter submits.
        DisposableUtil.dispose(mChatItemDisposable);
        mChatItemDisposable = mMcPresenter.getBMRoom().getBMRoomStateVM().getChatItemMessageObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    // The view is checked on every emission because it may have been cleared since
                    // subscribing.
                    if (mView != null)
                        mView.updateChatItem(info);
                });

        // The enhance flag is read once from EnhanceSDK and shown as TRUE or FALSE.
        updateEnhanceState(EnhanceSDK.getInstance().isInitEnhance());
    }


    /**
     * Only JOINED does anything; any other state leaves the view and existing subscriptions as
     * they are. For each feature it pushes the current value, disposes the old subscription, then
     * subscribes again. A second JOINED emission therefore replaces listeners rather than adding
     * more.
     */
    private void initControllerDisposable(TypeRoomState roomState) {
        if (roomState == TypeRoomState.JOINED) {
            updateUIInfo(TYPE_CONTROLLER_UICF_ROOM_ID, mMcPresenter.getBMRoom().getBMRoomStateVM().getRoomId());
            BMUser localUser = mMcPresenter.getBMRoom().getBMParticipantVM().getLocalBMUser();
            // A boolean maps to UICheckState, true to TRUE and false to FALSE. Camera and screen
            // below use the same mapping for both the initial value and later emissions.
            UICheckState micState = localUser.getAudioEnable(localUser.getUserId()) ? TRUE : FALSE;
            updateUIState(TYPE_CONTROLLER_UI_MIC, micState);

            DisposableUtil.dispose(mLocalMicDisposable);
            mLocalMicDisposable = localUser.getAudioEnableObservable(localUser.getUserId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(micEnable -> {
                        UICheckState micUIState = micEnable ? TRUE : FALSE;
                        updateUIState(TYPE_CONTROLLER_UI_MIC, micUIState);
                    });

            UICheckState cameraState = localUser.getVideoEnable(localUser.getUserId()) ? TRUE : FALSE;
            updateUIState(TYPE_CONTROLLER_UI_CAMERA, cameraState);

            DisposableUtil.dispose(mLocalCameraDisposable);
            mLocalCameraDisposable = localUser.getVideoEnableObservable(localUser.getUserId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(cameraEnable -> {
                        UICheckState cameraUIState = cameraEnable ? TRUE : FALSE;
                        updateUIState(TYPE_CONTROLLER_UI_CAMERA, cameraUIState);
                    });
            // Screen share is a separate video stream keyed by the user id plus "_screen". For
            // user id u1 the key is u1_screen, and the observable below uses the same key.
            UICheckState screenState = localUser.getVideoEnable(localUser.getUserId() + "_screen") ? TRUE : FALSE;
            updateUIState(TYPE_CONTROLLER_UI_SCREEN, screenState);

            DisposableUtil.dispose(mLocalScreenShareDisposable);
            mLocalScreenShareDisposable = localUser.getVideoEnableObservable(localUser.getUserId() + "_screen")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(screenEnable -> {
                        UICheckState screenShareUIState = screenEnable ? TRUE : FALSE;
                        updateUIState(TYPE_CONTROLLER_UI_SCREEN, screenShareUIState);
                    });

            // The count is made a string by concatenating it with "". Later updates use the size
            // of each emitted user list, so a list of 5 users shows as "5".
            updateUIInfo(TYPE_CONTROLLER_USER_NUMBER, "" + mMcPresenter.getBMRoom().getBMParticipantVM().getUserCount());
            DisposableUtil.dispose(mUserNumberDisposable);
            mUserNumberDisposable = mMcPresenter.getBMRoom().getBMParticipantVM().getBMUserObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> updateUIInfo(TYPE_CONTROLLER_USER_NUMBER, "" + list.size()));

            // The initial lock state passes false for isCanNotify, while changes from the
            // observable pass true. This lets the view tell the first fill apart from a later
            // change.
            updateRoomLockState(mMcPresenter.getBMRoom().getBMRoomStateVM().getRoomLockEnable(), false);
            DisposableUtil.dispose(mRoomLockDisposable);
            // The emitted isLocked value is ignored; each emission rereads getRoomLockEnable from
            // the room state instead.
            mRoomLockDisposable = mMcPresenter.getBMRoom().getBMRoomStateVM().getRoomLockObservableOf()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isLocked -> updateRoomLockState(mMcPresenter.getBMRoom().getBMRoomStateVM().getRoomLockEnable(), true));

            // The AV flag is applied directly here. Later changes from its observable go through a
            // null check on the view.
            mView.updateAVUIEnable(localUser.getAVEnable());
            DisposableUtil.dispose(mAVEnableDisposable);
            mAVEnableDisposable = localUser.getAVEnableObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(enable -> {
                        if (mView != null)
                            mView.updateAVUIEnable(enable);
                    });

            DisposableUtil.dispose(mAudioLevelDisposable);
            // The method reference mView::updateAudioLevel is bound when subscribing, so every
            // level goes to the view object held at that moment.
            mAudioLevelDisposable = localUser.getAudioLevelObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mView::updateAudioLevel);
            BMRoomStateVM bmRoomStateVM = mMcPresenter.getBMRoom().getBMRoomStateVM();
            // Startup, duration and last time are read from the room state and passed once per
            // JOINED state. No subscription refreshes them.
            mView.setDuration(bmRoomStateVM.getStartup(), bmRoomStateVM.getDuration(),bmRoomStateVM.getLastTime());
        }
    }


    /**
     * Returns false when no meeting presenter or room is set. The mic case returns the room's
     * setAudioEnable result, and every other case, unmatched types included, returns true. Some
     * cases act on the room directly; others only forward the request to the meeting presenter as
     * a UI state change.
     */
    @Override
    public boolean switchUIState(TypeControllerUI type, UICheckState state) {
        if (mMcPresenter == null || mMcPresenter.getBMRoom() == null) {
            return false;
        }
        switch (type) {
            case TYPE_CONTROLLER_UI_USER:
                mMcPresenter.updateUIState(type, state);
                break;
            case TYPE_CONTROLLER_UI_MIC://打开或关闭麦克
                boolean openMic = state == TRUE;
                // The result of setAudioEnable is returned at once, skipping the final return
                // true. The extra arguments false and true are passed as given.
                return mMcPresenter.getBMRoom().setAudioEnable(openMic, false, true);
            case TYPE_CONTROLLER_UI_CAMERA://打开或关闭摄像头
                boolean openCamera = state == TRUE;
                mMcPresenter.getBMRoom().setVideoEnable(openCamera, true);
                break;
            case TYPE_CONTROLLER_UI_SWITCH_CAMERA://切换摄像头
                mMcPresenter.getBMRoom().switchCamera();
                break;
            case TYPE_CONTROLLER_UI_SCREEN://申请屏幕共享，关闭屏幕共享
                // TRUE is only forwarded to the meeting presenter as a UI state. FALSE stops
                // sharing on the room directly, with null and 0 as the remaining arguments.
                if (state == TRUE) {
                    mMcPresenter.updateUIState(TYPE_CONTROLLER_UI_SCREEN, state);
                } else {
                    mMcPresenter.getBMRoom().switchScreenShare(false, null, 0);
                }
                break;
            case TYPE_CONTROLLER_UI_LOCK://锁房间
                mMcPresenter.getBMRoom().setLockEnable(state == TRUE);
                break;
            case TYPE_CONTROLLER_UI_MEETING_END://结束退出会议
                mMcPresenter.updateUIState(TYPE_CONTROLLER_UI_MEETING_END, state);
                break;
            case TYPE_CONTROLLER_UI_INVITATION://邀请好友
                mMcPresenter.updateUIState(TYPE_CONTROLLER_UI_INVITATION, state);
                break;
            case TYPE_CONTROLLER_UI_CHAT://打开聊天列表
                mMcPresenter.updateUIState(type, state);
                break;
            case TYPE_CONTROLLER_UI_SETTING://打开设置
                mMcPresenter.updateUIState(type, state);
                break;
            case TYPE_CONTROLLER_UI_SWITCH_SPEAK://切换听筒或扬声器
                mMcPresenter.getBMRoom().setSpeakerEnable(state == TRUE);
                break;
            // Types not listed do nothing but still return true.
            default:
                break;
        }
        return true;
    }

    @Override
    public void switchScreenOrientation(TypeScreenOrientation type) {
        if (mMcPresenter == null) {
            return;
        }
        mMcPresenter.switchScreenOrientation(type);
    }


    @Override
    public void updateUIState(TypeControllerUI type, UICheckState state) {
        if (mView != null) {
            mView.updateUIState(type, state);
        }
    }

    @Override
    public void updateUIInfo(TypeControllerUI type, String info) {
        if (mView != null) {
            mView.updateUIInfo(type, info);
        }
    }

    /**
     * OTHER is the fallback when no meeting presenter is set, for example before setBMRoom or
     * after destroy.
     */
    @Override
    public BCUserPermission getLocalPermission() {
        if (mMcPresenter == null) {
            return OTHER;
        }
        return mMcPresenter.getLocalPermission();
    }

    @Override
    public boolean getLockEnable() {
        // Every link in the chain is checked, so a missing presenter, room or room state gives
        // false instead of the lock value.
        if (mMcPresenter == null || mMcPresenter.getBMRoom() == null || mMcPresenter.getBMRoom().getBMRoomStateVM() == null) {
            return false;
        }
        return mMcPresenter.getBMRoom().getBMRoomStateVM().getRoomLockEnable();
    }

    @Override
    public void applyAVPermission(boolean isOpenMic, boolean isOpenCamera) {
        if (mMcPresenter == null) {
            return;
        }
        mMcPresenter.applyAVPermission(isOpenMic, isOpenCamera);
    }

    @Override
    public BMRoomInterface getBMRoom() {
        if (mMcPresenter == null) {
            return null;
        }
        return mMcPresenter.getBMRoom();
    }

    @Override
    public boolean getScreenEnable() {
        if (mMcPresenter == null || mMcPresenter.getBMRoom() == null) {
            return false;
        }
        // Uses the same "_screen" key as initControllerDisposable, but reads it once instead of
        // observing it.
        BMUser localUser = mMcPresenter.getBMRoom().getBMParticipantVM().getLocalBMUser();
        return localUser.getVideoEnable(localUser.getUserId() + "_screen");
    }

    @Override
    public boolean isCreator() {
        // Goes through getBMRoom, so a null meeting presenter yields false.
        BMRoomInterface bmRoom = getBMRoom();
        if (bmRoom != null) {
            return bmRoom.getBMRoomStateVM().isCreate();
        }
        return false;
    }

    @Override
    public boolean isVip() {
        return getBMRoom().getBMMeetingConfig().isVip;
    }

    /**
     * 请求系统提示信息，成功后交给视图显示
     */
    @Override
    public void prompt() {
        // Builds the request headers. lan is "en" for English, "zh" for Chinese and left out for
        // any other language. Authorization carries the config's custom token as a bearer value.
        BMMeetingConfig bmMeetingConfig = getBMRoom().getBMMeetingConfig();
        RequestParams headerMap = new RequestParams();
        if (BMMeetingUISDK.getLanguage() == BMConstants.TypeLanguage.TYPE_ENGLISH) {
            headerMap.put("lan", "en");
        } else if (BMMeetingUISDK.getLanguage() == BMConstants.TypeLanguage.TYPE_CHINA) {
            headerMap.put("lan", "zh");
        }
        headerMap.put("Authorization", "Bearer " + bmMeetingConfig.getCustomToken());
        // The fixed path is appended to the configured host URL as is, with no handling of
        // separators.
        String url = bmMeetingConfig.getHostUrl() + "/api/v1/system/prompt";
        LogCat.debug("请求头：lan:Android,Authorization Bearer");
        LogCat.debug("请求地址：" + url);
        // Posts with a null second argument and the header map. The outcome arrives in the
        // listener below.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, null, headerMap),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // The response object is converted with toString and parsed into
                        // PromptInfo by the shared Gson instance.
                        PromptInfo promptInfo = GsonUtils.getInstance().fromJson(responseObj.toString(), PromptInfo.class);
                        // Only code 200 reaches the view, and only while it is set; other codes,
                        // failures and answers after destroy are just logged or dropped.
                        if (200 == promptInfo.getCode() && mView != null) {
                            mView.prompt(promptInfo);
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        LogCat.debug("请求失败");
                    }
                }));
    }


    /**
     * Left empty because this presenter starts its subscriptions from updateVMState instead.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    /**
     * isCanNotify is false for the initial fill and true for changes, as set in
     * initControllerDisposable.
     */
    private void updateRoomLockState(boolean isLock, boolean isCanNotify) {
        if (mView == null) {
            return;
        }
        mView.updateRoomLockState(isLock, isCanNotify);
    }

    private void updateEnhanceState(boolean isInitEnhance) {
        if (mView == null) {
            return;
        }
        mView.updateUIState(TYPE_CONTROLLER_ENHANCE, isInitEnhance ? TRUE : FALSE);
    }

    /**
     * The view and meeting presenter are cleared first. Then each stored subscription is disposed
     * and its field nulled, so later null-checked calls do nothing.
     */
    @Override
    public void destroy() {
        mView = null;
        mMcPresenter = null;
        DisposableUtil.dispose(mRoomStateDisposable);
        DisposableUtil.dispose(mLocalMicDisposable);
        DisposableUtil.dispose(mLocalCameraDisposable);
        DisposableUtil.dispose(mLocalScreenShareDisposable);
        DisposableUtil.dispose(mUserNumberDisposable);
        DisposableUtil.dispose(mRoomLockDisposable);
        DisposableUtil.dispose(mAVEnableDisposable);
        DisposableUtil.dispose(mAudioLevelDisposable);
        DisposableUtil.dispose(mChatItemDisposable);
        DisposableUtil.dispose(mEnhanceDisposable);

        mRoomStateDisposable = null;
        mLocalMicDisposable = null;
        mLocalCameraDisposable = null;
        mLocalScreenShareDisposable = null;
        mUserNumberDisposable = null;
        mRoomLockDisposable = null;
        mAVEnableDisposable = null;
        mAudioLevelDisposable = null;
        mChatItemDisposable = null;
        mEnhanceDisposable = null;
    }
}
