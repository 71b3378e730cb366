/*
 * Connects a video-list view to the stream, room-state and participant VMs reached through a
 * meeting presenter, which is supplied later through setBMRoom rather than in the constructor.
 * updateVMState, which needs that presenter set, subscribes on the main thread to the stream-model
 * list, the room state and the horizontal sub-video flag, pushing current values first where it
 * reads them. While the room is JOINED, the local user's screen-share video flag is mirrored into
 * the screen controller UI state; other states drop that subscription. Stream display and main/sub
 * switching actions are forwarded to the stream VM, while orientation, page and UI-state changes
 * go back to the view.
 */
package cn.dalsano.pelnotec.ui.presenter;

import android.util.Log;

import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.bean.BMStreamModel;
import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.pelnotec.ui.bean.BMStreamDiff;
import cn.dalsano.pelnotec.ui.contract.MeetingContract;
import cn.dalsano.pelnotec.ui.contract.VideoListContract;
import cn.dalsano.pelnotec.util.DisposableUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class VideoListPresenter implements VideoListContract.Presenter {
    private final String TAG = "BM-VideoListPresenter";
    private VideoListContract.View mView;
    private MeetingContract.Presenter mMcPresenter;
    private Disposable mRoomStateDisposable;
    private Disposable mBMStreamModelDisposable;
    private Disposable mHorizontalSubVideoDisposable;
    private Disposable mLocalScreenShareDisposable;
    /**
     * Only the view is set here; setBMRoom must be called before subscribe, updateVMState or any
     * forwarding method can reach the room.
     */
    public VideoListPresenter(VideoListContract.View view){
        this.mView =view;
    }

    @Override
    public void subscribe() {
        // Returns quietly if setBMRoom has not been called or the room or its stream VM is not
        // available yet.
        if(mMcPresenter == null || mMcPresenter.getBMRoom() == null|| mMcPresenter.getBMRoom().getBMStreamModelVM() == null){
            return;
        }
        // Only a refresh of all stream models is requested here, with null as the argument; the
        // stream-model subscriptions themselves are set up in updateVMState.
        mMcPresenter.getBMRoom().getBMStreamModelVM().updateAllModels(null);
    }



    @Override
    public void setBMRoom(MeetingContract.Presenter presenter) {
        this.mMcPresenter =presenter;
    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void updateVMState() {
        // No null check is done here, so a meeting presenter with a room and stream VM must
        // already be set. Each earlier subscription is disposed before being replaced, so repeated
        // calls keep a single listener per source.
        DisposableUtil.dispose(mBMStreamModelDisposable);
        mBMStreamModelDisposable =mMcPresenter.getBMRoom().getBMStreamModelVM().getBMStreamModelObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    Log.d(TAG,"setBMStreamModelVN.getBMStreamModelObservable : "+list.size());
                    if(mView == null){
                        return;
                    }

                    mView.updateUserdiff(list);
                });
        // Re-sorting after the subscription exists means a list emitted by the sort is delivered
        // to this view.
        mMcPresenter.getBMRoom().getBMStreamModelVM().updateSort();

        // The current room state is applied at once, so a room already JOINED sets up the
        // screen-share mirror without waiting for a new state emission.
        initRoom(mMcPresenter.getBMRoom().getBMRoomStateVM().getRoomState());
        DisposableUtil.dispose(mRoomStateDisposable);
        mRoomStateDisposable = mMcPresenter.getBMRoom().getBMRoomStateVM().getRoomSTateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bcRoomState -> initRoom(bcRoomState));
        updateHSVState(mMcPresenter.getBMRoom().getBMStreamModelVM().getHorizontalSubVideo());
        DisposableUtil.dispose(mHorizontalSubVideoDisposable);
        mHorizontalSubVideoDisposable = mMcPresenter.getBMRoom().getBMStreamModelVM().getHorizontalSubVideoObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> VideoListPresenter.this.updateHSVState(aBoolean));
    }

    private void initRoom(BMConstants.TypeRoomState typeRoomState){
        // Only JOINED starts mirroring the local screen-share flag; the local user is read from
        // the participant VM at this moment.
        if(typeRoomState == BMConstants.TypeRoomState.JOINED){
            BMUser localBMUser = mMcPresenter.getBMRoom().getBMParticipantVM().getLocalBMUser();
            // the local screen-share stream is keyed by the user id with a "_screen" suffix
            BMConstants.UICheckState state = localBMUser.getVideoEnable(localBMUser.getUserId()+"_screen") ? BMConstants.UICheckState.TRUE:BMConstants.UICheckState.FALSE;
            updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_SCREEN,state);
            // initRoom runs on every room-state emission, so disposing first keeps one
            // screen-share listener even if JOINED is delivered repeatedly.
            DisposableUtil.dispose(mLocalScreenShareDisposable);
            mLocalScreenShareDisposable = localBMUser.getVideoEnableObservable(localBMUser.getUserId()+"_screen")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        // true maps to TRUE and false to FALSE, the same mapping used for the
                        // initial value above.
                        BMConstants.UICheckState screenState = aBoolean ? BMConstants.UICheckState.TRUE:BMConstants.UICheckState.FALSE;
                        VideoListPresenter.this.updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_SCREEN,screenState);
                    });
        }else {
            // Any state other than JOINED stops following the local screen-share flag; the screen
            // controller UI keeps its last value.
            DisposableUtil.dispose(mLocalScreenShareDisposable);
        }
    }

    @Override
    public void updateStreamShowState(BMStreamDiff bmStreamDiff, boolean isShow) {
       if(mMcPresenter == null || mMcPresenter.getBMRoom() == null|| mMcPresenter.getBMRoom().getBMStreamModelVM() == null){
            return;
        }
        mMcPresenter.getBMRoom().getBMStreamModelVM().updateStreamShowState(bmStreamDiff,isShow);
    }

    @Override
    public void onStreamSwitchMain(BMStreamModel bmStreamModel, boolean isSwitchMainSub) {
        if(mMcPresenter == null || mMcPresenter.getBMRoom() == null|| mMcPresenter.getBMRoom().getBMStreamModelVM() == null){
            return;
        }
       mMcPresenter.getBMRoom().getBMStreamModelVM().streamSwitchMain(bmStreamModel,isSwitchMainSub);
    }

    @Override
    public void onSelectSwitchMainSub(BMStreamDiff bmStreamDiff) {
        if(mMcPresenter == null || mMcPresenter.getBMRoom() == null|| mMcPresenter.getBMRoom().getBMStreamModelVM() == null){
            return;
        }
        mMcPresenter.getBMRoom().getBMStreamModelVM().onSelectSwitchMainSub(bmStreamDiff);
    }

    @Override
    public void switchScreenOrientation(BMConstants.TypeScreenOrientation screenOrientation) {
        if(mView == null){
            return;
        }
        mView.switchScreenOrientation(screenOrientation);
    }

    @Override
    public void setVideoPage(int currentPage) {
        if(mView == null){
            return;
        }
        mView.setVideoPage(currentPage);
    }

    @Override
    public void switchController() {
        if(mMcPresenter ==null ){
            return;
        }
        // When the meeting presenter reports isRemoveExtend as true, the controller is not
        // toggled.
        if(mMcPresenter.isRemoveExtend()){
            return;
        }
        mMcPresenter.switchController();
    }

    @Override
    public void updateUIState(BMConstants.TypeControllerUI controllerUI, BMConstants.UICheckState uiCheckState) {
        if(mView != null){
            mView.updateUIState(controllerUI,uiCheckState);
        }
    }

    @Override
    public void switchUIState(BMConstants.TypeControllerUI typeControllerUI, BMConstants.UICheckState uiCheckState) {
        if(mMcPresenter == null||mMcPresenter.getBMRoom() == null){
            return;
        }
        // Only the screen controller type reaches the room, calling switchScreenShare with false,
        // null and 0; the uiCheckState argument is not used and other types are ignored.
        if(typeControllerUI ==BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_SCREEN){
            mMcPresenter.getBMRoom()
                        .switchScreenShare(false,null,0);
        }
    }

    public void updateHSVState(boolean isShowHsv) {
        // The flag is inverted: a shown horizontal sub-video (true) sets the HSV controller to
        // FALSE, a hidden one (false) sets it to TRUE.
        BMConstants.UICheckState state = isShowHsv ?  BMConstants.UICheckState.FALSE : BMConstants.UICheckState.TRUE;
        updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_HSV,state);
    }

    @Override
    public void destroy() {
        // Disposes all four subscriptions and clears both references, after which the forwarding
        // methods return early through their null checks.
        DisposableUtil.dispose(mRoomStateDisposable);
        DisposableUtil.dispose(mBMStreamModelDisposable);
        DisposableUtil.dispose(mLocalScreenShareDisposable);
        DisposableUtil.dispose(mHorizontalSubVideoDisposable);
        mRoomStateDisposable = null;
        mBMStreamModelDisposable = null;
        mLocalScreenShareDisposable = null;
        mHorizontalSubVideoDisposable = null;
        mView = null;
        mMcPresenter = null;
    }
}
