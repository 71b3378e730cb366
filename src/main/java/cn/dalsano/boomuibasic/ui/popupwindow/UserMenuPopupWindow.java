/*
 * Builds a numbered popup menu of actions that the local participant may take on one chosen room
 * member, picking each item from both users' roles, device flags and stream state as read from the
 * BMRoom singleton. The constructor runs the add methods in a fixed order, and each one may append
 * an item through createView, so that call order sets both the on-screen order and the numbers
 * shown. Clicking an item reports an action type, the target's id and nickname, and a boolean flag
 * to the listener registered through setOnMenuOnClickListener, then usually dismisses the popup.
 * Dismissing clears the item views and drops the listener, so the instance is meant for a single
 * showing.
 */
package cn.dalsano.boomuibasic.ui.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.opensdk.RoleNameConfig;
import cn.dalsano.pelnotec.opensdk.room.RoomPreserver;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI;
import cn.dalsano.pelnotec.sdk.BMParticipantVM;
import cn.dalsano.pelnotec.sdk.BMRoom;
import cn.dalsano.pelnotec.sdk.BMStreamModelVM;
import cn.dalsano.pelnotec.sdk.bean.BMRoomInterface;
import cn.dalsano.pelnotec.sdk.bean.BMStreamModel;
import cn.dalsano.pelnotec.sdk.bean.BMUser;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.boomuibasic.ui.interfaces.manager.OpenInterfaceManager;
import cn.dalsano.boomuibasic.ui.interfaces.resources.UserListDefaultResources;
import cn.dalsano.boomuibasic.ui.presenter.UserListPresenter;
import cn.dalsano.boomuibasic.ui.widget.dialog.Tips2Dialog;
import cn.dalsano.boomuibasic.utils.ToastUtils;
import cn.dalsano.event.EventAction;

import com.boom.ui.basic.R;

/**
 * Role checks compare BCUserPermission ordinals: a value at or below MANAGER's ordinal is treated
 * as having management rights, and a larger ordinal as a lower rank.
 */
public class UserMenuPopupWindow extends PopupWindow implements View.OnKeyListener {

    /**
     * Kept for inflating items and resolving strings; the popup holds it for its whole life.
     */
    private Context context;
    /**
     * Container that the item views are appended to; set to null by release, so items can only be
     * added before the first dismiss.
     */
    private LinearLayout mLlUserMenuList;
    /**
     * Counts every item createView has built, so a caller can see whether the menu ended up empty.
     */
    private int mItemCount;
    /**
     * Starts false so the first item hides its divider; createView sets it to true after the first
     * item.
     */
    private boolean showDivider;
    /**
     * Running 1-based number that createView prefixes to each item's label.
     */
    private int position;
    /**
     * Receives every menu action; it may be null, and each click handler checks for that before
     * calling it.
     */
    private UserListPresenter.OnMenuOnClickListener mOnMenuOnClickListener;

    public UserMenuPopupWindow(Context context, BMUser user) {
        super(context);
        this.context = context;
        // Width is a fixed 155dp and height follows the item count; focusable plus
        // outside-touchable lets a tap outside or the back key close the popup.
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setWidth(DisplayUtil.dip2px(context, 155));
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View contentView = LayoutInflater.from(context).inflate(R.layout.boom_popup_user_menu, null);
        mLlUserMenuList = contentView.findViewById(R.id.ll_user_menu_list);

        // A signal user only gets the main-screen and remove items; everyone else goes through the
        // full list below, in this order.
        if(user.isSignal()) {
            addMainScreen(user);
            addRemoveMeetingView(user);
        }else {
            addAllowAudioView(user);
            addForbidAudioView(user);
            addOpenVideoView(user);

            addFocusScreen(user);
            addUnFocusScreen(user);
            addFocusSharedScreen(user);

            addShareScreen(user);
            addReNameView(user);
            addHandsUpView(user);
            addMainScreen(user);
            addSettingCoHostView(user);
            addSettingHostView(user);
            addRemoveMeetingView(user);
        }

        // The content view is attached only after all items are added, so the wrap-content height
        // is measured with the final list.
        setContentView(contentView);
        setAnimationStyle(R.style.Boom_Alpha_Animation);
    }

