/*
 * Builds a bottom-anchored popup listing the actions the local meeting participant may take on one
 * chosen user, such as toggling mic or camera, focus, lock, renaming, role changes, removal or a
 * remote log upload. The constructor runs a fixed chain of add* helpers, and the call order
 * becomes the row order. Each helper reads the local user and room state from the BMRoom singleton
 * and returns early when a rank, device or room-mode check fails. A row's tap mostly forwards an
 * action type, the target's id and nickname, and a flag to the listener set through
 * setOnMenuOnClickListener. Dismissal drops the dialog and clears the rows, so each instance can
 * be shown only once.
 */
package cn.dalsano.boomuibasic.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.opensdk.RoleNameConfig;
import cn.dalsano.pelnotec.opensdk.room.RoomPreserver;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI;
import cn.dalsano.pelnotec.sdk.BMConstants.TypeStreamModel;
import cn.dalsano.pelnotec.sdk.BMParticipantVM;
import cn.dalsano.pelnotec.sdk.BMRoom;
import cn.dalsano.pelnotec.sdk.BMRoomStateVM;
import cn.dalsano.pelnotec.sdk.BMStreamModelVM;
import cn.dalsano.pelnotec.sdk.bean.BMStreamModel;
import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.pelnotec.sdk.bean.SettingInfo;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.boomuibasic.ui.activity.IMeetingInterface;
import cn.dalsano.boomuibasic.ui.presenter.UserListPresenter;
import cn.dalsano.boomuibasic.ui.widget.dialog.Tips2Dialog;
import cn.dalsano.boomuibasic.utils.ToastUtils;
import cn.dalsano.event.EventAction;
import cn.dalsano.logcat.BMLogCat;

import com.boom.ui.basic.R;

/**
 * Rank and room values are read from BMRoom while the rows are built. Per-row flags such as the
 * target's mic or camera state are captured at that moment and never refreshed, so a menu left
 * open keeps the labels from construction time.
 */
public class UserMenuDialog {
    /**
     * Vertical container that each add* helper appends one row to. release empties it and sets it
     * to null, so no helper may run after dismissal.
     */
    private LinearLayout mLlUserMenuList;
    /**
     * Set to null by dismiss, which turns later show calls into no-ops; a new instance is needed
     * to show the menu again.
     */
    private Dialog dialog;
    private Context context;
    /**
     * May be null; in that case most taps only close the menu without sending any action.
     */
    private UserListPresenter.OnMenuOnClickListener mOnMenuOnClickListener;

