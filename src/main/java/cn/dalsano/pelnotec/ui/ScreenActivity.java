/*
 * Screen-share control screen. It reads a BMMeetingConfig from the launching Intent, passes it to
 * ScreenPresenter, and reacts to the presenter through the ScreenContract.View callbacks. When the
 * presenter reports MC_SCREEN_ROOM_JOIN_SUCCESS, the screen makes sure RECORD_AUDIO is granted and
 * asks the system for screen capture with request code 801. It then hands the result to the
 * presenter and may prompt for float-window permission and battery-optimization exemption.
 * Callbacks post their UI work to mMainHandler, which onDestroy clears so later callbacks are
 * dropped. Error codes show a dialog that closes the screen; the exit button and Back open an exit
 * dialog.
 */
package cn.dalsano.pelnotec.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.EnhanceSDK;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.sdk.bean.PromptInfo;
import cn.dalsano.pelnotec.ui.contract.ScreenContract;
import cn.dalsano.pelnotec.ui.presenter.ScreenPresenter;
import cn.dalsano.pelnotec.ui.widget.dialog.ExitDialog;
import cn.dalsano.pelnotec.ui.widget.dialog.Tips2Dialog;
import cn.dalsano.pelnotec.ui.widget.dialog.TipsDialog;
import cn.dalsano.pelnotec.ui.widget.floatwindow.FloatWindowPermissionChecker;
import cn.dalsano.pelnotec.util.SPUtil;
import cn.dalsano.pelnotec.util.ToastUtils;
import cn.dalsano.pelnotec.util.log.LogCat;
import cn.dalsano.pelnotec.util.permission.AfterPermissionGranted;
import cn.dalsano.pelnotec.util.permission.EasyPermissions;
import cn.dalsano.pelnotec.util.permission.PermissionRequest;

