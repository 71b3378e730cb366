/*
 * Drives the in-meeting control overlay: the top and bottom bars that slide in and out, the mic,
 * camera, screen-share, speaker and orientation controls, the elapsed-time clock with its
 * end-of-meeting countdown, and a short-lived chat strip. User taps are forwarded to the
 * ControllerContract presenter. The presenter calls back through the View methods (updateUIState,
 * updateUIInfo, setDuration and others) to redraw state. A single main-looper Handler carries
 * three timers: a one-second clock tick, a five-second auto-hide of the bars that each interaction
 * restarts, and a two-second sweep that drops stale chat messages. onDestroy clears that Handler,
 * and the null checks on it stop later callbacks.
 */
package cn.dalsano.pelnotec.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.net.HttpsUtils;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.sdk.bean.BMMessageInfo;
import cn.dalsano.pelnotec.sdk.bean.PromptInfo;
import cn.dalsano.pelnotec.ui.adapter.ChatControllerAdapter;
import cn.dalsano.pelnotec.ui.base.BaseFragment;
import cn.dalsano.pelnotec.ui.contract.ControllerContract;
import cn.dalsano.pelnotec.ui.presenter.ControllerPresenter;
import cn.dalsano.pelnotec.ui.widget.CenterCheckBox;
import cn.dalsano.pelnotec.ui.widget.dialog.MeetingInfoDialog;
import cn.dalsano.pelnotec.ui.widget.dialog.ShareDialog;
import cn.dalsano.pelnotec.ui.widget.dialog.Tips2Dialog;
import cn.dalsano.pelnotec.ui.widget.dialog.TipsDialog;
import cn.dalsano.pelnotec.ui.widget.popupwindow.MorePopupWindow;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.pelnotec.util.SPUtil;
import cn.dalsano.pelnotec.util.TimeLimitUtil;
import cn.dalsano.pelnotec.util.ToastUtils;
import cn.dalsano.pelnotec.util.ViewUtils;
import cn.dalsano.pelnotec.util.log.LogCat;
import cn.dalsano.pelnotec.util.permission.EasyPermissions;

import com.norrera.common.widget.MeetingPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_INVITATION;
import static cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_MEETING_END;
import static cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_SCREEN;
import static cn.dalsano.pelnotec.sdk.BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_SWITCH_CAMERA;
import static cn.dalsano.pelnotec.sdk.BMConstants.UIAVEnable.ALL;
import static cn.dalsano.pelnotec.sdk.BMConstants.UIAVEnable.MIC;
import static cn.dalsano.pelnotec.sdk.BMConstants.UIAVEnable.NONE;
import static cn.dalsano.pelnotec.sdk.BMConstants.UIAVEnable.VIDEO;

/**
 * 控制器
 */
public class ControllerFragment extends BaseFragment implements ControllerContract.View {

    // 视图区域
    private ConstraintLayout clView;

    // 上下控制器
    private ConstraintLayout mClControllerTop;
    /**
     * Hidden together with the top bar, but it is only ever animated or made visible, never hidden
     * by visibility, and it is shown only when the presenter sends TYPE_CONTROLLER_ENHANCE with
     * TRUE.
     */
    private ConstraintLayout mClControllerBottom;
    private ConstraintLayout mClControllerEnhance;
    // 控制器状态
    private boolean mUIControllerShowState = true;
    // 更多弹窗
    MorePopupWindow mWindow;

    // 上层控制栏区域
    private CenterCheckBox mCcbControllerSpeak;
    private CenterCheckBox mCcbControllerCameraSwitch;
    private TextView mTvControllerTime;
    private TextView mTvControllerRoomid;
    private CenterCheckBox mCcbControllerScreen;

    // 下层控制栏区域
    private TextView mTvControllerLeave;
    private ConstraintLayout mClControllerMic;
    private ConstraintLayout mClControllerCamera;
    private ConstraintLayout mClControllerScreen;
    private ConstraintLayout mClControllerUser;
    private ConstraintLayout mClControllerMore;
    private ImageView mIvControllMicIcon;
    private ImageView mIvControllCameraIcon;
    private ImageView mIvControllMoreIcon;
    private ImageView mIvControllScreenIcon;
    private ImageView mIvControllUserIcon;
    private TextView mTvControllerMicTitle;
    private TextView mTvControllerCameraTitle;
    private TextView mTvControllerScreenTitle;
    private TextView mTvControllerUserNumber;
    private ImageView mIvControllerInfo;
    // 聊天列表
    private RecyclerView mRlvControllerChat;
    private LinearLayoutManager mLinearLayoutManager;
    private ChatControllerAdapter mChatControllerAdapter;

    // 媒体控制权限是否
    private boolean mAudioEnable = false;
    private boolean mVideoEnable = false;
    private BMConstants.UIAVEnable mUIAVEnable = NONE;
    // 分享屏幕
    private boolean mScreenEnable = false;

    // 当前时长
    private long mEnterRoomTime;
    private long mRoomDuration;

    // 定时器
    private Handler mMainHandler;
    private final int TypeController = 0;
    /**
     * Message codes for mMainHandler: 0 ticks the clock, 1 hides the controller bars, and 2 sweeps
     * the chat strip. TypeController has the same value 0 as TypeDuration.
     */
    private final int TypeDuration = 0;
    private final int TypeControllerState = 1;
    private final int TypeControllerChat = 2;
    /**
     * Delays in milliseconds. TimeControllerState is both the auto-hide delay and the age at which
     * a chat message is dropped from the strip.
     */
    private final int TimeDuration = 1000;
    private final int TimeControllerState = 5000;
    private final int TimeControllerChat = 2000;