    /**
     * Builds every row eagerly for bmUser but does not show the dialog; the caller sets the
     * listener and then calls show.
     */
    public UserMenuDialog(Context context, BMUser bmUser) {
        this.context = context;
        dialog = new Dialog(context);
        // Cancel and dismiss both clear the rows. release checks for null first, so when it is
        // reached from here and from dismiss() the second call does nothing.
        dialog.setOnCancelListener(dialog -> release());
        dialog.setOnDismissListener(dialog -> release());
        View view = LayoutInflater.from(context).inflate(R.layout.boom_dialog_user_menu, null);
        dialog.setContentView(view);
        // Uses the shorter screen side so the width is the same in either orientation. For
        // example, a 1080x2340 display gives 1080, and if dip2px(16) yields 48 px the dialog is
        // 1032 px wide.
        int widthPixels = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        int orientation = context.getResources().getConfiguration().orientation;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = widthPixels - DisplayUtil.dip2px(context, 16);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setBackgroundDrawableResource(R.color.color_00000000);
        // Both branches anchor the window at the bottom; orientation only chooses the enter and
        // exit animation style.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.Boom_BottomDialog_Animation);
        } else {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.Boom_RightDialog_Animation);
        }
        TextView tvCancel = view.findViewById(R.id.tv_user_menu_cancel);
        // Cancel goes through dismiss, so it also drops the dialog and clears the rows.
        tvCancel.setOnClickListener(v -> dismiss());
        TextView tvTitle = view.findViewById(R.id.tv_user_menu_title);
        mLlUserMenuList = view.findViewById(R.id.ll_user_menu_list);

        tvTitle.setText(bmUser.getNickName());


        // Users for which isSignal() is true get only the main-screen, rename and remove rows.
        // Everyone else goes through the full chain below.
        if (bmUser.isSignal()) {
            addMainScreen(bmUser);       //双屏
            addReNameView(bmUser);       //重命名
            addRemoveMeetingView(bmUser);    //移除
        } else {
            //下麦   举手状态状态下才有
            addHandsUpView(bmUser);
            //允许语音                     音频 都关的时候有这个
            addAllowAudioView(bmUser);
            //禁止语音                     音频 开的时候有这个
            addForbidAudioView(bmUser);
            //开启麦克风   只在 开麦 设置开的时候有这个
            addOpenAudioView(bmUser);
            //开启视频      只在 开启视频 在设置开的时候有这个
            addOpenVideoView(bmUser);
            //设为焦点         所有人都能操作
            addFocusScreen(bmUser);
            // addFocusScreen looks only at the main stream, while this looks at both main and
            // screen streams. A user whose screen stream alone is forced therefore gets both a
            // set-focus and a cancel-focus row.
            addUnFocusScreen(bmUser);
            // Depends only on the screen stream and hasShareScreen, not on the main-stream checks
            // above.
            addFocusSharedScreen(bmUser);
            //警告用户 只有自己是主持人的时候才有这个
            addWarnView(bmUser);
            //双屏 自己和别人都能操作
            addMainScreen(bmUser);       //双屏
            //分享
            addShareScreen(bmUser);
            //重命名
            addReNameView(bmUser);
            //升嘉宾和权限
            addSettingHonoredView(bmUser);
            //升联席主持人
            addSettingCoHostView(bmUser);
            //主持人权限
            addSettingHostView(bmUser);
            //客户端上传日志
            addRemoteUploadLog(bmUser);
            //移除 只有自己是主持人的时候才有这个
            addRemoveMeetingView(bmUser);
            //移到等候室
            addMoveToWaitingRoomView(bmUser);
        }


    }

    /**
     * Offers the remote log-upload command for another user. The local user must rank MANAGER or
     * higher, and the target must not be the local user.
     */
    private void addRemoteUploadLog(BMUser bmUser) {
        BMLogCat.d("addRemoteUploadLog   bmuser:" + bmUser.toString());
        BMUser localUser = BMRoom.getInstance().getBMParticipantVM().getLocalBMUser();
        // Permission checks across this class treat a smaller ordinal as higher rank, so ordinal >
        // MANAGER means ranked below manager.
        if (localUser.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal() || TextUtils.equals(localUser.getUserId(), bmUser.getUserId())) {//远程上传日志,管理员以上权限有效,自己不显示
            return;
        }
        View.OnClickListener onClickListener = v -> {
            // If the target is already uploading, the tap only closes the menu; createView also
            // greys out that row and swaps its label.
            if (mOnMenuOnClickListener != null && !bmUser.isRemoteUploadLog()) {
                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_REMOTE_UPLOAD_LOG, bmUser.getUserId(), bmUser.getNickName(), true);
            }
            dismiss();
        };
        int stringRes = R.string.boom_string_remote_upload_log;
        mLlUserMenuList.addView(createView(context, context.getString(stringRes), onClickListener, bmUser));
    }

    /**
     * Adds the allow-audio row for a target with AUDIENCE permission. It is shown only to a MASTER
     * or MANAGER and never for mobile or third-party targets, and the tap sends ALLOW_AUDIO with
     * true.
     */
    private void addAllowAudioView(BMUser bmUser) {
        BMParticipantVM participantVM = BMRoom.getInstance().getBMParticipantVM();
        BMUser local = participantVM.getLocalBMUser();

        boolean isConditionOpen = bmUser.getPermission() == BCConstant.BCUserPermission.AUDIENCE && (local.getPermission() == BCConstant.BCUserPermission.MASTER || local.getPermission() == BCConstant.BCUserPermission.MANAGER);
        if (!isConditionOpen) {
            return;
        }

        if (bmUser.isMobile() || bmUser.isTp()) {
            return;
        }
        View.OnClickListener onClickListener = v -> {
            if (mOnMenuOnClickListener != null) {
                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_ALLOW_AUDIO,
                        bmUser.getUserId(), bmUser.getNickName(), true);
            }
            dismiss();
        };
        int stringRes = R.string.boom_string_meeting_allow_audio;
        mLlUserMenuList.addView(createView(context, context.getString(stringRes), onClickListener, bmUser));
    }

    /**
     * Counterpart of addAllowAudioView for AUDIENCE_A targets. It adds a row that sends
     * ALLOW_AUDIO with false and then a mic toggle row, so a manager-level user sees two rows for
     * such a target.
     */
    private void addForbidAudioView(BMUser bmUser) {

        BMParticipantVM participantVM = BMRoom.getInstance().getBMParticipantVM();
        BMUser local = participantVM.getLocalBMUser();
        // Read once here and handed to addMicView, so the mic label and the value sent on tap
        // reflect the audio state at construction.
        boolean enable = bmUser.getAudioEnable(bmUser.getStreamId());

        if (bmUser.getPermission() != BCConstant.BCUserPermission.AUDIENCE_A) {
            return;
        }


        boolean isConditionOpen = (local.getPermission() == BCConstant.BCUserPermission.MASTER ||
                local.getPermission() == BCConstant.BCUserPermission.MANAGER)
                && bmUser.getPermission() == BCConstant.BCUserPermission.AUDIENCE_A;

        if (!isConditionOpen) {
            return;
        }
        if (bmUser.isMobile() || bmUser.isTp()) {//移动端和三方 先屏蔽掉
            return;
        }

        View.OnClickListener onClickListener = v -> {
            if (mOnMenuOnClickListener != null) {
                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_ALLOW_AUDIO,
                        bmUser.getUserId(), bmUser.getNickName(), false);
            }
            dismiss();
        };
        int stringRes = R.string.boom_string_meeting_not_allow_audio;
        mLlUserMenuList.addView(createView(context, context.getString(stringRes), onClickListener, bmUser));

        //添加麦克风
        addMicView(local.getPermission(), bmUser, enable, context);
    }

    /**
     * Offers the warn action. It opens the per-user settings screen instead of passing an action
     * type to the listener.
     */
    private void addWarnView(BMUser bmUser) {

        BMParticipantVM participantVM = BMRoom.getInstance().getBMParticipantVM();
        BMUser local = participantVM.getLocalBMUser();
        // Hidden when the target outranks the local user; equal ranks pass this check.
        if ((bmUser.getPermission().ordinal() < local.getPermission().ordinal())) {
            return;
        }

        //自己不能警告自己
        boolean isCanWarnning = true;
        if (TextUtils.equals(bmUser.getUserId(), local.getUserId())) {
            isCanWarnning = false;
        }

        // Further requires a MASTER or MANAGER local user who is not the target.
        boolean isConditionOpen = isCanWarnning && (local.getPermission() == BCConstant.BCUserPermission.MASTER || local.getPermission() == BCConstant.BCUserPermission.MANAGER);
        if (!isConditionOpen) {
            return;
        }


        if (bmUser.isMobile() || bmUser.isTp()) {
            return;
        }

        // The listener is used here only as a gate; switchUserMeetingSetting does the work, and
        // the menu closes either way.
        View.OnClickListener onClickListener = v -> {
            if (mOnMenuOnClickListener != null) {
                switchUserMeetingSetting(bmUser);
            }
            dismiss();
        };
        int stringRes = R.string.boom_warn_user;

        mLlUserMenuList.addView(createView(context, context.getString(stringRes), onClickListener, bmUser));
    }

    /**
     * Adds the camera on/off row. Depending on room mode and rank, a tap toggles the camera
     * directly, raises or lowers a video hand, or approves another user's raised hand.
     */
    private void addOpenVideoView(BMUser bmUser) {
        BMRoom bmRoom = BMRoom.getInstance();
        BMParticipantVM participantVM = bmRoom.getBMParticipantVM();
        BMUser local = participantVM.getLocalBMUser();
        boolean enable = bmUser.getVideoEnable(bmUser.getStreamId());

        // For the local user the row also follows the role's hideCamera setting via isShowCamera;
        // other users are filtered by rank in the next check.
        if (!isShowCamera() && bmUser.isLocal()) {
            return;
        }


        //非管理员 修改非自己的视频状态
        if (!bmUser.isLocal() && local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal()) {
            return;
        }

        if (bmUser.isMobile() || bmUser.isTp()) {
            return;
        }

        // Targets whose video capability is off get no row.
        if (!bmUser.isCanVideo()) { //没有开启视频能力
            return;
        }

        View.OnClickListener onClickListener = v -> {

            // When camera joining is locked for the local role, a toast is shown and the menu
            // stays open, because this returns before the dismiss at the end.
            if (!isCameraClickEnable()) {
                ToastUtils.showMessage(context, 1, context.getResources().getString(R.string.boom_string_meeting_forbid));
                return;
            }
            if (mOnMenuOnClickListener != null) {
                // A remote target that has the app in the background and its camera off is not
                // asked. The toast explains why and the menu closes.
                if (!bmUser.isLocal() && bmUser.isInBackground() && !enable) {
                    ToastUtils.showMessage(context, 1, context.getString(R.string.boom_app_is_background));
                    dismiss();
                    return;
                }
                boolean isHandUp = bmUser.isVideoRaiseHands();
                // Workshop case for a local user below MANAGER whose own camera is off. Instead of
                // toggling, a tips dialog offers to raise the video hand or, if it is already
                // raised, to withdraw it. Confirming sends the negated hand state: isHandUp false
                // sends true.
                if (bmRoom.isInWorkShops() && local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal() && !enable && bmUser.isLocal()) {
                    //非管理员
                    if (!bmUser.isCanVideo()) {
                        return;
                    }
                    //下麦请求
                    Tips2Dialog tipsDialog = new Tips2Dialog(context, R.layout.boom_dialog_meeting_tips2_2);
                    tipsDialog.setContent(context.getString(isHandUp ? R.string.boom_string_meeting_no_video_request_down_tips : R.string.boom_string_meeting_no_video_hands_tips));
                    tipsDialog.setTitle(isHandUp ? context.getString(R.string.boom_string_meeting_no_video_hands_tips) : "").setCancelText(isHandUp ? R.string.boom_string_still_video_raise_hands : R.string.boom_string_cancel).
                            setOkText(isHandUp ? R.string.boom_string_down_video_hands_request : R.string.boom_string_raise_video_hands_request).setOnResultListener(new Tips2Dialog.OnResultListener() {
                        @Override
                        public void onConfirm() {
                            mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_VIDEO_RAISE_HANDS, bmUser.getUserId(), bmUser.getNickName(), !isHandUp);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    tipsDialog.show();
                    // Returning here skips the dismiss at the end, so the menu stays open behind
                    // the tips dialog.
                    return;
                } else {
                    // In a workshop, tapping a remote user whose video hand is raised approves
                    // that request.
                    if (bmRoom.isInWorkShops() && isHandUp && !bmUser.isLocal()) {
                        mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_VIDEO_ALLOW_RAISE_HANDS,
                                bmUser.getUserId(), bmUser.getNickName(), true);
                    } else if (bmRoom.needVideoHandUp() && !BMRoom.getInstance().getConsentApplyVideo()) {
                        // When the room requires hand-raising for video and consent has not been
                        // given, a request dialog opens. Unlike the workshop case, flow continues
                        // to dismiss, so the menu closes as the dialog appears.
                        Tips2Dialog tipsDialog = new Tips2Dialog(context, R.layout.boom_dialog_meeting_tips2_2);
                        tipsDialog.setContent(context.getString(isHandUp ? R.string.boom_string_meeting_no_video_request_down_tips : R.string.boom_string_meeting_request_video_mes));
                        tipsDialog.setTitle(context.getString(R.string.boom_string_meeting_no_video_hands_tips)).setCancelText(isHandUp ? R.string.boom_string_still_video_raise_hands : R.string.boom_string_cancel).
                                setOkText(isHandUp ? R.string.boom_string_down_video_hands_request : R.string.boom_string_request_video).setOnResultListener(new Tips2Dialog.OnResultListener() {
                            @Override
                            public void onConfirm() {
                                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_VIDEO_RAISE_HANDS, bmUser.getUserId(), bmUser.getNickName(), !isHandUp);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        tipsDialog.show();
                    } else {
                        //开启关闭视频
                        mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_CAMERA,
                                bmUser.getUserId(), bmUser.getNickName(), !enable);
                    }
                }
            }
            // Reached on the direct toggle, approval and request-dialog paths. When the listener
            // is null, the tap only closes the menu.
            dismiss();
        };

        int stringRes;
        // The label names the action to take, so a camera that is on reads as close.
        stringRes = enable ? R.string.boom_string_camera_close : R.string.boom_string_camera_open;
        mLlUserMenuList.addView(createView(context, context.getString(stringRes), onClickListener, bmUser));
    }

    //开启麦克风
    private void addOpenAudioView(BMUser bmUser) {
        // Mic counterpart of addOpenVideoView. It applies the same visibility, rank, device and
        // capability filters, then hands row creation to addMicView with the audio state read at
        // build time.
        BMParticipantVM participantVM = BMRoom.getInstance().getBMParticipantVM();
        BMUser local = participantVM.getLocalBMUser();
        boolean enable = bmUser.getAudioEnable(bmUser.getStreamId());

        // For the local user, a role whose hideMicrophone setting is on gets no row.
        if (!isShowMic() && bmUser.isLocal()) {
            return;
        }
        //非管理员 修改非自己的语音状态
        if (!bmUser.isLocal() && local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal()) {
            return;
        }

        if (bmUser.isMobile() || bmUser.isTp()) {
            return;
        }
        // addForbidAudioView has already added the mic row for this target.
        if (bmUser.getPermission() == BCConstant.BCUserPermission.AUDIENCE_A && (local.getPermission() == BCConstant.BCUserPermission.MASTER || local.getPermission() == BCConstant.BCUserPermission.MANAGER)) {
            return;
        }
        if (!bmUser.isCanAudio()) { //没有开启音频能力
            return;
        }
        //允许
        addMicView(local.getPermission(), bmUser, enable, context);
    }

    //下麦
    private void addHandsUpView(BMUser bmUser) {
        // Adds the lower-hand row when the target has a raised hand and is either the local user
        // or being viewed by a MASTER or MANAGER.
        BMParticipantVM participantVM = BMRoom.getInstance().getBMParticipantVM();
        BMUser local = participantVM.getLocalBMUser();
        View.OnClickListener onClickListener = v -> {
            // The raised state is checked again at tap time, so if the hand was lowered after the
            // menu opened, the tap just closes the menu.
            if (mOnMenuOnClickListener != null && bmUser.isRaiseHands()) {
                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_RAISE_HANDS_DOWN, bmUser.getUserId(), bmUser.getNickName(), false);
            }

            dismiss();
        };
        if ((bmUser.isLocal() && bmUser.isRaiseHands()) ||
                (!bmUser.isLocal() && (local.getPermission() == BCConstant.BCUserPermission.MASTER || local.getPermission() == BCConstant.BCUserPermission.MANAGER) &&
                        bmUser.isRaiseHands())) {
            mLlUserMenuList.addView(createView(context, context.getString(R.string.boom_string_user_list_down_hands), onClickListener, bmUser));
        }
    }

    //设为主画面 / 取消主画面
    private void addMainScreen(BMUser bmUser) {
        // Adds the lock or unlock main-screen row, chosen by whether the target's stream model is
        // locked.
        BMRoom bmRoom = BMRoom.getInstance();
        BMParticipantVM participantVM = bmRoom.getBMParticipantVM();
        BMRoomStateVM bmRoomStateVM = bmRoom.getBMRoomStateVM();
        BMUser local = participantVM.getLocalBMUser();

        // Layout restriction: mode 1 hides the row from HONORED_GUEST and lower ranks, and mode 2
        // hides it from ATTENDEE and lower. Other values add no restriction here.
        if (bmRoomStateVM.getOnlyMainLayout() == 1 && local.getPermission().ordinal() >= BCConstant.BCUserPermission.HONORED_GUEST.ordinal()) {
            return;
        }
        if (bmRoomStateVM.getOnlyMainLayout() == 2 && local.getPermission().ordinal() >= BCConstant.BCUserPermission.ATTENDEE.ordinal()) {
            return;
        }

        BMStreamModelVM bmStreamModelVM = bmRoom.getBMStreamModelVM();

        if (bmStreamModelVM == null) {
            return;
        }

        BMStreamModel streamModel;

        // Third-party targets are looked up by their screen stream and all others by their main
        // stream; a missing model means no row.
        if (bmUser.isTp()) {
            streamModel = bmStreamModelVM.getStreamModel(bmUser.getUserId(), TypeStreamModel.TYPE_SCREEN);
        } else {
            streamModel = bmStreamModelVM.getStreamModel(bmUser.getUserId(), TypeStreamModel.TYPE_MAIN);
        }

        if (streamModel == null) {
            return;
        }

        // In a workshop, both the local user and the target must rank at HONORED_GUEST_V or
        // higher.
        if (bmRoom.isInWorkShops()) {
            if (local.getPermission().ordinal() > BCConstant.BCUserPermission.HONORED_GUEST_V.ordinal()
                    || bmUser.getPermission().ordinal() > BCConstant.BCUserPermission.HONORED_GUEST_V.ordinal()) {
                return;
            }
        }
        View.OnClickListener onClickListener = v -> {
            if (mOnMenuOnClickListener != null) {
                // Lock state is read again at tap time from the captured model, while the label
                // used the state at build time.
                if (streamModel.isLock()) {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_UNMAIN, bmUser.getUserId(), bmUser.getNickName(), false);
                } else {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_MAIN, bmUser.getUserId(), bmUser.getNickName(), false);
                }
            }

            dismiss();
        };
        int stringRes = streamModel.isLock() ?
                R.string.boom_string_unswip_main :
                R.string.boom_string_swip_main;

        mLlUserMenuList.addView(createView(context, context.getString(stringRes), onClickListener, bmUser));
    }

    //分享屏幕
    private void addShareScreen(BMUser bmUser) {
        // Adds the stop-sharing row for a target that has a share-screen stream. For another user
        // it also needs a manager-level local user outside a workshop. The tap sends SHAER_SCREEN
        // with false.
        BMRoom bmRoom = BMRoom.getInstance();
        BMParticipantVM participantVM = bmRoom.getBMParticipantVM();
        BMUser local = participantVM.getLocalBMUser();

        if (!bmUser.isLocal()) {//非本地用户 显示只允许自己开启屏幕分享
            if (bmRoom.isInWorkShops() || local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal()) {
                return;
            }
        }

        if (!bmUser.hasShareScreen()) {//是否有共享流
            return;
        }

        if (bmUser.isTp()) {//不显示三方的流
            return;
        }

        View.OnClickListener onClickListener = v -> {
            if (mOnMenuOnClickListener != null) {
                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_SHAER_SCREEN, bmUser.getUserId(), bmUser.getNickName(), false);
            }
            dismiss();
        };

        int stringRes = R.string.boom_string_screen_close2;

        mLlUserMenuList.addView(createView(context, context.getString(stringRes), onClickListener, bmUser));
    }

    //设为焦点
    private void addFocusScreen(BMUser bmUser) {
        // Adds set-focus for a target whose main stream model exists and is not yet forced.
        BMRoom bmRoom = BMRoom.getInstance();

        BMStreamModelVM bmStreamModelVM = bmRoom.getBMStreamModelVM();

        if (bmStreamModelVM == null) {
            return;
        }
        BMStreamModel bmStreamModel = bmStreamModelVM.getStreamModel(bmUser.getUserId(), TypeStreamModel.TYPE_MAIN);

        if (bmStreamModel == null) {
            return;
        }

        if (bmStreamModel.isForce()) {
            return;
        }



        BMUser local = bmRoom.getBMParticipantVM().getLocalBMUser();

        // Non-local targets need a manager-level local user and a room that is not in workshop
        // mode.
        if (!bmUser.isLocal()) {//非本地用户 需管理员权限且不在研讨会中
            if (bmRoom.isInWorkShops() || local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal()) {
                return;
            }
        }

        // The lambda is built before the big-room filter below; if that filter returns, the lambda
        // is simply discarded.
        View.OnClickListener onClickListener = v -> {
            if (mOnMenuOnClickListener != null) {
                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_SET_FOCUS_SCREEN, bmUser.getUserId(), bmUser.getNickName(), false);
            }
            dismiss();
        };

        // Big rooms also require the target to rank HONORED_GUEST_V or higher. In other rooms only
        // the manager check applies, which also keeps a lower-ranked local user from focusing
        // themselves.
        if (isBigRoom()) {
            if (local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal() ||
                    bmUser.getPermission().ordinal() > BCConstant.BCUserPermission.HONORED_GUEST_V.ordinal()) {
                return;
            }
        } else {
            if (local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal()) {
                return;
            }
        }

        int stringRes = R.string.boom_string_focus_screen;

        mLlUserMenuList.addView(createView(context, context.getString(stringRes), onClickListener, bmUser));
    }

    //取消设为焦点
    private void addUnFocusScreen(BMUser bmUser) {
        // Adds cancel-focus when the target's main or screen stream is forced. The rank rules that
        // follow match addFocusScreen.
        BMRoom bmRoom = BMRoom.getInstance();
        BMStreamModelVM bmStreamModelVM = bmRoom.getBMStreamModelVM();
        BMParticipantVM bmParticipantVM = bmRoom.getBMParticipantVM();

        if (bmStreamModelVM == null) {
            return;
        }

        if (bmParticipantVM == null) {
            return;
        }

        BMStreamModel smain = bmStreamModelVM.getStreamModel(bmUser.getUserId(), TypeStreamModel.TYPE_MAIN);
        BMStreamModel sscreen = bmStreamModelVM.getStreamModel(bmUser.getUserId(), TypeStreamModel.TYPE_SCREEN);
        boolean isShowItem = false;
        // Either forced stream is enough; both null or both unforced means no row.
        if (smain != null && smain.isForce()) {
            isShowItem = true;
        }
        if (sscreen != null && sscreen.isForce()) {
            isShowItem = true;
        }
        if (!isShowItem) {
            return;
        }
        BMUser local = bmParticipantVM.getLocalBMUser();


        if (!bmUser.isLocal()) {//非本地用户 需管理员权限且不在研讨会中
            if (bmRoom.isInWorkShops() || local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal()) {
                return;
            }
        }

        View.OnClickListener onClickListener = v -> {
            if (mOnMenuOnClickListener != null) {
                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_SET_UNFOCUS_SCREEN, bmUser.getUserId(), bmUser.getNickName(), false);
            }
            dismiss();
        };

        if (isBigRoom()) {
            if (local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal() ||
                    bmUser.getPermission().ordinal() > BCConstant.BCUserPermission.HONORED_GUEST_V.ordinal()) {
                return;
            }
        } else {
            if (local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal()) {
                return;
            }
        }

        int stringRes = R.string.boom_string_un_focus_screen;

        mLlUserMenuList.addView(createView(context, context.getString(stringRes), onClickListener, bmUser));
    }

    //设为焦点共享屏
    private void addFocusSharedScreen(BMUser bmUser) {
        // Adds set-focus for the target's screen stream. The stream must exist and not be forced,
        // and the target must report hasShareScreen; the rank rules match addFocusScreen.
        BMRoom bmRoom = BMRoom.getInstance();
        BMStreamModelVM bmStreamModelVM = bmRoom.getBMStreamModelVM();
        BMParticipantVM bmParticipantVM = bmRoom.getBMParticipantVM();

        if (bmStreamModelVM == null) {
            return;
        }

        if (bmParticipantVM == null) {
            return;
        }

        BMStreamModel bmStreamModel = bmStreamModelVM.getStreamModel(bmUser.getUserId(), TypeStreamModel.TYPE_SCREEN);

        if (bmStreamModel == null) {
            return;
        }

        if (bmStreamModel.isForce()) {
            return;
        }
        BMUser local = bmParticipantVM.getLocalBMUser();


        if (!bmUser.isLocal()) {//非本地用户 需管理员权限且不在研讨会中
            if (bmRoom.isInWorkShops() || local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal()) {
                return;
            }
        }

        if (!bmUser.hasShareScreen()) {
            return;
        }

        View.OnClickListener onClickListener = v -> {
            if (mOnMenuOnClickListener != null) {
                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_SET_SHARED_FOCUS_SCREEN, bmUser.getUserId(), bmUser.getNickName(), false);
            }
            dismiss();
        };

        if (isBigRoom()) {
            if (local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal() ||
                    bmUser.getPermission().ordinal() > BCConstant.BCUserPermission.HONORED_GUEST_V.ordinal()) {
                return;
            }
        } else {
            if (local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal()) {
                return;
            }
        }

        int stringRes = R.string.boom_string_shared_focus_screen;

        mLlUserMenuList.addView(createView(context, context.getString(stringRes), onClickListener, bmUser));
    }

    //移除
    private void addRemoveMeetingView(BMUser bmUser) {
        // Adds the remove row; in a workshop the label switches to its workshop variant.
        BMRoom bmRoom = BMRoom.getInstance();
        BMParticipantVM participantVM = bmRoom.getBMParticipantVM();
        BMUser local = participantVM.getLocalBMUser();


        if (bmUser.isLocal()) {
            return;
        }
        // The local user must strictly outrank the target and rank MANAGER or higher. For example,
        // a MANAGER cannot remove another MANAGER, because equal ordinals fail the first clause.
        if (local.getPermission().ordinal() >= bmUser.getPermission().ordinal() || local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal()) {
            return;
        }

        View.OnClickListener onClickListener = v -> {
            if (mOnMenuOnClickListener != null) {
                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_EVICTED, bmUser.getUserId(), bmUser.getNickName(), false);
            }
            dismiss();
        };
        // True whenever the local user is MASTER or MANAGER; otherwise it needs a target that is
        // not AUDIENCE.
        boolean isConditionOpen = (local.getPermission() == BCConstant.BCUserPermission.MASTER || local.getPermission() == BCConstant.BCUserPermission.MANAGER) ||
                (local.getPermission() != BCConstant.BCUserPermission.MASTER && local.getPermission() != BCConstant.BCUserPermission.MANAGER && bmUser.getPermission() != BCConstant.BCUserPermission.AUDIENCE);

        if (!isConditionOpen) {
            return;
        }

        int stringRes;
        stringRes = bmRoom.isInWorkShops() ? R.string.boom_string_move_room_live : R.string.boom_string_move_room;
        mLlUserMenuList.addView(createView(context, context.getString(stringRes), onClickListener, bmUser));
    }

    //移动至等候室
    private void addMoveToWaitingRoomView(BMUser bmUser){
        // Uses the same rank rules as addRemoveMeetingView. It also requires an open waiting room,
        // a room not in workshop mode, and a target that is not a meeting-outside third party.
        BMRoom bmRoom = BMRoom.getInstance();
        BMParticipantVM participantVM = bmRoom.getBMParticipantVM();
        BMUser local = participantVM.getLocalBMUser();
        if (bmUser.isLocal()) {
            return;
        }

        if (local.getPermission().ordinal() >= bmUser.getPermission().ordinal() || local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal()) {
            return;
        }
        // A missing room state is treated like a closed waiting room.
        if(bmRoom.getBMRoomStateVM() == null || !bmRoom.getBMRoomStateVM().isOpenWaitingRoom()){
            return;
        }

        View.OnClickListener onClickListener = v -> {
            if (mOnMenuOnClickListener != null) {
                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_WAITING_ROOM, bmUser.getUserId(), bmUser.getNickName(), false);
            }
            dismiss();
        };
        boolean isConditionOpen = (local.getPermission() == BCConstant.BCUserPermission.MASTER || local.getPermission() == BCConstant.BCUserPermission.MANAGER) ||
                (local.getPermission() != BCConstant.BCUserPermission.MASTER && local.getPermission() != BCConstant.BCUserPermission.MANAGER && bmUser.getPermission() != BCConstant.BCUserPermission.AUDIENCE);

        if (!isConditionOpen) {
            return;
        }

        // Workshop rooms and meeting-outside third-party targets never get this row.
        if (bmRoom.isInWorkShops() || bmUser.isMeetingOutSideTp()) {
            return;
        }

        int stringRes = R.string.boom_string_move_waiting_room;

        mLlUserMenuList.addView(createView(context, context.getString(stringRes), onClickListener, bmUser));
    }

    //重命名
    private void addReNameView(BMUser bmUser) {

        // Adds rename when the feature is visible and either the local user may rename themselves
        // under the room's rule or may rename the target by rank.
        if(!isShowChangeName()){
            return;
        }

        BMRoom bmRoom = BMRoom.getInstance();
        BMParticipantVM participantVM = bmRoom.getBMParticipantVM();
        BMUser local = participantVM.getLocalBMUser();
        // Self-rename rule: 0 lets anyone rename themselves, 1 requires HONORED_GUEST_V or higher,
        // and 2 requires MANAGER or higher. Any other value closes this path, leaving only the
        // rank-based fallback below.
        int modifyNameEnable = bmRoom.getBMRoomStateVM().getModifyNameEnable();

        boolean isConditionOpen = bmUser.isLocal() &&
                ((modifyNameEnable == 0
                        || (modifyNameEnable == 1 && bmUser.getPermission().ordinal() <= BCConstant.BCUserPermission.HONORED_GUEST_V.ordinal())
                        || (modifyNameEnable == 2 && bmUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal()))
                );

        // Third-party targets never get the rename row, whatever the rule allows.
        if (bmUser.isTp()) {
            return;
        }

        if (!isConditionOpen) {
            // Fallback, used for other users and for blocked self-rename. It allows renaming when
            // the local user outranks the target and sits above HONORED_GUEST, or ranks MANAGER or
            // higher. For example, under rule 2 an ATTENDEE viewing themselves fails both clauses,
            // since equal ranks fail the first, so no row appears.
            boolean canRenameOthers = (local.getPermission().ordinal() < bmUser.getPermission().ordinal() &&
                    local.getPermission().ordinal() < BCConstant.BCUserPermission.HONORED_GUEST.ordinal())
                    || local.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal();
            if (!canRenameOthers) {
                return;
            }
        }

        View.OnClickListener onClickListener = v -> {
            if (mOnMenuOnClickListener != null) {
                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_NAME, bmUser.getUserId(), bmUser.getNickName(), false);
            }
            dismiss();
        };
        int stringRes = R.string.boom_string_change_nickname;

        mLlUserMenuList.addView(createView(context, context.getString(stringRes), onClickListener, bmUser));
    }

    /**
     * Only a MASTER sees this row, and only for non-local desktop targets. It offers revoking
     * co-host from a MANAGER, or granting it to a HONORED_GUEST or ATTENDEE, and adds nothing in
     * big rooms.
     */
    private void addSettingCoHostView(final BMUser bmUser) {
        final BMRoom bmRoom = BMRoom.getInstance();
        BMParticipantVM participantVM = bmRoom.getBMParticipantVM();
        BMUser local = participantVM.getLocalBMUser();

        if (local.getPermission() != BCConstant.BCUserPermission.MASTER) {
            return;
        }

        if (bmUser.isLocal() || bmUser.isMobile() || bmUser.isTp()) {
            return;
        }
        if (bmUser.getPermission() == BCConstant.BCUserPermission.MANAGER) {
            View.OnClickListener onClickListener = v -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_MANAGER, bmUser.getUserId(), bmUser.getNickName(), false);
                    // After the listener call, an event message naming both users is sent with the
                    // target id; it is skipped along with the listener call when the listener is
                    // null.
                    bmRoom.sendEventMessage(EventAction.FRIEND_UN_CO_HOST_AFF_CLICK, 1, local.getNickName() + "将" + bmUser.getNickName() + "撤销联席主持人", bmUser.getUserId());
                }

                dismiss();
            };
            // The big-room check comes after the lambda is built, so in big rooms the row is
            // simply not added.
            if (isBigRoom()) {
                return;
            }

            String stringRes = context.getString(R.string.boom_string_get_manager, RoleNameConfig.NAME_CO_HOST(context));

            mLlUserMenuList.addView(createView(context, stringRes, onClickListener, bmUser));
            return;
        }

        // Any other target rank, such as AUDIENCE or another MASTER, gets no co-host row.
        if (bmUser.getPermission() != BCConstant.BCUserPermission.HONORED_GUEST && bmUser.getPermission() != BCConstant.BCUserPermission.ATTENDEE) {
            return;
        }

        View.OnClickListener onClickListener = v -> {
            if (mOnMenuOnClickListener != null) {
                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_MANAGER, bmUser.getUserId(), bmUser.getNickName(), true);
                bmRoom.sendEventMessage(EventAction.FRIEND_CO_HOST_AFF_CLICK, 1, local.getNickName() + "将" + bmUser.getNickName() + "设为联席主持人", bmUser.getUserId());
            }

            dismiss();
        };

        if (isBigRoom()) {
            return;
        }

        String stringRes = context.getString(R.string.boom_string_set_manager, RoleNameConfig.NAME_CO_HOST(context));

        mLlUserMenuList.addView(createView(context, stringRes, onClickListener, bmUser));
    }

    //升嘉宾和权限
    private void addSettingHonoredView(BMUser bmUser) {
        // Grants or revokes the guest role. It needs a manager-level local user who outranks the
        // target, a non-local desktop target, a meeting config, and a room that is not big.
        BMRoom bmRoom = BMRoom.getInstance();
        BMParticipantVM participantVM = bmRoom.getBMParticipantVM();
        if (participantVM == null) {
            return;
        }
        BMUser local = participantVM.getLocalBMUser();
        if (local.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal() || local.getPermission().ordinal() >= bmUser.getPermission().ordinal()) {
            return;
        }
        if (bmUser.isLocal() || bmUser.isMobile() || bmUser.isTp()) {//移动端和三方 先屏蔽掉
            return;
        }

        if (BMRoom.getInstance().getBMMeetingConfig() == null) {
            return;
        }

        if (isBigRoom()) {
            return;
        }
        // A current HONORED_GUEST gets the revoke row; every other lower-ranked target gets the
        // grant row. Both labels fill in the guest role name from RoleNameConfig.
        if (bmUser.getPermission() == BCConstant.BCUserPermission.HONORED_GUEST) {
            View.OnClickListener onClickListener = v -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_HONORED, bmUser.getUserId(), bmUser.getNickName(), false);
                    bmRoom.sendEventMessage(EventAction.FRIEND_UN_GUEST_HOST_AFF_CLICK, 1, local.getNickName() + "将" + bmUser.getNickName() + "撤销嘉宾", bmUser.getUserId());
                }
                dismiss();
            };
            int stringRes = R.string.boom_string_get_honored;
            String nameStr = RoleNameConfig.NAME_GUEST(context);

            mLlUserMenuList.addView(createView(context, context.getString(stringRes, nameStr), onClickListener, bmUser));
            return;
        } else {
            View.OnClickListener onClickListener = v -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_HONORED, bmUser.getUserId(), bmUser.getNickName(), true);
                    bmRoom.sendEventMessage(EventAction.FRIEND_GUEST_HOST_CLICK, 1, local.getNickName() + "将" + bmUser.getNickName() + "设为嘉宾", bmUser.getUserId());
                }

                dismiss();
            };
            int stringRes = R.string.boom_string_set_honored;
            String nameStr = RoleNameConfig.NAME_GUEST(context);

            mLlUserMenuList.addView(createView(context, context.getString(stringRes, nameStr), onClickListener, bmUser));
        }
    }

    //主持人权限
    private void addSettingHostView(final BMUser bmUser) {
        // Two cases. The room creator viewing another MASTER gets a revoke-host row. Otherwise, a
        // MASTER viewing a non-local desktop MANAGER, HONORED_GUEST or ATTENDEE gets a set-host
        // row that asks for confirmation first.
        final BMRoom bmRoom = BMRoom.getInstance();
        BMParticipantVM participantVM = bmRoom.getBMParticipantVM();
        BMUser local = participantVM.getLocalBMUser();

        // Creator status comes from the room state. When this branch matches but the target is
        // local or third party, no row is added and the second case is not tried.
        if (bmRoom.getBMRoomStateVM().isCreator(local.getUserId())
                && bmUser.getPermission() == BCConstant.BCUserPermission.MASTER) {
            if (bmUser.isLocal() || bmUser.isTp()) {
                return;
            }
            View.OnClickListener onClickListener = v -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_MASTER, bmUser.getUserId(), bmUser.getNickName(), false);
                    bmRoom.sendEventMessage(EventAction.FRIEND_UN_HOST_AFF_CLICK, 1, local.getNickName() + "将" + bmUser.getNickName() + "撤销主持人", bmUser.getUserId());
                }
                dismiss();
            };
            String roleName = RoleNameConfig.NAME_HOST(context);
            String stringRes = context.getString(R.string.boom_string_get_master, roleName);

            mLlUserMenuList.addView(createView(context, stringRes, onClickListener, bmUser));

        } else if (local.getPermission() == BCConstant.BCUserPermission.MASTER &&
                !bmUser.isLocal() &&
                (bmUser.getPermission() == BCConstant.BCUserPermission.MANAGER ||
                        bmUser.getPermission() == BCConstant.BCUserPermission.HONORED_GUEST ||
                        bmUser.getPermission() == BCConstant.BCUserPermission.ATTENDEE) && !bmUser.isMobile() && !bmUser.isTp()) {//移动端和三方 先屏蔽掉
            View.OnClickListener onClickListener = v -> {
                // Checked at tap time: in a big room only a MANAGER target goes ahead, while
                // others get a toast and the menu stays open.
                if (bmUser.getPermission() != BCConstant.BCUserPermission.MANAGER) {
                    if (isBigRoom()) {
                        ToastUtils.showMessage(context, 1, context.getString(R.string.boom_string_meeting_not));
                        return;
                    }
                }
                // Confirmation dialog showing the target's name and the host role name. The
                // listener call, the event message and the dismiss all run in onConfirm, so
                // cancelling leaves the menu open.
                Tips2Dialog tipsDialog = new Tips2Dialog(context, R.layout.boom_dialog_meeting_tips2_2);
                tipsDialog.setTitleVisibility(View.VISIBLE).setTitleHtml(context.getString(R.string.boom_string_meeting_set_master_title, bmUser.getNickName(), RoleNameConfig.NAME_HOST(context))).setContent(context.getString(R.string.boom_string_meeting_set_master_content, RoleNameConfig.NAME_HOST(context), RoleNameConfig.NAME_HOST(context))).setOnResultListener(new Tips2Dialog.OnResultListener() {
                    @Override
                    public void onConfirm() {
                        if (mOnMenuOnClickListener != null) {
                            mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_MASTER, bmUser.getUserId(), bmUser.getNickName(), true);
                            bmRoom.sendEventMessage(EventAction.FRIEND_HOST_AFF_CLICK, 1, local.getNickName() + "将" + bmUser.getNickName() + "设为主持人", bmUser.getUserId());
                        }
                        dismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                tipsDialog.show();
            };

            // In big rooms, targets at HONORED_GUEST rank or lower get no row at all.
            if (bmUser.getPermission().ordinal() >= BCConstant.BCUserPermission.HONORED_GUEST.ordinal() && isBigRoom()) {
                return;
            }

            String roleName = RoleNameConfig.NAME_HOST(context);
            String stringRes = context.getString(R.string.boom_string_set_master, roleName);

            mLlUserMenuList.addView(createView(context, stringRes, onClickListener, bmUser));
        }
    }

    /**
     * Shared by the forbid-audio and open-audio paths. permission is the local user's rank, and
     * enable is the target's audio state at build time; it sets the label and the negated value
     * sent on a direct toggle.
     */
    private void addMicView(BCConstant.BCUserPermission permission, BMUser user, boolean enable, Context context) {
        View.OnClickListener onClickListener = v -> {
            BMRoom room = BMRoom.getInstance();
            if (mOnMenuOnClickListener != null) {

                // The room-level mic lock for the local role shows a toast and returns without
                // dismissing.
                if (!isMicClickEnable()) {
                    ToastUtils.showMessage(context, 1, context.getResources().getString(R.string.boom_string_meeting_forbid));
                    return;
                }
                // A remote target with the app in the background and the mic off is not asked; the
                // toast explains why and the menu closes.
                if (!user.isLocal() && user.isInBackground() && !enable) {
                    ToastUtils.showMessage(context, 1, context.getString(R.string.boom_app_is_background));
                    dismiss();
                    return;
                }
                boolean isHandUp = user.isAudioRaiseHands();
                // Workshop case: the local user ranks below MANAGER, the role may not open its own
                // audio, the mic is off, and the target is themselves. A dialog offers to raise
                // the audio hand or, if it is already raised, to withdraw it, and AUDIO_VIDEO is
                // sent with the negated hand state.
                if (room.isInWorkShops() && permission.ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal() &&
                        !room.getBMRoomStateVM().isSelfOpenAudio(permission) && !enable && user.isLocal()) {//选中的只能是自己
                    if (!user.isCanAudio()) {
                        return;
                    }
                    //下麦请求
                    Tips2Dialog tipsDialog = new Tips2Dialog(context, R.layout.boom_dialog_meeting_tips2_2);
                    tipsDialog.setContent(isHandUp ? context.getString(R.string.boom_string_meeting_no_video_down_hands_tips) :
                                    context.getString(R.string.boom_string_meeting_no_audio_hands_tips, RoleNameConfig.NAME_HOST(context)))
                            .setTitle(context.getString(isHandUp ? R.string.boom_string_request_audio : R.string.boom_string_meeting_all_no_audio)).setCancelText(isHandUp ? R.string.boom_string_still_video_raise_hands : R.string.boom_string_cancel).setOkText(isHandUp ? R.string.boom_string_down_video_hands_request : R.string.boom_string_request_audio)
                            .setOnResultListener(new Tips2Dialog.OnResultListener() {
                                @Override
                                public void onConfirm() {
                                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_AUDIO_VIDEO, user.getUserId(), user.getNickName(), !isHandUp);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    tipsDialog.show();
                    // Skips the dismiss below, leaving the menu open behind the dialog.
                    return;
                } else {
                    // Approving a remote raised hand in a workshop. Audience roles are granted
                    // audio outright, while others get one of two agree actions chosen by whether
                    // their audio is live right now.
                    if (room.isInWorkShops() && isHandUp && !user.isLocal()) {
                        if (user.getPermission() == BCConstant.BCUserPermission.AUDIENCE || user.getPermission() == BCConstant.BCUserPermission.AUDIENCE_A) {
                            mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_ALLOW_AUDIO,
                                    user.getUserId(), user.getNickName(), true);
                        } else {
                            //允许开麦
                            if (user.getAudioEnable(user.getStreamId())) {
                                // Audio state is read again here instead of using enable, so it
                                // reflects the moment of the tap.
                                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_NO_MUTE_AGREE_RAISE_HANDS,
                                        user.getUserId(), user.getNickName(), true);
                            } else {
                                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_MUTE_ALLOW_AUDIO_RAISE_HANDS,
                                        user.getUserId(), user.getNickName(), true);
                            }
                        }
                    } else if (room.needAudioHandUp() && !BMRoom.getInstance().getConsentApplyAudio()) {//需举手申请开麦
                        // Hand-raising is required and no consent has been given, so a request
                        // dialog opens; dismiss still runs afterwards.
                        Tips2Dialog tipsDialog = new Tips2Dialog(context, R.layout.boom_dialog_meeting_tips2_2);
                        tipsDialog.setContent(isHandUp ? context.getString(R.string.boom_string_meeting_no_video_down_hands_tips) : context.getString(R.string.boom_string_meeting_request_audio_mes)).setTitle(context.getString(R.string.boom_string_meeting_request_audio_tips)).setCancelText(isHandUp ? R.string.boom_string_still_video_raise_hands : R.string.boom_string_cancel).setOkText(isHandUp ? R.string.boom_string_down_video_hands_request : R.string.boom_string_request_audio).setOnResultListener(new Tips2Dialog.OnResultListener() {
                            @Override
                            public void onConfirm() {
                                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_AUDIO_VIDEO, user.getUserId(), user.getNickName(), !isHandUp);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        tipsDialog.show();
                    } else {
                        // Direct toggle that sends the opposite of the build-time state: enable
                        // true sends false, which mutes.
                        mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_MIC,
                                user.getUserId(), user.getNickName(), !enable);
                    }
                }
            }
            dismiss();
        };
        // The label names the action to take, so a live mic reads as close.
        int stringRes = enable ? R.string.boom_string_mic_close : R.string.boom_string_mic_open;
        mLlUserMenuList.addView(createView(context, context.getString(stringRes), onClickListener, user));
    }

    /**
     * Inflates one full-width row 48 dp tall. The text view, not the whole row, receives the
     * click.
     */
    private View createView(Context context, String title, View.OnClickListener onClickListener, BMUser bmUser) {
        View view = LayoutInflater.from(context).inflate(R.layout.boom_item_dialog_user_menu, null);
        final TextView tvTitle = view.findViewById(R.id.tv_item_dialog_user_menu);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 48)));
        tvTitle.setOnClickListener(onClickListener);
        tvTitle.setText(title);
        // The upload-log row is recognised by comparing its title with that string resource. While
        // an upload is running, the row is greyed out and relabelled, though its tap still closes
        // the menu.
        if (title.equals(context.getString(R.string.boom_string_remote_upload_log)) && bmUser.isRemoteUploadLog()) {
            tvTitle.setTextColor(context.getResources().getColor(R.color.boom_color_999999));
            tvTitle.setText(context.getString(R.string.boom_string_uploding_logs));
        } else {
            tvTitle.setTextColor(context.getResources().getColor(R.color.color_216BFF));
        }
        return view;
    }

    /**
     * Opens the per-user settings fragment through the hosting activity and passes the target id
     * under the key userId. It does nothing when the context is not an IMeetingInterface activity
     * or when no fragment comes back.
     */
    protected void switchUserMeetingSetting(BMUser bmUser) {
        IMeetingInterface imi = obtainMeetingInterface();
        if (imi != null) {
            Fragment fragment = imi.updateFragmentState(13, BMConstants.TypeFragmentState.TYPE_ADD);
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", bmUser.getUserId());
                fragment.setArguments(bundle);
            }
        }
    }

    /**
     * 是否显示改名
     *
     * @return true 显示
     */
    public boolean isShowChangeName() {
        // Unlike the other is* checks here, a missing room state, participant VM or local user
        // yields false, which hides rename.
        if (RoomPreserver.getInstance().getAppearanceConfig().isHideModifyName()) {
            return false;
        }
        BMRoom room = BMRoom.getInstance();
        if (room.getBMRoomStateVM() == null) {
            return false;
        }
        BMParticipantVM participantVM = room.getBMParticipantVM();
        if (participantVM == null) {
            return false;
        }
        BMUser local = participantVM.getLocalBMUser();
        if (local == null) {
            return false;
        }
        return true;
    }

    /**
     * 是否显示麦克风开关
     *
     * @return 是否显示麦克风开关
     */
    public boolean isShowMic() {
        // Shows the mic whenever any piece of state is missing. Otherwise each ranked role follows
        // its own hideMicrophone flag, and AUDIENCE, like any unlisted role, always sees the mic.
        BMRoom room = BMRoom.getInstance();
        BMRoomStateVM stateVM = room.getBMRoomStateVM();
        if (stateVM == null) {
            return true;
        }
        BMParticipantVM participantVM = room.getBMParticipantVM();
        if (participantVM == null) {
            return true;
        }
        BMUser local = participantVM.getLocalBMUser();
        if (local == null) {
            return true;
        }
        SettingInfo settingInfo = stateVM.getSettingInfo();
        if (settingInfo == null) {
            return true;
        }
        BCConstant.BCUserPermission permission = local.getPermission();
        if (permission == null) {
            return true;
        }
        switch (permission) {
            case MASTER: {
                return !settingInfo.getMaster().hideMicrophone;
            }
            case MANAGER: {
                return !settingInfo.getAdmin().hideMicrophone;
            }
            case HONORED_GUEST: {
                return !settingInfo.getGuest().hideMicrophone;
            }
            case ATTENDEE: {
                return !settingInfo.getUser().hideMicrophone;
            }
            case AUDIENCE: {
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * 是否可以点击麦克风开关
     *
     * @return 是否可以点击麦克风开关
     */
    public boolean isMicClickEnable() {
        // As in isShowMic, missing state allows the click. joinMicrophoneDisable 0 locks MASTER,
        // MANAGER, HONORED_GUEST and ATTENDEE, 1 locks only HONORED_GUEST and ATTENDEE, and other
        // values lock nobody. For example, value 1 returns true for a MANAGER and false for an
        // ATTENDEE. AUDIENCE and unlisted roles are never locked.
        BMRoom room = BMRoom.getInstance();
        BMRoomStateVM stateVM = room.getBMRoomStateVM();
        if (stateVM == null) {
            return true;
        }
        BMParticipantVM participantVM = room.getBMParticipantVM();
        if (participantVM == null) {
            return true;
        }
        BMUser local = participantVM.getLocalBMUser();
        if (local == null) {
            return true;
        }
        int joinMicrophoneDisable = stateVM.getJoinMicrophoneDisable();
        BCConstant.BCUserPermission permission = local.getPermission();
        if (permission == null) {
            return true;
        }
        switch (permission) {
            case MASTER: {
                if (joinMicrophoneDisable == 0) {
                    return false;
                } else {
                    return true;
                }
            }
            case MANAGER: {
                if (joinMicrophoneDisable == 0) {
                    return false;
                } else {
                    return true;
                }
            }
            case HONORED_GUEST: {
                if (joinMicrophoneDisable == 1 || joinMicrophoneDisable == 0) {
                    return false;
                } else {
                    return true;
                }
            }
            case ATTENDEE: {
                if (joinMicrophoneDisable == 1 || joinMicrophoneDisable == 0) {
                    return false;
                } else {
                    return true;
                }
            }
            case AUDIENCE: {
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * 是否可以点击摄像头开关
     *
     * @return 是否可以点击摄像头开关
     */
    public boolean isCameraClickEnable() {
        // Same role-to-value mapping as isMicClickEnable, but driven by joinCameraDisable.
        BMRoom room = BMRoom.getInstance();
        BMRoomStateVM stateVM = room.getBMRoomStateVM();
        if (stateVM == null) {
            return true;
        }
        BMParticipantVM participantVM = room.getBMParticipantVM();
        if (participantVM == null) {
            return true;
        }
        BMUser local = participantVM.getLocalBMUser();
        if (local == null) {
            return true;
        }
        int joinCameraDisable = stateVM.getJoinCameraDisable();
        BCConstant.BCUserPermission permission = local.getPermission();
        if (permission == null) {
            return true;
        }
        switch (permission) {
            case MASTER: {
                if (joinCameraDisable == 0) {
                    return false;
                } else {
                    return true;
                }
            }
            case MANAGER: {
                if (joinCameraDisable == 0) {
                    return false;
                } else {
                    return true;
                }
            }
            case HONORED_GUEST: {
                if (joinCameraDisable == 1 || joinCameraDisable == 0) {
                    return false;
                } else {
                    return true;
                }
            }
            case ATTENDEE: {
                if (joinCameraDisable == 1 || joinCameraDisable == 0) {
                    return false;
                } else {
                    return true;
                }
            }
            case AUDIENCE: {
                return true;
            }
            default:
                return true;
        }
    }

    /**
     * 是否显示摄像头开关
     *
     * @return 是否显示摄像头开关
     */
    public boolean isShowCamera() {
        // Mirrors isShowMic for the camera, except that AUDIENCE returns false. An AUDIENCE local
        // user therefore never gets a camera row for themselves.
        BMRoom room = BMRoom.getInstance();
        BMRoomStateVM stateVM = room.getBMRoomStateVM();
        if (stateVM == null) {
            return true;
        }
        BMParticipantVM participantVM = room.getBMParticipantVM();
        if (participantVM == null) {
            return true;
        }
        BMUser local = participantVM.getLocalBMUser();
        if (local == null) {
            return true;
        }
        SettingInfo settingInfo = stateVM.getSettingInfo();
        if (settingInfo == null) {
            return true;
        }
        BCConstant.BCUserPermission permission = local.getPermission();
        if (permission == null) {
            return true;
        }
        switch (permission) {
            case MASTER: {
                return !settingInfo.getMaster().hideCamera;
            }
            case MANAGER: {
                return !settingInfo.getAdmin().hideCamera;
            }
            case HONORED_GUEST: {
                return !settingInfo.getGuest().hideCamera;
            }
            case ATTENDEE: {
                return !settingInfo.getUser().hideCamera;
            }
            case AUDIENCE: {
                return false;
            }
            default:
                return true;
        }
    }

    /**
     * Returns the context only when it is an Activity that implements IMeetingInterface; any other
     * context, including a wrapper around such an activity, yields null.
     */
    private IMeetingInterface obtainMeetingInterface() {
        final Context context = this.context;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity instanceof IMeetingInterface) {
                return (IMeetingInterface) activity;
            }
        }
        return null;
    }

    /**
     * No-op after dismiss, because dismiss nulls the dialog.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Treats a missing meeting config as a normal, non-big room.
     */
    private boolean isBigRoom() {
        if (BMRoom.getInstance().getBMMeetingConfig() == null) {
            return false;
        }
        return BMRoom.getInstance().getBMMeetingConfig().isBigRoom();
    }


    /**
     * May be called after construction: rows built earlier still reach this listener, because
     * their lambdas read the field when tapped.
     */
    public void setOnMenuOnClickListener(UserListPresenter.OnMenuOnClickListener mOnMenuOnClickListener) {
        this.mOnMenuOnClickListener = mOnMenuOnClickListener;
    }

    /**
     * Closes the window, drops the dialog so that show becomes a no-op, and clears the rows. A
     * second call only repeats release, which does nothing once the list is null.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        release();
    }

    /**
     * Empties and forgets the row list. The null guard lets the dismiss, cancel and direct
     * dismiss() paths all reach it in any order.
     */
    private void release() {
        if (mLlUserMenuList != null) {
            mLlUserMenuList.removeAllViews();
            mLlUserMenuList = null;
        }
    }

    /**
     * Returns false once dismissed, because the dialog reference is gone.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }
}