import com.norrera.common.widget.MeetingPopupWindow;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ScreenActivity extends BaseActivity implements ScreenContract.View {

    public NBSTraceUnit _nbs_trace;

    private ImageView mIvShareExit;
    private ImageView mIvShareMic;
    private TextView mTvShareMicTitle;
    private View clView;
    /**
     * Per-user flags loaded in init from preferences keyed by userId plus a suffix. The guard
     * prompt is requested and shown only while both are false.
     */
    private Boolean isClose;
    private Boolean isInMeeting;

    private final int RC_MIC = 30001;
    private Handler mMainHandler;
    private ScreenContract.Presenter mPresenter;
    BMMeetingConfig bMMeetingConfig = null;
    /**
     * Mirrors the mic state currently shown. It starts true and changes only inside updateUIState.
     */
    private boolean mAudioEnable = true;

    @Override
    protected int getLayout() {
        return R.layout.activity_meeting_screem;
    }

    @Override
    protected void init() {
        mPresenter = new ScreenPresenter(this, this);
        // Every callback checks this handler for null, so one that arrives before this line or
        // after onDestroy is ignored.
        mMainHandler = new Handler(Looper.getMainLooper());

        mIvShareExit = findViewById(R.id.iv_share_exit);
        mIvShareMic = findViewById(R.id.iv_share_mic);
        mTvShareMicTitle = findViewById(R.id.tv_share_mic_title);
        clView = findViewById(R.id.cl_view);


        try {
            bMMeetingConfig = (BMMeetingConfig) getIntent().getSerializableExtra
                    ("meetingConfig");
            // updateUIState posts its work, so the starting mic icon is applied only when the main
            // looper runs the task, after init returns.
            updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_MIC, bMMeetingConfig
                    .isAudioEnable() ? BMConstants.UIEnableState.TRUE : BMConstants
                    .UIEnableState.FALSE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPresenter.init(bMMeetingConfig);
        iniListener();

        LogCat.debug("开始请求");
        // Keys are the user id with a suffix appended: user "u1" reads "u1isClose" and
        // "u1isInMeeting", both defaulting to false.
        isClose = SPUtil.getBoolean(this, bMMeetingConfig.getUserId() + "isClose",
                false);
        isInMeeting = SPUtil.getBoolean(this, bMMeetingConfig.getUserId() + "isInMeeting"
                , false);
        // The same condition is checked again in prompt(), because the flags could be read
        // differently by the time the response arrives.
        if (!isClose && !isInMeeting) {
            mPresenter.prompt(bMMeetingConfig);
        }

    }

    private void iniListener() {
        mIvShareExit.setOnClickListener(v -> {
            exit();
        });
        mIvShareMic.setOnClickListener(v -> {
            // Asks the presenter for the opposite of the shown state; the icon itself changes only
            // when updateUIState is called.
            BMConstants.UIEnableState uiEnableState = !mAudioEnable ? BMConstants.UIEnableState
                    .TRUE : BMConstants.UIEnableState.FALSE;
            mPresenter.switchUIState(BMConstants.TypeControllerUI
                    .TYPE_CONTROLLER_UI_MIC, uiEnableState);
        });
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 801 is the request code used by startScreen. Without a result Intent capture cannot
        // start, so the screen closes.
        if (requestCode == 801) {
            if (data == null) {
                finish();
                return;
            }
            // Sharing starts first; the float-window and battery prompts that follow do not block
            // it.
            mPresenter.switchScreenShare(true, data);

            // The prompt appears only when float-window permission is missing. Confirm opens the
            // permission page and Cancel does nothing.
            if (!FloatWindowPermissionChecker.checkFloatWindowPermission(getApplicationContext())) {
                Tips2Dialog tips2Dialog = new Tips2Dialog(this);
                tips2Dialog.setTitleVisibility(View.GONE)
                        .setContent(R.string.string_meeting_float_window)
                        .setOnResultListener(new Tips2Dialog.OnResultListener() {
                            @Override
                            public void onConfirm() {
                                FloatWindowPermissionChecker.tryJumpToPermissonPage(ScreenActivity
                                        .this);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                tips2Dialog.show();
            }

            //申请忽略电池优化
            if (!isIgnoringBatteryOptimizations()) {

                // startActivity throws ActivityNotFoundException if nothing handles the settings
                // action. The exception is caught, so sharing carries on.
                try {
                    @SuppressLint("BatteryLife") Intent intent = new Intent(Settings
                            .ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        }
    }

    /**
     * Below API 23 (M) there is no battery optimization, so it reports true. A null PowerManager
     * reports false, which triggers the exemption request.
     */
    private boolean isIgnoringBatteryOptimizations() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            return powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Passing the result to EasyPermissions lets it call the @AfterPermissionGranted(RC_MIC)
        // method once RECORD_AUDIO is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //将请求结果传递EasyPermission库处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Opens the system screen-capture consent; the answer comes back in onActivityResult under
     * code 801.
     */
    private void startScreen() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context
                .MEDIA_PROJECTION_SERVICE);
        Intent intent = manager.createScreenCaptureIntent();
        startActivityForResult(intent, 801, new Bundle());
    }

    /**
     * 麦克风权限授予后开始屏幕共享
     */
    @AfterPermissionGranted(RC_MIC)
    private void methodRequiresTwoPermission() {
        // Checks again, so capture starts only if RECORD_AUDIO is actually held when this runs.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            startScreen();
        }
    }

    @Override
    public void onMessage(BMConstants.MessageCode code, String extra) {
        // After onDestroy the handler is null and the message is dropped.
        if (mMainHandler == null) return;
        mMainHandler.post(() -> {

            switch (code) {
                case MC_SCREEN_ROOM_JOIN_SUCCESS:
                    // If the permission is already granted, capture starts at once. Otherwise the
                    // request with rationale continues in methodRequiresTwoPermission.
                    if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                        startScreen();
                    } else {
                        String[] permission = {Manifest.permission.RECORD_AUDIO};
                        PermissionRequest request = new PermissionRequest.Builder(this, RC_MIC,
                                permission).setRationale(R.string.string_meeting_av_premission)
                                .build();
                        EasyPermissions.requestPermissions(request);
                    }

                    break;
                case MC_ERROR_ERROR_PASSWORD:
                case MC_ERROR_MEETING_NT_STARTED:
                case MC_ERROR_NUMBER_LIMIT:
                case MC_ERROR_REMOVE_MEETING:
                case MC_ERROR_MEETING_LOCK:
                case MC_ERROR_WAITFOR_MASTER:
                case MC_USER_REJOINED:
                case MC_ERROR_ENHANCE:
                case MC_ROOM_CLOSE:
                case MC_LOCAL_EVICT:
                    // All of these codes share one non-cancelable dialog whose text comes from
                    // getContentText. Only its OK button closes the screen.
                    String contentText = getContentText(code);
                    TipsDialog errorDialog = new TipsDialog(this);
                    errorDialog.setCancelable(false)
                            .setTitleVisibility(View.GONE)
                            .setOkText(getResources().getString(R.string.string_gotit))
                            .setContentText(contentText).setOnTipsOkListener(() -> {
                        finish();
                    });
                    errorDialog.show(true, 3);
                    break;
                // A network error closes the screen straight away with a toast instead of a
                // dialog.
                case MC_NET_ERROR:
                    ToastUtils.showMessage(this, ToastUtils.TYPE_CENTER, getResources().getString(R.string
                            .string_error_net));
                    finish();
                    break;
            }
        });
    }

    @Override
    public void updateUIState(BMConstants.TypeControllerUI typeControllerUI,
                              BMConstants.UIEnableState uiEnableState) {
        if (mMainHandler == null) {
            return;
        }
        mMainHandler.post(() -> {
            // Only the mic type is handled; any other controller type is ignored.
            if (typeControllerUI == BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_MIC) {
                mAudioEnable = uiEnableState == BMConstants.UIEnableState.TRUE;
                if (mAudioEnable) {
                    mIvShareMic.setImageResource(R.mipmap.iv_meeting_share_mic_open);
                    mTvShareMicTitle.setText(R.string.string_meeting_share_mic_open);
                } else {
                    mIvShareMic.setImageResource(R.mipmap.iv_meeting_share_mic_close);
                    mTvShareMicTitle.setText(R.string.string_meeting_share_mic_close);
                }
            }
        });
    }

    /**
     * Maps an error code to its message. MC_NET_ERROR and any code not listed return an empty
     * string. MC_ERROR_ENHANCE picks between two texts depending on whether EnhanceSDK is
     * initialized.
     */
    private String getContentText(BMConstants.MessageCode code) {

        switch (code) {
            case MC_NET_ERROR:
                break;
            case MC_ERROR_ERROR_PASSWORD:
                return getResources().getString(R.string.string_meeting_error_password);

            case MC_ERROR_MEETING_NT_STARTED:
                return getResources().getString(R.string.string_meeting_error_not_start);

            case MC_ERROR_NUMBER_LIMIT:
                return getResources().getString(R.string.string_meeting_error_number_limit);

            case MC_ERROR_REMOVE_MEETING:
                return getResources().getString(R.string.string_meeting_error_remove);

            case MC_ERROR_MEETING_LOCK:
                return getResources().getString(R.string.string_meeting_error_lock);

            case MC_ERROR_WAITFOR_MASTER:
                return getResources().getString(R.string.string_meeting_error_not_started);

            case MC_USER_REJOINED:
                return getResources().getString(R.string.string_meeting_error_user_rejoined);

            case MC_ERROR_ENHANCE:
                if (EnhanceSDK.getInstance().isInitEnhance()) {
                    return getResources().getString(R.string.string_meeting_join_lz_to_ordinary);
                } else {
                    return getResources().getString(R.string.string_meeting_join_ordinary_to_lz);
                }

            case MC_ROOM_CLOSE:
                return getResources().getString(R.string.string_meeting_close);

            case MC_LOCAL_EVICT:
                return getResources().getString(R.string.string_meeting_evict_local);

        }
        return "";
    }

    private void exit() {
        ExitDialog exitDialog = new ExitDialog(this, BCConstant.BCUserPermission.OTHER);
        // Only the leave-room choice closes the screen; any other choice leaves it open.
        exitDialog.setOnExitListener(uiType -> {
            if (uiType == BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_LEAVE_ROOM) {
                finish();
            }
        });
        exitDialog.show();
    }

    @Override
    public void disconnected() {
        if (mMainHandler == null) return;
        mMainHandler.post(() -> {
            // Skips finish() when the activity is already finishing, for example after an error
            // dialog's OK.
            if (isFinishing()) return;
            finish();
        });
    }

    @Override
    public void prompt(PromptInfo promptInfo) {

        LogCat.debug("请求成功" + promptInfo.toString());
        PromptInfo.Data data = promptInfo.getData();
        // Works only when is_guard is "1". A response with is_join "0" stores its tip first. The
        // popup then shows whatever tip is stored for this user, so a response with is_join "1"
        // can still show a tip saved earlier.
        if (TextUtils.equals(data.getIs_guard(), "1")) {
            if (TextUtils.equals(data.getIs_join(), "0")) {
                SPUtil.putString(this, bMMeetingConfig.getUserId() + "warningMessage", promptInfo
                        .getData().getTip());
            }
            if (!isClose && !isInMeeting) {
                String tip = SPUtil.getString(this, bMMeetingConfig.getUserId() +
                        "warningMessage", "");
                if (!TextUtils.isEmpty(tip)) {
                    new MeetingPopupWindow(this, tip, bMMeetingConfig.getUserId()).show(this);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending tasks stops posted lambdas from touching views after destroy. Nulling
        // the handler makes later callbacks return early.
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        // The presenter is destroyed once and then released, so a repeated onDestroy does not call
        // destroy twice.
        if (mPresenter != null) {
            mPresenter.destroy();
            mPresenter = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the work done there falls inside the measured
        // span.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // Unlike the other lifecycle hooks, onStop only records the stop before calling super.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