    /**
     * Built in initView as a DST_IN paint with a vertical gradient. DST_IN keeps the destination
     * only where the source has alpha, and the gradient goes from fully transparent at y=0 to
     * opaque at y=200, clamped beyond that.
     */
    private Paint mPaint;
    private LinearGradient mLinearGradient;

    ControllerContract.Presenter mPresenter;

    /**
     * elapsedRealtime captured in setDuration, used as the base for the running clock. Unlike
     * wall-clock time, it does not jump when the device clock is changed.
     */
    private long beginRoomTime;

    public ControllerFragment() {
        // The Handler runs on the main looper, so every view change in these branches happens on
        // the UI thread even when the presenter calls in from elsewhere.
        mMainHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == TypeDuration) {
                // 计时更新
                updateDuration();
                return true;
            } else if (msg.what == TypeControllerState) {      // 控制器状态
                if (mWindow != null) {
                    mWindow.dismiss();
                }
                switchController(false);
                return true;
            } else if (msg.what == TypeControllerChat) {  // 聊天框刷新
                // Iterates over a copy because removeChatMessage changes the adapter's list.
                // Removing from the live list while indexing into it would skip entries.
                List<BMMessageInfo> items = mChatControllerAdapter.getItems();
                List<BMMessageInfo> list = new ArrayList<>(items);
                for (int i = 0; i < list.size(); i++) {
                    BMMessageInfo bmMessageInfo = list.get(i);
                    // A message is dropped once it is at least 5000 ms old. For example, one
                    // stamped 6 s ago goes on this sweep, and one stamped 3 s ago survives until a
                    // later sweep.
                    long time = System.currentTimeMillis() - bmMessageInfo.getTime();
                    if (time >= TimeControllerState) {
                        mChatControllerAdapter.removeChatMessage(bmMessageInfo);
                    }
                }
                list.clear();
                // Hiding the strip once the list is empty removes the empty overlay.
                // updateChatItem makes it visible again when a new message arrives.
                if (mChatControllerAdapter.getItemCount() == 0) {
                    ViewUtils.setViewVisibility(mRlvControllerChat, View.GONE);
                }
                // Re-arms itself every 2 s, so the sweep runs for the fragment's whole life once
                // initView starts it, until onDestroy removes all messages.
                mMainHandler.sendEmptyMessageDelayed(TypeControllerChat, TimeControllerChat);
            }
            return false;
        });
        // The presenter is created with this view before any layout exists, so presenter callbacks
        // that arrive before init runs would find null view fields.
        mPresenter = new ControllerPresenter(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_meeting_controller;
    }

    public ControllerContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void init(View view) {
        // Order matters here: all views must be bound before initView and initListener use them,
        // and switchController(true) last both shows the bars and starts the first auto-hide
        // countdown.
        super.init(view);
        // 上下控制器
        mClControllerTop = view.findViewById(R.id.cl_controller_top);
        mClControllerBottom = view.findViewById(R.id.cl_controller_bottom);
        // 容器
        clView = view.findViewById(R.id.cl_view);
        // 状态栏适配
        int statusBarHeight = DisplayUtil.getStatusBarHeight(getContext()) + 1;
        mClControllerTop.setPadding(0, statusBarHeight, 0, 0);
        ConstraintLayout.LayoutParams layoutParamsCL =
                new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        statusBarHeight + DisplayUtil.dip2px(getContext(), 48));
        mClControllerTop.setLayoutParams(layoutParamsCL);

        // 控制栏
        mCcbControllerSpeak = view.findViewById(R.id.ccb_controller_speak);
        mCcbControllerCameraSwitch = view.findViewById(R.id.ccb_controller_camera_switch);
        mCcbControllerScreen = view.findViewById(R.id.ccb_controller_screen);
        mTvControllerRoomid = view.findViewById(R.id.tv_controller_roomid);
        mTvControllerTime = view.findViewById(R.id.tv_controller_time);
        mTvControllerLeave = view.findViewById(R.id.tv_controller_leave);
        mClControllerMic = view.findViewById(R.id.cl_controller_mic);
        mClControllerCamera = view.findViewById(R.id.cl_controller_camera);
        mClControllerScreen = view.findViewById(R.id.cl_controller_screen);
        mClControllerUser = view.findViewById(R.id.cl_controller_user);
        mClControllerMore = view.findViewById(R.id.cl_controller_more);
        // 计时器
        mClCountDown = view.findViewById(R.id.cl_duration_time);
        // The countdown bar uses the same offset as the top bar's total height, so it appears
        // directly beneath the bar.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mClCountDown.getLayoutParams();
        // 全面屏适配
        layoutParams.setMargins(layoutParams.leftMargin,
                statusBarHeight + DisplayUtil.dip2px(getContext(), 48), layoutParams.rightMargin,
                layoutParams.bottomMargin);
        mClCountDown.setLayoutParams(layoutParams);
        mClCountDown.setVisibility(View.GONE);

        mIvControllerInfo = view.findViewById(R.id.iv_controller_info);
        // 麦克风图标/摄像头/更多/扬声器/屏幕分享/用户数
        mIvControllMicIcon = view.findViewById(R.id.iv_controll_mic_icon);
        mIvControllCameraIcon = view.findViewById(R.id.iv_controll_camera_icon);
        mIvControllMoreIcon = view.findViewById(R.id.iv_controll_more_icon);
        mIvControllScreenIcon = view.findViewById(R.id.iv_controll_screen_icon);
        mTvControllerMicTitle = view.findViewById(R.id.tv_controller_mic_title);
        mTvControllerCameraTitle = view.findViewById(R.id.tv_controller_camera_title);
        mTvControllerScreenTitle = view.findViewById(R.id.tv_controller_screen_title);
        mIvControllUserIcon = view.findViewById(R.id.iv_controll_user_icon);
        mTvControllerUserNumber = view.findViewById(R.id.tv_controller_user_number);
        mRlvControllerChat = view.findViewById(R.id.rlv_controller_chat);
        mClControllerEnhance = view.findViewById(R.id.cl_controller_enhance);
        // 倒计时
        mTvCountDownTime = view.findViewById(R.id.cl_countdown_time);
        // 限时器
        mTimeLimitUtil = new TimeLimitUtil();
        initView();
        initListener();
        // 显示控制器
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        switchController(true);
    }

    private void initView() {
        // 初始化 聊天布局
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Reverse layout puts item 0 at the bottom. The order in which the adapter stores added
        // messages decides which one appears nearest the bottom.
        mLinearLayoutManager.setReverseLayout(true);
        mChatControllerAdapter = new ChatControllerAdapter(getContext());
        mRlvControllerChat.setLayoutManager(mLinearLayoutManager);
        mRlvControllerChat.setAdapter(mChatControllerAdapter);
        // Starts the self-repeating chat sweep described in the Handler.
        mMainHandler.sendEmptyMessageDelayed(TypeControllerChat, TimeControllerChat);

        mPaint = new Paint();
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mPaint.setXfermode(porterDuffXfermode);
        mLinearGradient = new LinearGradient(0, 0, 0, 200, new int[]{0x00000000, 0xff000000},
                null, Shader.TileMode.CLAMP);
    }


    /**
     * Remaining-time value from setDuration, in seconds as received. A value of -1 turns off the
     * end-of-meeting countdown in updateDuration.
     */
    private long mLastTime;
    /**
     * Guards the mic and camera buttons against rapid repeat taps. Its isClick answers whether a
     * tap is allowed now.
     */
    private TimeLimitUtil mTimeLimitUtil;

    /**
     * 初始化监听
     */
    private void initListener() {
        // 离开
        mTvControllerLeave.setOnClickListener(v -> {
            // Every control first calls updateAutoControllerState, which pushes the 5 s auto-hide
            // back so the bars stay up while the user is interacting.
            updateAutoControllerState();
            mPresenter.switchUIState(TYPE_CONTROLLER_UI_MEETING_END, BMConstants.UICheckState.TRUE);
        });
        // 人员
        mClControllerUser.setOnClickListener(v -> {
            updateAutoControllerState();
            mPresenter.switchUIState(TypeControllerUI.TYPE_CONTROLLER_UI_USER,
                    BMConstants.UICheckState.TRUE);

        });

        // 摄像头选择
        mCcbControllerCameraSwitch.setOnClickListener(v -> {
            updateAutoControllerState();
            // The camera switch does nothing while local video is off. updateCameraState also
            // disables the checkbox in that state.
            if (!mVideoEnable) {
                return;
            }
            mPresenter.switchUIState(TYPE_CONTROLLER_UI_SWITCH_CAMERA, BMConstants.UICheckState.TRUE);
        });

        // 麦克风开启或者关闭
        mClControllerMic.setOnClickListener(v -> {
            // The network check runs before the auto-hide reset and the tap limiter, so an offline
            // tap only shows a toast and uses up no allowed click.
            if (!HttpsUtils.getNetworkState(getContext())) {
                ToastUtils.showMessage(getContext(), ToastUtils.TYPE_CENTER, getString(R.string.string_meeting_net_error));
                return;
            }
            updateAutoControllerState();
            if (!mTimeLimitUtil.isClick()) {
                return;
            }
            // Any restriction (ALL, MIC or VIDEO) blocks this toggle, not just a mic restriction.
            if (mUIAVEnable != NONE) {
                return;
            }
            // Both CAMERA and RECORD_AUDIO must be granted even to toggle the mic. Otherwise the
            // presenter is asked for permission with the audio flag set, and the state does not
            // change.
            if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO)) {
                BMConstants.UICheckState checkState = !mAudioEnable ? BMConstants.UICheckState.TRUE :
                        BMConstants.UICheckState.FALSE;
                // The icon changes only when the presenter reports the switch succeeded, so a
                // refused request leaves the mic UI as it was.
                if (mPresenter.switchUIState(TypeControllerUI.TYPE_CONTROLLER_UI_MIC,
                        checkState)) {
                    updateMicState(checkState);
                }
            } else {
                mPresenter.applyAVPermission(true, false);
            }
        });

        // 摄像头开启或者关闭
        mClControllerCamera.setOnClickListener(v -> {
            if (!HttpsUtils.getNetworkState(getContext())) {
                ToastUtils.showMessage(getContext(), ToastUtils.TYPE_CENTER, getString(R.string.string_meeting_net_error));
                return;
            }
            updateAutoControllerState();
            if (!mTimeLimitUtil.isClick()) {
                return;
            }
            if (mUIAVEnable != NONE) {
                return;
            }
            if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO)) {
                BMConstants.UICheckState checkState =
                        !mVideoEnable ? BMConstants.UICheckState.TRUE : BMConstants.UICheckState.FALSE;
                // 立马就更新摄像头状态
                updateCameraState(checkState);
                mPresenter.switchUIState(TypeControllerUI.TYPE_CONTROLLER_UI_CAMERA, checkState);
            } else {
                mPresenter.applyAVPermission(false, true);
            }
        });

        // 扬声器开启或关闭
        mCcbControllerSpeak.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateAutoControllerState();
            BMConstants.UICheckState checkState = isChecked
                    ? BMConstants.UICheckState.TRUE :
                    BMConstants.UICheckState.FALSE;
            // This fires on every checked change, including changes made in code, and each one is
            // sent to the presenter. The toast is skipped once the fragment is detached, because
            // getResources needs an attached fragment.
            mPresenter.switchUIState(TypeControllerUI.TYPE_CONTROLLER_UI_SWITCH_SPEAK, checkState);
            if (isAdded()) {
                if (isChecked) {
                    ToastUtils.showMessage(getContext(), ToastUtils.TYPE_CENTER, getResources().getString(R.string.string_meeting_speak_open));
                } else {
                    ToastUtils.showMessage(getContext(), ToastUtils.TYPE_CENTER, getResources().getString(R.string.string_meeting_speak_close));
                }
            }
        });

        // 屏幕方向选择
        mCcbControllerScreen.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // This listener does not restart the auto-hide timer. While offline the request is not
            // sent, but the checkbox keeps its new checked state.
            if (!HttpsUtils.getNetworkState(getContext())) {
                ToastUtils.showMessage(getContext(), ToastUtils.TYPE_CENTER, getString(R.string.string_meeting_net_error));
                return;
            }
            // 横屏
            if (isChecked) {
                // Checked maps to ORIENTATION_TOP and unchecked to ORIENTATION_RIGHT.
                mPresenter.switchScreenOrientation(BMConstants.TypeScreenOrientation.ORIENTATION_TOP);
            } else {
                mPresenter.switchScreenOrientation(BMConstants.TypeScreenOrientation.ORIENTATION_RIGHT);
            }
        });

        // 更多
        mClControllerMore.setOnClickListener(v -> {
            updateAutoControllerState();
            // A new popup is built on each tap from the presenter's current room, local permission
            // and lock state, so it always shows fresh options.
            mWindow = new MorePopupWindow(getContext(), mPresenter.getBMRoom(),
                    mPresenter.getLocalPermission(), mPresenter.getLockEnable());
            mWindow.setOnMoreClickListener(new MorePopupWindow.OnMoreClickListener() {
                @Override
                public void onMoreClick(TypeControllerUI typeControllerUI, boolean checked) {
                    // Invitation is handled in this fragment by opening the share dialog through
                    // updateUIState. Every other popup entry goes to the presenter with its
                    // checked flag.
                    if (typeControllerUI == TYPE_CONTROLLER_UI_INVITATION) {
                        updateUIState(TypeControllerUI.TYPE_CONTROLLER_UI_INVITATION,
                                BMConstants.UICheckState.TRUE);
                    } else {
                        mPresenter.switchUIState(typeControllerUI,
                                checked ? BMConstants.UICheckState.TRUE : BMConstants.UICheckState.FALSE);
                    }
                }

                @Override
                public void dismiss() {
                    mWindow = null;
                }
            });
            int[] location = new int[2];
            mIvControllMoreIcon.getLocationInWindow(location);
            // The popup's right edge is lined up with the More icon: x = icon x − popup width +
            // 37dp, and the popup is raised 78dp above the icon. With a 200px popup, an icon at
            // x=900 and 37dp = 111px, the popup opens at x = 811.
            location[0] = location[0] - mWindow.getContentWidth()
                    + DisplayUtil.dip2px(getContext(), 37);
            location[1] -= DisplayUtil.dip2px(getContext(), 78);
            mWindow.showAtLocation(mClControllerBottom, Gravity.NO_GRAVITY,
                    location[0], location[1]);
        });

        // 屏幕分享或者关闭
        mClControllerScreen.setOnClickListener(v -> {
            // A meeting config that forbids sharing wins over everything else. It shows the
            // configured reason, or a default string if the reason is empty, and returns before
            // the auto-hide reset.
            BMMeetingConfig bmMeetingConfig = mPresenter.getBMRoom().getBMMeetingConfig();
            if (bmMeetingConfig.isNotShareScreen()) {
                if (TextUtils.isEmpty(bmMeetingConfig.getNotShareScreenReason())) {
                    ToastUtils.showMessage(getContext(), ToastUtils.TYPE_CENTER, getString(R.string.string_meeting_not_screen));
                } else {
                    ToastUtils.showMessage(getContext(), ToastUtils.TYPE_CENTER, bmMeetingConfig.getNotShareScreenReason());
                }
                return;
            }

            updateAutoControllerState();
            BMConstants.UICheckState checkState =
                    !mScreenEnable ? BMConstants.UICheckState.TRUE : BMConstants.UICheckState.FALSE;
            // Starting a share needs no confirmation, but stopping one asks first. The captured
            // checkState is FALSE in this branch, so confirming sends a stop request.
            if (mScreenEnable) {
                // 关闭屏幕分享前弹出确认对话框
                Tips2Dialog tipsDialog = new Tips2Dialog(getContext());
                tipsDialog.setContent(R.string.string_meeting_screen_close_tips).setCancelText(R.string.string_cancel)
                        .setOkText(R.string.string_ok).setOnResultListener(
                        new Tips2Dialog.OnResultListener() {
                            @Override
                            public void onConfirm() {
                                mPresenter.switchUIState(TYPE_CONTROLLER_UI_SCREEN, checkState);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                tipsDialog.show();
                return;
            }
            mPresenter.switchUIState(TypeControllerUI.TYPE_CONTROLLER_UI_SCREEN, checkState);
        });

        mIvControllerInfo.setOnClickListener(v -> {
            updateAutoControllerState();
            // The meeting info dialog gets the entry time in milliseconds as set by setDuration.
            // It is 0 until setDuration has run.
            MeetingInfoDialog instance = new MeetingInfoDialog(getActivity(), mPresenter.getBMRoom(),
                    mEnterRoomTime);
            instance.show();
        });
    }

    /**
     * Filled by initPrompt and read by prompt. They stay null until initPrompt runs, and prompt
     * unboxes the two Booleans.
     */
    private Boolean isClose;
    private BMMeetingConfig bMMeetingConfig;
    private Boolean isInMeeting;

    @Override
    public void initPrompt() {
        // The config and the two per-user flags are loaded before presenter.prompt() is called, in
        // that order, because prompt reads them when the presenter answers. The flags are stored
        // under the user id followed by "isClose" or "isInMeeting", and both default to false.
        mMainHandler.post(() -> {
            LogCat.debug("开始请求");
            bMMeetingConfig = mPresenter.getBMRoom().getBMMeetingConfig();
            isClose = SPUtil.getBoolean(getActivity(), bMMeetingConfig.getUserId() + "isClose", false);
            isInMeeting = SPUtil.getBoolean(getActivity(), bMMeetingConfig.getUserId() + "isInMeeting", false);
            mPresenter.prompt();
        });
    }


    @Override
    public void updateUIState(TypeControllerUI typeControllerUI, BMConstants.UICheckState uiState) {
        // A null handler means onDestroy has run, so late presenter callbacks are dropped.
        if (mMainHandler == null) {
            return;
        }
        mMainHandler.post(() -> {
            switch (typeControllerUI) {
                case TYPE_CONTROLLER:
                    // TYPE_CONTROLLER toggles the bars: shown becomes hidden and hidden becomes
                    // shown.
                    switchController(!mUIControllerShowState);
                    break;
                case TYPE_CONTROLLER_UI_INVITATION:
                    ShareDialog instance = new ShareDialog(getActivity(), mPresenter.getBMRoom(),
                            mEnterRoomTime);
                    instance.show();
                    break;
                case TYPE_CONTROLLER_UI_MIC:
                    updateMicState(uiState);
                    break;
                case TYPE_CONTROLLER_UI_CAMERA:
                    updateCameraState(uiState);
                    break;
                case TYPE_CONTROLLER_UI_SCREEN:
                    updateScreenState(uiState);
                    break;
                case TYPE_CONTROLLER_ENHANCE:
                    // 只管开启
                    if (uiState == BMConstants.UICheckState.TRUE) {
                        ViewUtils.setViewVisibility(mClControllerEnhance, View.VISIBLE);
                    }
                    break;
            }
        });
    }

    @Override
    public void updateUIInfo(TypeControllerUI typeControllerUI, String info) {
        if (mMainHandler == null) {
            return;
        }
        mMainHandler.post(() -> {
            // Checked inside the posted task because the fragment may detach between the post and
            // the run, and getResources would then fail.
            if (!isAdded()) {
                return;
            }
            if (typeControllerUI == TypeControllerUI.TYPE_CONTROLLER_UICF_ROOM_ID) {
                mTvControllerRoomid.setText(String.format(getResources().getString(R.string.string_meeting_cf_roomid),
                        ViewUtils.toSplit(info)));
            } else if (typeControllerUI == TypeControllerUI.TYPE_CONTROLLER_USER_NUMBER) {
                mTvControllerUserNumber.setText(String.format(getResources().getString(R.string.string_user_number_tips),
                        info));
            }

        });
    }

    @Override
    public void setDuration(long enterRoomTime, long originTime, long lastTime) {
        if (mMainHandler == null) {
            return;
        }
        // All three arguments arrive in seconds. For example, originTime=120 and lastTime=1800
        // give mRoomDuration=120000 ms and maxMeetingTime=1920000 ms, so the meeting may last 32
        // minutes in total. A negative originTime is treated as 0.
        if (originTime < 0) {
            originTime = 0;
        }
        mLastTime = lastTime;
        mRoomDuration = originTime * 1000;
        maxMeetingTime = mRoomDuration + lastTime * 1000;
        mEnterRoomTime = enterRoomTime * 1000;
        beginRoomTime = SystemClock.elapsedRealtime();
        // Starts the clock. Each updateDuration run schedules the next tick itself.
        mMainHandler.post(() -> updateDuration());
    }

    private void updateDuration() {
        if (mMainHandler == null) {
            return;
        }
        // Elapsed time is the time since setDuration plus the time already spent before it. After
        // 5 s with mRoomDuration=120000, sub=125000.
        long real = SystemClock.elapsedRealtime() - (beginRoomTime);
        long sub = real + mRoomDuration;
        LogCat.debug("******************** : " + sub + " : " + mEnterRoomTime + " : " +
                System.currentTimeMillis());
        // Formatting the millisecond count as a date in GMT+0 turns it into a clock reading. For
        // example, 3725000 ms prints as "01:02:05", and after 24 hours the hour field starts again
        // from 00.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String format = formatter.format(new Date(sub));
        mTvControllerTime.setText(format);
        // Schedules the next one-second tick. onDestroy cancels it by removing all messages and
        // nulling the handler, which the check at the top also catches.
        mMainHandler.sendEmptyMessageDelayed(TypeDuration, TimeDuration);
        // 相应的开启时钟
        boolean creator = mPresenter.isCreator();
        boolean isvip = mPresenter.isVip();
        if (maxMeetingTime > 0) {
            /**
             *  maxTime 为剩余时长
             *  sub  为当前时长
             */
            long MAX_TIME = 10 * 60 * 1000;
            SimpleDateFormat leftTimeFormatter = new SimpleDateFormat("mm:ss", Locale.CHINA);
            // 10分钟内显示结束计时
            long maxTime = maxMeetingTime - sub;
            if (maxTime <= MAX_TIME && mLastTime != -1) {
                // Past the limit, the countdown hides. A creator sees the overtime dialog once,
                // and confirming it releases the room if one exists.
                if (maxTime < 0) {
                    showDeltaTime("");
                    if (!hasShowTimeOverAlert && creator) {
                        TipsDialog tipsDialog = new TipsDialog(getContext(), R.layout.dialog_meeting_tips_light_style);
                        tipsDialog.setContentText(R.string.string_meeting_overtime)
                                .setOkText(getString(R.string.string_meeting_i_know)).setOnTipsOkListener(new TipsDialog.OnTipsOkListener() {
                            @Override
                            public void ontipsOk() {
                                if (mPresenter.getBMRoom() != null) {
                                    mPresenter.getBMRoom().callReleaseRoom();
                                }
                            }
                        });
                        tipsDialog.show(true, 3);
                        hasShowTimeOverAlert = true;
                    }
                } else {
                    String timeMillis = leftTimeFormatter.format(new Date(maxTime));
                    // In the last minute (maxTime ≤ 60000 ms) a fixed string replaces the mm:ss
                    // countdown.
                    if (maxTime <= 60 * 1000) {
                        showDeltaTime(getString(R.string.string_meeting_arrive_time_attr));
                    } else {
                        showDeltaTime(getString(R.string.string_meeting_left_time) + timeMillis);
                    }
                    // The creator's 10-minute notice fires at most once, on the first tick whose
                    // remaining time falls in its 2-second window.
                    if (canShowOutTimeAlert(maxTime) && creator) {
                        String maxTimeTxt = "";
                        // The notice names the total allowed length. Whole hours win, so 5400000
                        // ms (90 minutes) shows as 1 plus the hour string and 1920000 ms shows as
                        // 32 plus the string_meeting_seconds_txt string. VIP and non-VIP creators
                        // get different lead-in strings.
                        long minutes = maxMeetingTime / 1000 / 60;
                        long hour = minutes / 60;
                        if (hour > 0) {
                            maxTimeTxt = (hour + getString(R.string.string_meeting_hour_txt));
                        } else {
                            maxTimeTxt = (minutes + getString(R.string.string_meeting_seconds_txt));
                        }
                        String noticeMessage = isvip ? getString(R.string.string_meeting_notice_attr) +
                                maxTimeTxt : getString(R.string.string_meeting_notice_novip) + maxTimeTxt;
                        TipsDialog noticeDialog = new TipsDialog(getContext());
                        noticeDialog.setTitleText(getString(R.string.string_meeting_notice_msg)).
                                setTitleVisibility(View.VISIBLE).
                                setContentText(noticeMessage).
                                setOkText(getString(R.string.string_meeting_i_know));
                        noticeDialog.show();
                        hasShowTimeOutAlert = true;
                    }
                }
            }
        } else {
            // A maxMeetingTime of 0 or less (no limit set) keeps the countdown bar hidden.
            showDeltaTime("");
        }
    }

    private final static long LIMIT_ALERT_TIME = 1000 * 60 * 10L;
    private boolean hasShowTimeOutAlert = false;
    private boolean hasShowTimeOverAlert = false;
    private ConstraintLayout mClCountDown;
    private TextView mTvCountDownTime;
    private long maxMeetingTime = 0;

    private boolean canShowOutTimeAlert(long maxTime) {
        // True only from 598000 to 600000 ms remaining and only until the notice has been shown.
        // The 2 s window is wide enough for the one-second tick to land in it.
        return !hasShowTimeOutAlert && (LIMIT_ALERT_TIME - 2 * 1000) <= maxTime && maxTime <=
                LIMIT_ALERT_TIME;
    }

    private void showDeltaTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            // When the countdown first appears, the bars are also forced visible, which restarts
            // the auto-hide timer. Later updates only change the text.
            if (mClCountDown.getVisibility() != View.VISIBLE) {
                mClCountDown.setVisibility(View.VISIBLE);
                switchController(true);
            }
            mTvCountDownTime.setText(time);
        } else {
            // An empty string is the signal to hide the countdown bar.
            mClCountDown.setVisibility(View.GONE);
        }
    }

    /**
     * 动画切换
     *
     * @param isShow
     */
    private void switchController(boolean isShow) {
        // On show, each bar slides back to translationY 0 over 500 ms and is kept visible. Window
        // flags are changed so the status bar shows, and the auto-hide timer is restarted.
        mUIControllerShowState = isShow;
        if (mUIControllerShowState) {
            mClControllerTop.animate().setDuration(500).translationY(0)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            ViewUtils.setViewVisibility(mClControllerTop, View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ViewUtils.setViewVisibility(mClControllerTop, View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
            mClControllerBottom.animate().setDuration(500).translationY(0)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            ViewUtils.setViewVisibility(mClControllerBottom, View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ViewUtils.setViewVisibility(mClControllerBottom, View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();

            mClControllerEnhance.animate().setDuration(500).translationY(0).start();
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN keeps the content laid out under the status bar.
            // Without it, showing the bar would shift the content, which is why the top bar pads
            // itself by the status bar height in init.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            updateAutoControllerState();
        } else {
            // Any pending auto-hide is cancelled first, so a hide that was already queued cannot
            // run after this one.
            mMainHandler.removeMessages(TypeControllerState);
            mClControllerTop.animate().setDuration(500)
                    .translationY(DisplayUtil.dip2px(getActivity(), -mClControllerTop.getHeight()))
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            ViewUtils.setViewVisibility(mClControllerTop, View.VISIBLE);

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // INVISIBLE rather than GONE keeps the bars' space in the layout, so
                            // they can slide back into the same place.
                            ViewUtils.setViewVisibility(mClControllerTop, View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
            mClControllerBottom.animate().setDuration(500)
                    .translationY(DisplayUtil.dip2px(getActivity(), mClControllerBottom.getHeight()))
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            ViewUtils.setViewVisibility(mClControllerBottom, View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            ViewUtils.setViewVisibility(mClControllerBottom, View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
            // The enhance panel moves up by the top bar's height, so it follows the top bar off
            // screen.
            mClControllerEnhance.animate().setDuration(500).translationY(-mClControllerTop.getHeight()).start();
            // Adding FLAG_FULLSCREEN hides the status bar while the bars are hidden.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void updateMicState(BMConstants.UICheckState uiState) {
        // The flag is stored before any view changes, so the click handlers and updateAudioLevel
        // read the new state. A restricted mic uses the "_enable" icons and grey text, and a free
        // mic uses the plain icons and white text.
        mAudioEnable = uiState == BMConstants.UICheckState.TRUE;
        if (mUIAVEnable == ALL || mUIAVEnable == MIC) {
            if (mAudioEnable) {
                mIvControllMicIcon.setBackgroundResource(R.mipmap.iv_meeting_mic_0_enable);
                mTvControllerMicTitle.setText(R.string.string_mic_close);
            } else {
                mIvControllMicIcon.setBackgroundResource(R.mipmap.iv_meeting_mic_close_enable);
                mTvControllerMicTitle.setText(R.string.string_mic_open);
            }
            if (isAdded()) {
                // getResources is available only while the fragment is attached, so the text color
                // is skipped once it is detached.
                mTvControllerMicTitle.setTextColor(getResources().getColor(R.color.color_999999));
            }
            return;
        }
        if (mAudioEnable) {
            mIvControllMicIcon.setBackgroundResource(R.mipmap.iv_meeting_mic_0);
            mTvControllerMicTitle.setText(R.string.string_mic_close);
        } else {
            mIvControllMicIcon.setBackgroundResource(R.mipmap.iv_meeting_mic_close);
            mTvControllerMicTitle.setText(R.string.string_mic_open);
        }
        if (isAdded()) {
            mTvControllerMicTitle.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        }
    }

    private void updateCameraState(BMConstants.UICheckState uiState) {
        mVideoEnable = uiState == BMConstants.UICheckState.TRUE;
        // The camera-switch checkbox is enabled exactly when video is on, in both the restricted
        // and unrestricted styles.
        if (mUIAVEnable == ALL || mUIAVEnable == VIDEO) {
            if (mVideoEnable) {
                mIvControllCameraIcon.setBackgroundResource(R.mipmap.iv_meeting_camera_open_enable);
                mTvControllerCameraTitle.setText(R.string.string_camera_close);
                mCcbControllerCameraSwitch.setEnabled(true);
            } else {
                mIvControllCameraIcon.setBackgroundResource(R.mipmap.iv_meeting_ul_camera_close_enable);
                mTvControllerCameraTitle.setText(R.string.string_camera_open);
                mCcbControllerCameraSwitch.setEnabled(false);
            }
            if (isAdded()) {
                mTvControllerCameraTitle.setTextColor(getResources().getColor(R.color.color_999999));
            }

            return;
        }

        if (mVideoEnable) {
            mIvControllCameraIcon.setBackgroundResource(R.mipmap.iv_meeting_camera_open);
            mTvControllerCameraTitle.setText(R.string.string_camera_close);
            mCcbControllerCameraSwitch.setEnabled(true);
        } else {
            mIvControllCameraIcon.setBackgroundResource(R.mipmap.iv_meeting_ul_camera_close);
            mTvControllerCameraTitle.setText(R.string.string_camera_open);
            mCcbControllerCameraSwitch.setEnabled(false);
        }

        if (isAdded()) {
            mTvControllerCameraTitle.setTextColor(getResources().getColor(R.color.color_FFFFFF));
        }
    }

    @Override
    public void updateAVUIEnable(BMConstants.UIAVEnable enable) {
        // The stored restriction is applied and the controls are redrawn from the current mic and
        // camera flags. ALL and NONE redraw both controls, while MIC and VIDEO redraw only the
        // named one.
        mUIAVEnable = enable;
        BMConstants.UICheckState mic = mAudioEnable ? BMConstants.UICheckState.TRUE :
                BMConstants.UICheckState.FALSE;
        BMConstants.UICheckState camera = mVideoEnable ? BMConstants.UICheckState.TRUE :
                BMConstants.UICheckState.FALSE;
        if (enable == ALL) {
            updateMicState(mic);
            updateCameraState(camera);
        } else if (enable == MIC) {
            updateMicState(mic);
        } else if (enable == VIDEO) {
            updateCameraState(camera);
        } else {
            updateMicState(mic);
            updateCameraState(camera);
        }
    }

    @Override
    public void updateAudioLevel(int level) {
        if (mMainHandler == null) {
            return;
        }
        // Level icons are drawn only while the mic is on, so a muted mic keeps its closed icon.
        // The level is mapped to an icon by ViewUtils.getAudioLevelIcon.
        if (!mAudioEnable) {
            return;
        }
        mIvControllMicIcon.setBackgroundResource(ViewUtils.getAudioLevelIcon(level));
    }

    private void updateScreenState(BMConstants.UICheckState uiState) {

        mScreenEnable = uiState == BMConstants.UICheckState.TRUE;
        // While sharing, the control offers "close", and otherwise it offers "open".
        if (mScreenEnable) {
            mIvControllScreenIcon.setBackgroundResource(R.mipmap.iv_meeting_screen_close);
            mTvControllerScreenTitle.setText(R.string.string_screen_close);
        } else {
            mIvControllScreenIcon.setBackgroundResource(R.mipmap.iv_meeting_screen_open);
            mTvControllerScreenTitle.setText(R.string.string_screen_open);
        }
    }

    // 是否上锁
    @Override
    public void updateRoomLockState(boolean isLock, boolean isShowToast) {
        String message = "";
        if (isLock) {
            mIvControllUserIcon.setBackgroundResource(R.mipmap.iv_meeting_user_lock);
            message = getString(R.string.string_meeting_lock_tips);
        } else {
            mIvControllUserIcon.setBackgroundResource(R.mipmap.iv_meeting_user);
            message = getString(R.string.string_meeting_unlock_tips);
        }
        // The icon always follows the lock state, but the toast appears only when isShowToast is
        // true.
        if (isShowToast) {
            ToastUtils.showMessage(getContext(), ToastUtils.TYPE_CENTER, message);
        }
    }

    // 添加聊天消息
    @Override
    public void updateChatItem(BMMessageInfo bmMessageInfo) {
        if (mChatControllerAdapter == null) {
            return;
        }
        if (isAdded()) {
            // Sets a transparent background and makes the strip visible again after the sweep may
            // have hidden it. The new message will be dropped by the sweep after about 5 s.
            mRlvControllerChat.setBackgroundColor(getResources().getColor(R.color.color_00000000));
        }
        ViewUtils.setViewVisibility(mRlvControllerChat, View.VISIBLE);
        mChatControllerAdapter.addChatMessage(bmMessageInfo);
    }

    @Override
    public void prompt(PromptInfo promptInfo) {
        LogCat.debug("请求成功" + promptInfo.toString());
        // Only a response whose is_guard is "1" has any effect. When is_join is "0", the tip is
        // stored per user under the user id followed by "warningMessage".
        if (TextUtils.equals(promptInfo.getData().getIs_guard(), "1")) {

            if (TextUtils.equals(promptInfo.getData().getIs_join(), "0")) {
                SPUtil.putString(getActivity(), bMMeetingConfig.getUserId() + "warningMessage", promptInfo.getData().getTip());
            }
            // The stored warning is shown whenever both per-user flags are false, even if it was
            // saved by an earlier response. An empty stored string shows nothing.
            if (!isClose && !isInMeeting) {
                String warningMessage = SPUtil.getString(getActivity(), bMMeetingConfig.getUserId() + "warningMessage", "");
                if (!TextUtils.isEmpty(warningMessage)) {
                    new MeetingPopupWindow(getActivity(), warningMessage, bMMeetingConfig.getUserId()).show(getActivity());
                }
            }
        }
    }

    /**
     * 自动收缩控制器
     */
    private void updateAutoControllerState() {
        if (mMainHandler == null || getContext() == null) {
            return;
        }
        // Removing before sending keeps at most one hide pending, so the bars hide 5 s after the
        // last interaction rather than after the first. It does nothing once the fragment has no
        // context or the handler has been destroyed.
        mMainHandler.removeMessages(TypeControllerState);
        mMainHandler.sendEmptyMessageDelayed(TypeControllerState, TimeControllerState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMainHandler != null) {
            // Removes the clock tick, the auto-hide and the chat sweep, and all posted runnables.
            // Setting the handler to null makes the guarded methods return early from then on.
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
    }
}
