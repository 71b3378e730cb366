/*
 * Keeps a user-list view in step with room state held by the meeting presenter: room lock,
 * audio-off, the participant list and the local user's permission. For each value, subscribe first
 * pushes the current value to the view, then replaces any earlier subscription with one delivered
 * on the Android main thread, and finally asks the participant VM to re-sort. Commands from the
 * view, such as closing the panel, menu clicks and muting everyone, are forwarded to the meeting
 * presenter. After destroy clears the view and presenter references, late callbacks and forwarded
 * commands return without effect.
 */
package cn.dalsano.pelnotec.ui.presenter;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMParticipantVM;
import cn.dalsano.pelnotec.sdk.BMRoomStateVM;
import cn.dalsano.pelnotec.ui.contract.MeetingContract;
import cn.dalsano.pelnotec.ui.contract.UserListContract;
import cn.dalsano.pelnotec.util.DisposableUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class UserListPresenter implements UserListContract.Presenter {
    private UserListContract.View mView;
    private MeetingContract.Presenter mMcPresenter;
    private BMRoomStateVM mBMRoomStateVM;
    private Disposable mRoomLockDisposable;
    private Disposable mAudioOffDisposable;
    private Disposable mBMUserDiffDisposable;
    private Disposable mLocalPermissionDisposable;

    public UserListPresenter(UserListContract.View view, MeetingContract.Presenter presenter){
        this.mView = view;
        this.mMcPresenter = presenter;
        // The room-state VM is fetched once here, so subscribe and getCreateId keep using this
        // instance rather than re-reading it from the room.
        mBMRoomStateVM = mMcPresenter.getBMRoom().getBMRoomStateVM();
    }

    @Override
    public void subscribe() {
        // The current lock state is pushed before subscribing, so the view is correct before the
        // observable next emits; the earlier subscription is disposed so calling subscribe twice
        // does not leave two listeners updating the view.
        updateRoomLockState(mBMRoomStateVM.getRoomLockEnable());
        DisposableUtil.dispose(mRoomLockDisposable);
        mRoomLockDisposable = mBMRoomStateVM.getRoomLockObservableOf()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> UserListPresenter.this.updateRoomLockState(aBoolean));

        updateAudioOffState(mBMRoomStateVM.getAudioOffEnable());
        DisposableUtil.dispose(mAudioOffDisposable);
        mAudioOffDisposable = mBMRoomStateVM.getAudioOffOBservableOf()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> UserListPresenter.this.updateAudioOffState(aBoolean));
        // Unlike the room-state VM, the participant VM is looked up again on each subscribe call.
        BMParticipantVM participantVM = mMcPresenter.getBMRoom().getBMParticipantVM();
        DisposableUtil.dispose(mBMUserDiffDisposable);
        mBMUserDiffDisposable = participantVM.getBMUserObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // After destroy sets mView to null, any list still delivered is dropped here.
                    if(mView == null){
                        return;
                    }
                    mView.submitList(list);
        });
        updateLocalPermission(participantVM.getLocalBMUser().getPermission());
        DisposableUtil.dispose(mLocalPermissionDisposable);
        mLocalPermissionDisposable = participantVM.getLocalBMUser().getPermissionObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bcUserPermission -> UserListPresenter.this.updateLocalPermission(bcUserPermission));
        // Called last, after every subscription is in place, so a re-sorted list emitted as a
        // result reaches the view through the subscription above.
        participantVM.updateSort();
    }


    @Override
    public void unSubscribe() {
        // Disposes all four subscriptions; subscribe can be called again afterwards to rebuild
        // them.
        DisposableUtil.dispose(mRoomLockDisposable);
        DisposableUtil.dispose(mBMUserDiffDisposable);
        DisposableUtil.dispose(mLocalPermissionDisposable);
        DisposableUtil.dispose(mAudioOffDisposable);
        mRoomLockDisposable = null;
        mBMUserDiffDisposable = null;
        mLocalPermissionDisposable = null;
    }

    private void updateRoomLockState(boolean roomLockState){
        if(mView == null){
            return;
        }
        mView.updateRoomLockEnable(roomLockState);
    }

    private void updateAudioOffState(boolean audioOffState){
        if(mView == null){
            return;
        }
        mView.updateAudioOffEnable(audioOffState);
    }

    private void updateLocalPermission(BCConstant.BCUserPermission userPermission){
        if(mView == null){
            return;
        }
        mView.updateLocalPermission(userPermission);
    }

    @Override
    public boolean getCreateId() {
        // Reads the create flag from the room-state VM fetched in the constructor.
        return mBMRoomStateVM.isCreate();
    }

    @Override
    public void close() {
        if(mMcPresenter == null){
            return;
        }
        // Closing the panel is done by marking the user controller UI unchecked through the
        // meeting presenter.
        mMcPresenter.updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_USER,BMConstants.UICheckState.FALSE);

    }

    @Override
    public void menuClick(BMConstants.TypeControllerUI typeControllerUI, String id, boolean menuFlag) {
        if(mMcPresenter == null){
            return;
        }
        mMcPresenter.menuClick(typeControllerUI,id,menuFlag);
    }

    @Override
    public void switchAllMic(boolean isMuteAll, boolean selfOpenAudio) {
        if(mMcPresenter == null || mMcPresenter.getBMRoom() == null){
            return;
        }
       // Both flags are passed through to the room unchanged.
       mMcPresenter.getBMRoom().setAudioOff(isMuteAll,selfOpenAudio);
    }

    @Override
    public void destroy() {
        // Clears references rather than disposing subscriptions; unSubscribe does the disposal,
        // and the null checks elsewhere turn late callbacks into no-ops.
        mMcPresenter = null;
        mView = null;
        mBMRoomStateVM = null;
    }
}