    /**
     * Offers "allow audio" only for an AUDIENCE target when the local user is MASTER or MANAGER
     * and the target is neither mobile nor tp; the click sends ALLOW_AUDIO with true.
     */
    private void addAllowAudioView(final BMUser bmUser) {
        BMRoom bmRoom = BMRoom.getInstance();
        BMUser localBmUser = bmRoom.getBMParticipantVM().getLocalBMUser();
        if ((bmUser.getPermission() == BCConstant.BCUserPermission.AUDIENCE)  &&
                (localBmUser.getPermission() == BCConstant.BCUserPermission.MASTER || localBmUser.getPermission() == BCConstant.BCUserPermission.MANAGER) &&
                !bmUser.isMobile() && !bmUser.isTp()) {
            View.OnClickListener onClickListener = view -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_ALLOW_AUDIO, bmUser.getUserId(), bmUser.getNickName(), true);
                }
                dismiss();
            };
            int msg = R.string.boom_string_meeting_allow_audio;
            mLlUserMenuList.addView(createView(context, context.getString(msg), onClickListener));
        }
    }

    /**
     * Mirror of addAllowAudioView for an AUDIENCE_A target: it adds a "not allow audio" item
     * sending ALLOW_AUDIO with false, then a mic toggle right after it.
     */
    private void addForbidAudioView(BMUser bmUser) {
        BMRoom bmRoom = BMRoom.getInstance();
        BMUser localBmUser = bmRoom.getBMParticipantVM().getLocalBMUser();
        // The audio state is read once here, so the mic label and the flag sent on click both
        // reflect the state at build time, not at click time.
        boolean isOpenAudio = bmUser.getAudioEnable(bmUser.getStreamId());
        if ((bmUser.getPermission() == BCConstant.BCUserPermission.AUDIENCE_A) &&
                (localBmUser.getPermission() == BCConstant.BCUserPermission.MASTER || localBmUser.getPermission() == BCConstant.BCUserPermission.MANAGER) &&
                !bmUser.isMobile() && !bmUser.isTp()) {
            View.OnClickListener onClickListener = view -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_ALLOW_AUDIO, bmUser.getUserId(), bmUser.getNickName(), false);
                }
                dismiss();
            };
            int msg = R.string.boom_string_meeting_not_allow_audio;
            mLlUserMenuList.addView(createView(context, context.getString(msg), onClickListener));
            // This mic item goes in here so it sits next to the forbid item; addOpenVideoView
            // skips its own mic item for the same case so the target does not get two.
            addMicView(bmRoom, localBmUser.getPermission(), bmUser, isOpenAudio, context);
        }
    }

    /**
     * Adds a mic item (unless addForbidAudioView has) and then a camera item. A remote user in the
     * background gets a toast instead, and both items are left out. That toast fires while the
     * menu is being built.
     */
    private void addOpenVideoView(BMUser bmUser) {
        BMRoom bmRoom = BMRoom.getInstance();
        BMUser localBmUser = bmRoom.getBMParticipantVM().getLocalBMUser();
        boolean isVideoOpen = bmUser.getVideoEnable(bmUser.getStreamId());
        boolean isAudioOpen = bmUser.getAudioEnable(bmUser.getStreamId());
        if (!bmUser.isLocal() && bmUser.isInBackground()){
            ToastUtils.showMessage(context, 1, context.getString(R.string.boom_app_is_background));
            return;
        }
        // The local user may act on their own tile, or on anyone's tile if they hold management
        // rights; the target must also be allowed both audio and video and must not be mobile or
        // tp.
        if ((bmUser.isLocal() || localBmUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal())
                && bmUser.isCanAudio() && bmUser.isCanVideo()
                && !bmUser.isMobile() && !bmUser.isTp()) {
            View.OnClickListener onClickListener = view -> {
                if (mOnMenuOnClickListener != null) {
                    // Raise-hand state is read at click time, while isVideoOpen was captured when
                    // the menu was built.
                    boolean isVideoRaiseHands = bmUser.isVideoRaiseHands();
                    // A lower-ranked local user in a workshop who tries to turn on their own
                    // camera cannot do it directly: they get a dialog to raise or lower a video
                    // hand instead, and the popup stays open because of the early return.
                    if (bmRoom.isInWorkShops() && localBmUser.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal() && !isVideoOpen && bmUser.isLocal()) {
                        if (bmUser.isCanVideo()) {
                            Tips2Dialog tips2Dialog = new Tips2Dialog(context);
                            tips2Dialog.setContent(
                                            context.getString(isVideoRaiseHands ? R.string.boom_string_meeting_no_video_request_down_tips : R.string.boom_string_meeting_no_video_hands_tips))
                                    .setTitle(isVideoRaiseHands ? context.getString(R.string.boom_string_meeting_no_video_hands_tips) : "")
                                    .setCancelText(isVideoRaiseHands ? R.string.boom_string_still_video_raise_hands : R.string.boom_string_cancel)
                                    .setOkText(isVideoRaiseHands ? R.string.boom_string_down_video_hands_request : R.string.boom_string_raise_video_hands_request);
                            tips2Dialog.setOnResultListener(new Tips2Dialog.OnResultListener() {
                                @Override
                                public void onConfirm() {
                                    // Confirming flips the raise-hand state: when a hand is
                                    // already up this sends false to lower it, otherwise true to
                                    // raise it.
                                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_VIDEO_RAISE_HANDS, bmUser.getUserId(), bmUser.getNickName(), !isVideoRaiseHands);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            tips2Dialog.show();
                        }
                        return;
                    }
                    // For a remote user with a video hand up in a workshop, the click grants the
                    // request instead of toggling the camera.
                    if (bmRoom.isInWorkShops() && isVideoRaiseHands && !bmUser.isLocal()) {
                        mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_VIDEO_ALLOW_RAISE_HANDS, bmUser.getUserId(), bmUser.getNickName(), true);
                    } else {
                        // Otherwise the camera is toggled, asking for the opposite of the state
                        // seen at build time.
                        mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_CAMERA, bmUser.getUserId(), bmUser.getNickName(), !isVideoOpen);
                    }
                }
                dismiss();
            };
            // addForbidAudioView has already added the mic item for an AUDIENCE_A target.
            if (bmUser.getPermission() != BCConstant.BCUserPermission.AUDIENCE_A || (localBmUser.getPermission() != BCConstant.BCUserPermission.MASTER && localBmUser.getPermission() != BCConstant.BCUserPermission.MANAGER)) {
                addMicView(bmRoom, localBmUser.getPermission(), bmUser, isAudioOpen, context);
            }
            // Example: if the camera was on at build time the label reads "close camera" and a
            // click sends CAMERA with false.
            int msg = isVideoOpen ? R.string.boom_string_camera_close : R.string.boom_string_camera_open;
            mLlUserMenuList.addView(createView(context, context.getString(msg), onClickListener));
        }
    }

    private void addHandsUpView(final BMUser bmUser) {
        BMRoom bmRoom = BMRoom.getInstance();
        BMUser localBmUser = bmRoom.getBMParticipantVM().getLocalBMUser();
        // Lowering a raised hand is offered only for a remote, non-mobile, non-tp target whom the
        // local user outranks: the local ordinal must be at most MANAGER and the target's above
        // MANAGER.
        if ((!bmUser.isLocal()) && !bmUser.isMobile() && !bmUser.isTp()) {
            //设置手，本地是管理员
            if (localBmUser.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal()) {
                return;
            }
            if (bmUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal()) {
                return;
            }
            if (bmUser.isRaiseHands()) {
                View.OnClickListener onClickListener = view -> {
                    if (mOnMenuOnClickListener != null) {
                        // The hand state is checked again at click time, since the hand may have
                        // gone down while the menu was open; dismiss still runs either way.
                        if (bmUser.isRaiseHands()) {
                            mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_RAISE_HANDS_DOWN, bmUser.getUserId(), bmUser.getNickName(), false);
                        }
                    }
                    dismiss();
                };
                mLlUserMenuList.addView(createView(context, context.getString(R.string.boom_string_user_list_down_hands), onClickListener));
            }
        }

    }

    /**
     * Offers pinning or unpinning a stream as the main screen; nothing is added in a workshop,
     * without a stream view model, or when the target has no matching stream.
     */
    private void addMainScreen(final BMUser bmUser) {
        BMRoom bmRoom = BMRoom.getInstance();
        if (bmRoom.isInWorkShops()) {
            return;
        }
        BMStreamModelVM bmStreamModelVM = bmRoom.getBMStreamModelVM();
        if (bmStreamModelVM == null) {
            return;
        }
        BMStreamModel streamModel;
        // A tp user's picture lives on the screen-type stream, while everyone else's comes from
        // the main stream.
        if (bmUser.isTp()) {
            streamModel = bmStreamModelVM.getStreamModel(bmUser.getUserId(), BMConstants.TypeStreamModel.TYPE_SCREEN);
        } else {
            streamModel = bmStreamModelVM.getStreamModel(bmUser.getUserId(), BMConstants.TypeStreamModel.TYPE_MAIN);
        }
        if (streamModel == null) {
            return;
        }
        BMStreamModel finalStreamModel = streamModel;
        // The lock flag is read again at click time to choose UNMAIN or MAIN, while the label uses
        // the value read below at build time.
        View.OnClickListener onClickListener = view -> {
            if (mOnMenuOnClickListener != null) {
                if(finalStreamModel.isLock()) {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_UNMAIN, bmUser.getUserId(), bmUser.getNickName(), false);
                }else {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_MAIN, bmUser.getUserId(), bmUser.getNickName(), false);
                }
            }
            dismiss();
        };
        boolean isUnSwip = streamModel.isLock();
        mLlUserMenuList.addView(createView(context, context.getString(isUnSwip ? R.string.boom_string_unswip_main : R.string.boom_string_swip_main), onClickListener));
    }


    /**
     * Only a MASTER may change co-host status, and only for a remote, non-mobile, non-tp target.
     */
    private void addSettingCoHostView(final BMUser bmUser) {
        BMRoom bmRoom = BMRoom.getInstance();
        BMUser localBmUser = bmRoom.getBMParticipantVM().getLocalBMUser();
        if (localBmUser.getPermission() != BCConstant.BCUserPermission.MASTER || bmUser.isLocal() || bmUser.isMobile() || bmUser.isTp()) {
            return;
        }
        // A MANAGER target gets a revoke item (flag false); a HONORED_GUEST, ATTENDEE or OTHER
        // target gets a grant item (flag true); any other role gets nothing.
        if (bmUser.getPermission() == BCConstant.BCUserPermission.MANAGER) {
            View.OnClickListener onClickListener = view -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_MANAGER, bmUser.getUserId(), bmUser.getNickName(), false);
                    // The event message is sent only after the listener was told, and is skipped
                    // with it when no listener is set.
                    bmRoom.sendEventMessage(EventAction.FRIEND_UN_CO_HOST_AFF_CLICK, 1, localBmUser.getNickName() + "将" + bmUser.getNickName() + "撤销联席主持人", bmUser.getUserId());
                }
                dismiss();
            };
            mLlUserMenuList.addView(createView(context, context.getString(R.string.boom_string_get_manager, RoleNameConfig.NAME_CO_HOST(context)), onClickListener));
        } else if (bmUser.getPermission() == BCConstant.BCUserPermission.HONORED_GUEST
                || bmUser.getPermission() == BCConstant.BCUserPermission.ATTENDEE
                || bmUser.getPermission() == BCConstant.BCUserPermission.OTHER) {
            View.OnClickListener onClickListener = view -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_MANAGER, bmUser.getUserId(), bmUser.getNickName(), true);
                    bmRoom.sendEventMessage(EventAction.FRIEND_CO_HOST_AFF_CLICK, 1, localBmUser.getNickName() + "将" + bmUser.getNickName() + "设为联席主持人", bmUser.getUserId());
                }
                dismiss();
            };
            mLlUserMenuList.addView(createView(context, context.getString(R.string.boom_string_set_manager, RoleNameConfig.NAME_CO_HOST(context)), onClickListener));
        }

    }


    /**
     * Two exclusive cases: the room creator can demote a remote non-tp MASTER directly, while a
     * MASTER promoting a lower role must confirm in a dialog first.
     */
    private void addSettingHostView(final BMUser bmUser) {
        BMRoom bmRoom = BMRoom.getInstance();
        BMUser localBmUser = bmRoom.getBMParticipantVM().getLocalBMUser();
        // Being MASTER is not enough for this branch; the local user must also be the room
        // creator, and this branch does not check whether the target is mobile.
        if (bmRoom.getBMRoomStateVM().isCreator(localBmUser.getUserId())
                && bmUser.getPermission() == BCConstant.BCUserPermission.MASTER
                && !bmUser.isLocal() && !bmUser.isTp()) {
            View.OnClickListener onClickListener = view -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_MASTER, bmUser.getUserId(), bmUser.getNickName(), false);
                    bmRoom.sendEventMessage(EventAction.FRIEND_UN_HOST_AFF_CLICK, 1, localBmUser.getNickName() + "将" + bmUser.getNickName() + "撤销主持人", bmUser.getUserId());
                }
                dismiss();
            };
            mLlUserMenuList.addView(createView(context, context.getString(R.string.boom_string_get_master, RoleNameConfig.NAME_HOST(context)), onClickListener));
        } else if (localBmUser.getPermission() == BCConstant.BCUserPermission.MASTER
                && !bmUser.isLocal()
                && (bmUser.getPermission() == BCConstant.BCUserPermission.MANAGER
                || bmUser.getPermission() == BCConstant.BCUserPermission.HONORED_GUEST
                || bmUser.getPermission() == BCConstant.BCUserPermission.ATTENDEE
                || bmUser.getPermission() == BCConstant.BCUserPermission.OTHER)
                && !bmUser.isMobile() && !bmUser.isTp()) {
            // This click does not dismiss the popup: it only shows the confirmation dialog, and
            // the popup closes on confirm alone, so cancelling leaves the menu open.
            View.OnClickListener onClickListener = view -> {
                Tips2Dialog tips2Dialog = new Tips2Dialog(context);
                tips2Dialog.setTitleVisibility(View.VISIBLE)
                        .setTitleHtml(context.getString(R.string.boom_string_meeting_set_master_title, bmUser.getNickName(), RoleNameConfig.NAME_HOST(context)))
                        .setContent(context.getString(R.string.boom_string_meeting_set_master_content, RoleNameConfig.NAME_HOST(context), RoleNameConfig.NAME_HOST(context)));
                tips2Dialog.setOnResultListener(new Tips2Dialog.OnResultListener() {
                    @Override
                    public void onConfirm() {
                        if (mOnMenuOnClickListener != null) {
                            mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_MASTER, bmUser.getUserId(), bmUser.getNickName(), true);
                            bmRoom.sendEventMessage(EventAction.FRIEND_HOST_AFF_CLICK, 1, localBmUser.getNickName() + "将" + bmUser.getNickName() + "设为主持人", bmUser.getUserId());
                        }
                        dismiss();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                tips2Dialog.show();

            };
            mLlUserMenuList.addView(createView(context, context.getString(R.string.boom_string_set_master, RoleNameConfig.NAME_HOST(context)), onClickListener));
        }

    }


    /**
     * Offers removal from the meeting; the guards return early for the local user's own entry, for
     * a target whose ordinal is not strictly greater than the local one, and for a local user
     * without management rights.
     */
    private void addRemoveMeetingView(BMUser bmUser) {
        BMRoom bmRoom = BMRoom.getInstance();
        BMUser localUser = bmRoom.getBMParticipantVM().getLocalBMUser();
        // 是自己，不显示移出会议
        if (bmUser.isLocal()) {
            return;
        }

        // Example: a MANAGER local user looking at another MANAGER has equal ordinals, so the
        // method returns and no remove item appears.
        if (localUser.getPermission().ordinal() >= bmUser.getPermission().ordinal()) {
            return;
        }
        if (localUser.getPermission().ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal()) {
            return;
        }
        View.OnClickListener onClickListener = view -> {
            if (mOnMenuOnClickListener != null) {
                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_EVICTED, bmUser.getUserId(), bmUser.getNickName(), false);
            }
            dismiss();
        };
        // After the guards the local ordinal is at most MANAGER's; a MASTER or MANAGER always sees
        // the item, and any other role that passed them sees it unless the target is AUDIENCE.
        boolean isShow = localUser.getPermission() == BCConstant.BCUserPermission.MASTER || localUser.getPermission() == BCConstant.BCUserPermission.MANAGER;
        if (!isShow) {
            if (bmUser.getPermission() != BCConstant.BCUserPermission.AUDIENCE) {
                isShow = true;
            }
        }
        if (isShow) {
            // The label changes in workshops, but the click sends the same EVICTED action in both
            // cases.
            mLlUserMenuList.addView(createView(context, context.getString(bmRoom.isInWorkShops() ? R.string.boom_string_move_room_live : R.string.boom_string_move_room), onClickListener));
        }
    }


    /**
     * Shared by addForbidAudioView and addOpenVideoView; isOpen is the audio state each caller
     * read at build time and sets the label and the toggle flag.
     */
    private void addMicView(BMRoomInterface bmRoom, BCConstant.BCUserPermission localPermission, final BMUser bmUser, boolean isOpen, Context context) {
        View.OnClickListener onClickListener = view -> {
            if (mOnMenuOnClickListener != null) {
                boolean isAudioRaiseHands = bmUser.isAudioRaiseHands();
                // Mirrors the camera case: a lower-ranked local user in a workshop whose role may
                // not open audio on their own, and whose mic is off, gets a request-audio dialog
                // for their own tile instead of a toggle.
                if (bmRoom.isInWorkShops() && localPermission.ordinal() > BCConstant.BCUserPermission.MANAGER.ordinal() && !bmRoom.getBMRoomStateVM().isSelfOpenAudio(localPermission) && !isOpen && bmUser.isLocal()) {
                    if (bmUser.isCanAudio()) {
                        Tips2Dialog tips2Dialog = new Tips2Dialog(context, R.layout.boom_dialog_meeting_tips2_2);
                        tips2Dialog.setContent(
                                        context.getString(isAudioRaiseHands ? R.string.boom_string_meeting_no_video_down_hands_tips : R.string.boom_string_meeting_request_audio_mes))
                                .setTitle(context.getString(R.string.boom_string_meeting_request_audio_tips))
                                .setCancelText(isAudioRaiseHands ? R.string.boom_string_still_video_raise_hands : R.string.boom_string_cancel)
                                .setOkText(isAudioRaiseHands ? R.string.boom_string_down_video_hands_request : R.string.boom_string_request_audio);
                        tips2Dialog.setOnResultListener(new Tips2Dialog.OnResultListener() {

                            @Override
                            public void onConfirm() {
                                // Sends the opposite of the current audio raise-hand state,
                                // lowering a raised hand or raising a new request.
                                mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_AUDIO_VIDEO, bmUser.getUserId(), bmUser.getNickName(), !isAudioRaiseHands);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        tips2Dialog.show();
                    }
                    return;
                }
                // Granting a remote audio hand in a workshop depends on the role: audience roles
                // get audio permission, while others are told to speak either with their mic
                // already on or after being allowed to unmute.
                if (bmRoom.isInWorkShops() && isAudioRaiseHands && !bmUser.isLocal()) {
                    if (bmUser.getPermission() == BCConstant.BCUserPermission.AUDIENCE
                            || bmUser.getPermission() == BCConstant.BCUserPermission.AUDIENCE_A) {
                        mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_ALLOW_AUDIO, bmUser.getUserId(), bmUser.getNickName(), true);
                    } else {
                        if (bmUser.getAudioEnable(bmUser.getStreamId())) {
                            mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_NO_MUTE_AGREE_RAISE_HANDS, bmUser.getUserId(), bmUser.getNickName(), true);
                        } else {
                            mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_MUTE_ALLOW_AUDIO_RAISE_HANDS, bmUser.getUserId(), bmUser.getNickName(), true);
                        }
                    }
                } else {
                    // Default path: toggle the mic to the opposite of the state captured at build
                    // time.
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_MIC, bmUser.getUserId(), bmUser.getNickName(), !isOpen);
                }
            }
            dismiss();
        };
        int msg = isOpen ? R.string.boom_string_mic_close : R.string.boom_string_mic_open;
        mLlUserMenuList.addView(createView(context, context.getString(msg), onClickListener));
    }

    /**
     * Offers stopping a screen share that is running, to the sharer themselves or to a manager
     * outside workshops; tp targets never get it.
     */
    private void addShareScreen(BMUser bmUser) {
        BMRoom bmRoom = BMRoom.getInstance();
        BMUser localUser = bmRoom.getBMParticipantVM().getLocalBMUser();
        if (bmUser.isLocal() || (!bmRoom.isInWorkShops() && localUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal())) {
            if (bmUser.hasShareScreen() && !bmUser.isTp()) {
                View.OnClickListener onClickListener = view -> {
                    if (mOnMenuOnClickListener != null) {
                        mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_SHAER_SCREEN, bmUser.getUserId(), bmUser.getNickName(), false);
                    }
                    dismiss();
                };
                mLlUserMenuList.addView(createView(context, context.getString(R.string.boom_string_screen_close2), onClickListener));
            }
        }
    }


    /**
     * Offers forcing the target's main stream as the focus screen; it is skipped when there is no
     * main stream or when that stream is already forced, which is when addUnFocusScreen takes
     * over.
     */
    private void addFocusScreen(BMUser bmUser) {
        BMRoom bmRoom = BMRoom.getInstance();
        BMStreamModelVM bmStreamModelVM = bmRoom.getBMStreamModelVM();
        if (bmStreamModelVM == null){
            return;
        }

        BMStreamModel streamModel = bmStreamModelVM.getStreamModel(bmUser.getUserId(), BMConstants.TypeStreamModel.TYPE_MAIN);
        if (streamModel == null){
            return;
        }
        if(streamModel.isForce()) {
            return;
        }

        BMUser localUser = bmRoom.getBMParticipantVM().getLocalBMUser();
        // Even when the target is the local user, the inner checks below still demand management
        // rights, so a lower-ranked user never sees this item for their own tile.
        if (bmUser.isLocal() || (!bmRoom.isInWorkShops() && localUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal())) {
            // "设置为显示画面"
            View.OnClickListener onClickListener = view -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_SET_FOCUS_SCREEN, bmUser.getUserId(), bmUser.getNickName(), false);
                }
                dismiss();
            };
            // In a big room the target must also have an ordinal at or below HONORED_GUEST_V, so
            // lower-ranked attendees cannot be focused there.
            if (isBigRoom()) {
                if (localUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal()
                        && bmUser.getPermission().ordinal() <= BCConstant.BCUserPermission.HONORED_GUEST_V.ordinal()) {
                    mLlUserMenuList.addView(createView(context, context.getString(R.string.boom_string_focus_screen), onClickListener));
                }
            } else {
                if (localUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal()) {
                    mLlUserMenuList.addView(createView(context, context.getString(R.string.boom_string_focus_screen), onClickListener));
                }
            }
        }
    }

    /**
     * Offers clearing focus when either the target's main or shared-screen stream is forced;
     * missing view models or no forced stream add nothing.
     */
    private void addUnFocusScreen(BMUser bmUser) {
        BMRoom bmRoom = BMRoom.getInstance();
        BMStreamModelVM bmStreamModelVM = bmRoom.getBMStreamModelVM();
        BMParticipantVM bmParticipantVM = bmRoom.getBMParticipantVM();
        if (bmStreamModelVM == null){
            return;
        }
        if (bmParticipantVM == null){
            return;
        }
        BMStreamModel mainStreamModel = bmStreamModelVM.getStreamModel(bmUser.getUserId(), BMConstants.TypeStreamModel.TYPE_MAIN);
        BMStreamModel shareStreamModel = bmStreamModelVM.getStreamModel(bmUser.getUserId(), BMConstants.TypeStreamModel.TYPE_SCREEN);
        boolean isSetFocusScreen = false;
        // Either stream being forced is enough: for example a forced shared screen with an
        // unforced main stream still gives the item.
        if (mainStreamModel != null && mainStreamModel.isForce()) {
            isSetFocusScreen = true;
        }
        if ((shareStreamModel != null && shareStreamModel.isForce())) {
            isSetFocusScreen = true;
        }
        if (!isSetFocusScreen) {
            return;
        }
        BMUser localUser = bmParticipantVM.getLocalBMUser();
        if (bmUser.isLocal() || (!bmRoom.isInWorkShops() && localUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal())) {
            View.OnClickListener onClickListener = view -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_SET_UNFOCUS_SCREEN, bmUser.getUserId(), bmUser.getNickName(), false);
                }
                dismiss();
            };
            // The same big-room rule as addFocusScreen applies, so the focus and unfocus items are
            // offered to the same set of local users and targets.
            if (isBigRoom()) {
                if (localUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal()
                        && bmUser.getPermission().ordinal() <= BCConstant.BCUserPermission.HONORED_GUEST_V.ordinal()) {
                    mLlUserMenuList.addView(createView(context, context.getString(R.string.boom_string_un_focus_screen), onClickListener));
                }
            } else {
                if (localUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal()) {
                    mLlUserMenuList.addView(createView(context, context.getString(R.string.boom_string_un_focus_screen), onClickListener));
                }
            }

        }
    }

    /**
     * Offers forcing the target's shared screen as the focus screen; it needs an existing shared
     * stream that is not yet forced and a target that still reports an active share.
     */
    private void addFocusSharedScreen(BMUser bmUser) {
        BMRoom bmRoom = BMRoom.getInstance();
        BMStreamModelVM bmStreamModelVM = bmRoom.getBMStreamModelVM();
        BMParticipantVM bmParticipantVM = bmRoom.getBMParticipantVM();
        if (bmStreamModelVM == null){
            return;
        }
        if (bmParticipantVM == null){
            return;
        }
        BMStreamModel shareStreamModel = bmStreamModelVM.getStreamModel(bmUser.getUserId(), BMConstants.TypeStreamModel.TYPE_SCREEN);
        if(shareStreamModel == null){
            return;
        }

        if (shareStreamModel.isForce()) {
            return;
        }
        BMUser localUser = bmParticipantVM.getLocalBMUser();
        if (bmUser.isLocal() || (!bmRoom.isInWorkShops() && localUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal())) {
            if (bmUser.hasShareScreen()) {
                View.OnClickListener onClickListener = view -> {
                    if (mOnMenuOnClickListener != null) {
                        mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_SET_SHARED_FOCUS_SCREEN, bmUser.getUserId(), bmUser.getNickName(), false);
                    }
                    dismiss();
                };
                // Uses the same rank rules as the other focus items, including the HONORED_GUEST_V
                // limit on targets in big rooms.
                if (isBigRoom()) {
                    if (localUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal()
                            && bmUser.getPermission().ordinal() <= BCConstant.BCUserPermission.HONORED_GUEST_V.ordinal()) {
                        mLlUserMenuList.addView(createView(context, context.getString(R.string.boom_string_shared_focus_screen), onClickListener));
                    }
                } else {
                    if (localUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal()) {
                        mLlUserMenuList.addView(createView(context, context.getString(R.string.boom_string_shared_focus_screen), onClickListener));
                    }
                }
            }
        }

    }

    /**
     * Offers renaming; isShowChangeName runs first so that the state and participant view models
     * and the local user used below are all present.
     */
    private void addReNameView(BMUser bmUser) {
        if (!isShowChangeName()) {
            return;
        }
        BMRoom bmRoom = BMRoom.getInstance();
        BMUser localBmUser = bmRoom.getBMParticipantVM().getLocalBMUser();
        //房间修改昵称状态
        int modifyNameEnable = bmRoom.getBMRoomStateVM().getModifyNameEnable();
        //用户修改昵称状态
        boolean userModifyEnable = (bmUser.isLocal()) &&
                (modifyNameEnable == 0
                        || (modifyNameEnable == 1 && bmUser.getPermission().ordinal() <= BCConstant.BCUserPermission.HONORED_GUEST_V.ordinal())
                        || (modifyNameEnable == 2 && bmUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal())
                );
        //tp用户不能修改
        if (bmUser.isTp()) {
            return;
        }
        // Example: in mode 2 an ATTENDEE opening their own menu fails the self check and cannot
        // outrank themselves, so no rename item appears; a manager-ranked local user passes the
        // last test for any non-tp target.
        if (userModifyEnable || (localBmUser.getPermission().ordinal() < bmUser.getPermission().ordinal() && localBmUser.getPermission().ordinal() < BCConstant.BCUserPermission.HONORED_GUEST.ordinal())
                || localBmUser.getPermission().ordinal() <= BCConstant.BCUserPermission.MANAGER.ordinal()) {
            View.OnClickListener onClickListener = view -> {
                if (mOnMenuOnClickListener != null) {
                    mOnMenuOnClickListener.onMenuOnClick(TypeControllerUI.TYPE_CONTROLLER_UI_CHANGE_NAME, bmUser.getUserId(), bmUser.getNickName(), false);
                }
                dismiss();
            };
            mLlUserMenuList.addView(createView(context, context.getString(R.string.boom_string_change_nickname), onClickListener));
        }
    }

    /**
     * Returns false when the appearance config hides renaming or when any of the room state, the
     * participant view model or the local user is missing.
     */
    public boolean isShowChangeName() {
        if (RoomPreserver.getInstance().getAppearanceConfig().isHideModifyName()) {
            return false;
        }
        BMRoom bmRoom = BMRoom.getInstance();
        if (bmRoom.getBMRoomStateVM() == null) {
            return false;
        }
        BMParticipantVM bmParticipantVM = bmRoom.getBMParticipantVM();
        if (bmParticipantVM == null) {
            return false;
        }
        return bmParticipantVM.getLocalBMUser() != null;
    }

    /**
     * A missing meeting config counts as not a big room, which selects the looser focus-item
     * rules.
     */
    private boolean isBigRoom() {
        if (BMRoom.getInstance().getBMMeetingConfig() == null) {
            return false;
        }
        return BMRoom.getInstance().getBMMeetingConfig().isBigRoom();
    }


    /**
     * Builds one 48dp-high, full-width item; each call has side effects, increasing position and
     * mItemCount and turning on dividers for later items.
     */
    private View createView(Context context, String text, View.OnClickListener onClickListener) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.boom_item_popup_user_menu, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 48));
        itemView.setLayoutParams(layoutParams);
        View holder = itemView.findViewById(R.id.bg_holder);
        holder.setOnKeyListener(this);
        // The holder's tag is set to the label further down; focus scales that label up to 1.083
        // times and back to 1.0, so the tag must be set before any focus change occurs.
        holder.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                animateScale((View) v.getTag(), 1.083F);
            } else {
                animateScale((View) v.getTag(), 1.0F);
            }
        });
        holder.setOnClickListener(onClickListener);
        View divider = itemView.findViewById(R.id.divider);
        divider.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
        showDivider = true;
        // A resource id of 0 from the customisation interface means none was supplied, so the
        // built-in default is used; the text colour below follows the same rule.
        int dividerResId = OpenInterfaceManager.instance().userListInterface().getListDividerResId();
        dividerResId = (dividerResId == 0) ? UserListDefaultResources.LIST_DIVIDER_COLOR_RES_ID : dividerResId;
        divider.setBackgroundResource(dividerResId);

        TextView textView = itemView.findViewById(R.id.text);
        int textColorResId = OpenInterfaceManager.instance().userListInterface().getItemTextColorResId();
        textColorResId = (textColorResId == 0) ? UserListDefaultResources.ITEM_TEXT_COLOR_RES_ID : textColorResId;
        textView.setTextColor(context.getResources().getColor(textColorResId));
        // Pre-increment numbers items from 1, giving labels like "1、" followed by the text for the
        // first item added.
        textView.setText(++position + "、" + text);
        holder.setTag(textView);
        mItemCount++;
        return itemView;
    }

    public void setOnMenuOnClickListener(UserListPresenter.OnMenuOnClickListener onMenuOnClickListener) {
        mOnMenuOnClickListener = onMenuOnClickListener;
    }

    public int getItemCount() {
        return mItemCount;
    }

    /**
     * Every dismissal, whether from an item click, a key or an outside touch, also releases the
     * item views and the listener.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        release();
    }

    /**
     * Removing the views and nulling the list and listener means callbacks that run after
     * dismissal find no listener and the menu cannot be refilled.
     */
    private void release() {
        if (mLlUserMenuList != null) {
            mLlUserMenuList.removeAllViews();
            mLlUserMenuList = null;
        }
        mOnMenuOnClickListener = null;
    }

    /**
     * Animates both axes together over 200ms, starting from whatever scale the view currently has,
     * so quick focus changes blend smoothly.
     */
    private void animateScale(View view, float value) {
        view.animate()
                .scaleX(value)
                .scaleY(value)
                .setDuration(200)
                .start();
    }

    /**
     * DPAD_LEFT closes the menu and consumes the key; F9 or POUND closes it only while it is
     * showing and returns false so the key still passes on to other handlers.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            dismiss();
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_F9 || keyCode == KeyEvent.KEYCODE_POUND) && isShowing()) {
            dismiss();
        }
        return false;
    }
}
