/*
 * Runs the in-meeting screen. It applies the SDK's chosen language and builds a fullscreen window,
 * then stacks the video list, the controller bar and a switchable extend panel (loading, user
 * list, chat or settings) into three containers. The presenter drives the screen through the
 * MeetingContract.View callbacks, and most of these post their work onto a main-looper handler.
 * mFragmentMap holds the live fragment for each type, and its keys decide what Back closes.
 * App-wide lifecycle callbacks pause local video and may show a float window while the screen is
 * in the background. They resume video and remove the window when it returns.
 */
package cn.dalsano.pelnotec.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.dalsano.pelnotec.BMMeetingStateListener;
import cn.dalsano.pelnotec.BMMeetingUISDK;
import cn.dalsano.pelnotec.EnhanceSDK;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.sdk.BoomCoreAPI;
import cn.dalsano.pelnotec.ui.base.BaseFragment;
import cn.dalsano.pelnotec.ui.contract.MeetingContract;
import cn.dalsano.pelnotec.ui.fragment.ChatFragment;
import cn.dalsano.pelnotec.ui.fragment.ControllerFragment;
import cn.dalsano.pelnotec.ui.fragment.LoadingFragment;
import cn.dalsano.pelnotec.ui.fragment.SettingFragment;
import cn.dalsano.pelnotec.ui.fragment.UserListFragment;
import cn.dalsano.pelnotec.ui.fragment.VideoListFragment;
import cn.dalsano.pelnotec.ui.presenter.MeetingPresenter;
import cn.dalsano.pelnotec.ui.widget.dialog.ChangeStringDialog;
import cn.dalsano.pelnotec.ui.widget.dialog.ExitDialog;
import cn.dalsano.pelnotec.ui.widget.dialog.Tips2Dialog;
import cn.dalsano.pelnotec.ui.widget.dialog.TipsDialog;
import cn.dalsano.pelnotec.ui.widget.floatwindow.FloatWindowManager;
import cn.dalsano.pelnotec.ui.widget.floatwindow.FloatWindowPermissionChecker;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.pelnotec.util.StatusBarUtil;
import cn.dalsano.pelnotec.util.ToastUtils;
import cn.dalsano.pelnotec.util.log.LogCat;
import cn.dalsano.pelnotec.util.permission.AfterPermissionGranted;
import cn.dalsano.pelnotec.util.permission.EasyPermissions;
import cn.dalsano.pelnotec.util.permission.PermissionRequest;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Main meeting screen and the View side of MeetingContract. The presenter is created in onCreate
 * and destroyed in onDestroy, and every UI request from it comes back through the overridden
 * contract methods.
 */
@NBSInstrumented
public class MeetingActivity extends AppCompatActivity implements MeetingContract.View {

    public NBSTraceUnit _nbs_trace;
    /**
     * Log tag used by the camera and microphone permission paths.
     */
    private final String TAG = "BM-MeetingActivity";
    private final int RC_CAMERA_AND_MIC = 20001;
    /**
     * Main-looper handler that the contract callbacks post through, so dialogs, toasts and
     * fragment changes run on the UI thread whichever thread calls them. onDestroy drains and
     * nulls it, and after that the null checks turn those callbacks into no-ops.
     */
    private Handler mMainhandler;
    MeetingContract.Presenter mPresenter;
    /**
     * Used by addFragment for its transactions. removeFragment asks getSupportFragmentManager()
     * again instead of using this field.
     */
    private FragmentManager mFragmentManager = getSupportFragmentManager();
    /**
     * Maps each fragment type to the instance currently added. Its keys are the only record of
     * which panels are open, and onBackPressed and isRemoveExtend read them for that.
     */
    private LinkedHashMap<MeetingContract.FragmentType, Fragment> mFragmentMap = new LinkedHashMap<>();
    /**
     * Type of the fragment last added into the extend container. It is cleared when removeFragment
     * is called with that same type.
     */
    private MeetingContract.FragmentType mExtendFragmentType = null;
    /**
     * The requested video flag is kept here, and the audio flag below, by applyAVPermission. If
     * the permissions must first be requested, methodRequiresTwoPermission can then publish with
     * the values the presenter asked for.
     */
    private boolean mTempVideoEnable;
    private boolean mTempAudioEnable;
    /**
     * Holds the current allow/refuse dialog for a remote audio or video request. Each new request
     * dismisses the previous dialog first, so at most one is on screen.
     */
    Tips2Dialog mAVTips2Dialog;
    private BroadcastReceiver screenBroadcastReceiver;
    private FrameLayout mFlMeetingExtend;
    /**
     * True while the external settings UI is in front. onActivityStopped then keeps local video
     * and the float window unchanged, and onActivityStarted resets the flag to false.
     */
    private boolean mSwitchSetting = false;
    /**
     * The dialog for taking over sharing. As with mAVTips2Dialog, a new one dismisses the old one
     * before it is shown.
     */
    TipsDialog permisserDialog = null;
    /**
     * Created and registered on the Application in initListener, and unregistered in onDestroy.
     */
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    /**
     * This callback returns false, so a Handler built with it would fall through to its own
     * handleMessage for every message.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is forced here, before setContentView, so the layout and its strings inflate
        // in the SDK-selected language. Any language other than the two checked leaves the device
        // locale unchanged, and an exception only prints a stack trace.
        NBSTraceEngine.startTracing(this.getClass().getName());super.onCreate(savedInstanceState);
        try {
            if (BMMeetingUISDK.getLanguage() == BMConstants.TypeLanguage.TYPE_CHINA) {
                Resources resources = getResources(); //获得res资源对象
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                config.locale = Locale.CHINA;
                resources.updateConfiguration(config, dm);
            } else if (BMMeetingUISDK.getLanguage() == BMConstants.TypeLanguage.TYPE_ENGLISH) {
                Resources resources = getResources(); //获得res资源对象
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration config = resources.getConfiguration();
                config.locale = Locale.ENGLISH;
                resources.updateConfiguration(config, dm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The window goes fullscreen and the screen stays on for as long as the meeting is
        // visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setStatusBarColor(this, R.color.color_00000000);
        setContentView(R.layout.activity_meeting);
        // On Android 9 and later, content is laid out behind the navigation bar and may extend
        // into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // The presenter must exist before initView, because initView passes it the child
        // fragments' presenters. The handler must exist before any contract callback can post.
        mPresenter = new MeetingPresenter(this, this);
        mMainhandler = new Handler(Looper.getMainLooper());
        initView();
        initListener();
        // Reads the meeting configuration from the "meetingConfig" extra. If the extra is absent,
        // or the cast fails and is caught, init receives null.
        BMMeetingConfig config = null;
        try {
            config = (BMMeetingConfig) getIntent().getSerializableExtra("meetingConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPresenter.init(config);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the framework's handling, the result goes to EasyPermissions together with this
        // activity. That is how a grant for RC_CAMERA_AND_MIC reaches the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void initView() {
        // The video list and the controller are attached first. The loading fragment then goes
        // into the extend container and becomes mExtendFragmentType, and it stays there until
        // loadingSuccess removes it.
        mFlMeetingExtend = findViewById(R.id.fl_meeting_extend);
        VideoListFragment videoListFragment = (VideoListFragment) addFragment(R.id.fl_meeting_video, MeetingContract.FragmentType.TYPE_VIDEO_LIST_FRAGMENT);
        ControllerFragment controllerFragment = (ControllerFragment) addFragment(R.id.fl_meeting_controller, MeetingContract.FragmentType.TYPE_CONTROLLER_FRAGMENT);
        addFragment(R.id.fl_meeting_extend, MeetingContract.FragmentType.TYPE_LOADING_FRAGMENT);
        // The presenters are linked only when both fragments were built and cast. addFragment
        // returns null only for a type it does not handle.
        if(videoListFragment!=null && controllerFragment!=null) {
            mPresenter.setOtherPresenter(videoListFragment.getPresenter(), controllerFragment.getPresenter());
        }
    }

    private void initListener() {
        screenBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver listens for the custom action "onConfigurationChanged" and reads
                // the new Configuration from the "newConfig" extra. Portrait maps to
                // ORIENTATION_TOP, and every other orientation value maps to ORIENTATION_RIGHT.
                Configuration configuration = intent.getParcelableExtra("newConfig");
                Log.d("receiver", String.valueOf(configuration.orientation));
                if(mPresenter == null) {
                    return;
                }
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mPresenter.updateScreenOrientation(BMConstants.TypeScreenOrientation.ORIENTATION_TOP);
                } else {
                    mPresenter.updateScreenOrientation(BMConstants.TypeScreenOrientation.ORIENTATION_RIGHT);
                }
            }

        };
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(screenBroadcastReceiver, new IntentFilter("onConfigurationChanged"));
        // These callbacks fire for every activity in the process. Each handler that does work
        // therefore filters on MeetingActivity first.
        mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
            @Override
            public void onActivityStarted(Activity activity) {
                // Back in the foreground: an existing float window is removed if overlay
                // permission is held, the settings-switch flag is reset and local video is
                // resumed.
                if(!(activity instanceof MeetingActivity)) {
                    return;
                }
                // A finishing activity does nothing here, so local video is not restarted during
                // teardown.
                if (isFinishing()) {
                    return;
                }
                if(FloatWindowPermissionChecker.checkFloatWindowPermission(getApplicationContext())) {
                    FloatWindowManager.getInstance(getApplicationContext()).removeFromWindow();
                }
                mSwitchSetting = false;

                mPresenter.switchLocalVideoState(true);
            }
            @Override
            public void onActivityResumed(Activity activity) {
            }
            @Override
            public void onActivityPaused(Activity activity) {
            }
            @Override
            public void onActivityStopped(Activity activity) {
                if(!(activity instanceof MeetingActivity)) {
                    return;
                }
                // Going to the background: nothing happens while finishing, or while the settings
                // hand-off has set mSwitchSetting. Otherwise an active screen share shows the
                // float window when overlay permission is granted, and in either case local video
                // is switched off.
                if (isFinishing() || mSwitchSetting) {
                    return;
                }
                if(mPresenter.getScreenShareEnable()) {
                    if(FloatWindowPermissionChecker.checkFloatWindowPermission(getApplicationContext())) {
                        FloatWindowManager.getInstance(getApplicationContext()).showFloatWindow(MeetingActivity.this, "zh");
                    }
                }

                mPresenter.switchLocalVideoState(false);
            }
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    @Override
    protected void onRestart() {
        // The chosen language is applied again when the activity comes back from being stopped.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());super.onRestart();
        LogCat.debug("MeetingActivity:onRestart");
        configuration();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Reapplies the forced locale so the SDK language stays in effect after the configuration
        // change.
        super.onConfigurationChanged(configuration);
        configuration();
    }

    /**
     * Same locale logic as in onCreate, without the try/catch. TYPE_CHINA sets Locale.CHINA,
     * TYPE_ENGLISH sets Locale.ENGLISH, and any other value changes nothing.
     */
    private void configuration(){
        if (BMMeetingUISDK.getLanguage() == BMConstants.TypeLanguage.TYPE_CHINA) {
            Resources resources = getResources(); //获得res资源对象
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = Locale.CHINA;
            resources.updateConfiguration(config, dm);
        } else if (BMMeetingUISDK.getLanguage() == BMConstants.TypeLanguage.TYPE_ENGLISH) {
            Resources resources = getResources(); //获得res资源对象
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.locale = Locale.ENGLISH;
            resources.updateConfiguration(config, dm);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 801 is the request code used in updateUIState to start the screen capture request. Other
        // codes, and a null result such as when the capture prompt is declined, leave sharing
        // untouched.
        if(requestCode != 801) {
            return;
        }
        if (data == null) {
            return;
        }
        // Sharing starts with the capture result and the current orientation. The float-window
        // check that follows does not block it.
        int orientation = getResources().getConfiguration().orientation;
        mPresenter.switchScreenShare(true, data, orientation);
        // Without overlay permission, a dialog offers to open the permission page. Cancel does
        // nothing, so sharing continues without a float window.
        if (!FloatWindowPermissionChecker.checkFloatWindowPermission(getApplicationContext())) {
            Tips2Dialog floatTipsDialog = new Tips2Dialog(this);
            floatTipsDialog
                    .setTitleVisibility(View.GONE)
                    .setContent(R.string.string_meeting_float_window)
                    .setOnResultListener(new Tips2Dialog.OnResultListener() {
                        @Override
                        public void onConfirm() {
                            FloatWindowPermissionChecker.tryJumpToPermissonPage(MeetingActivity.this);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            floatTipsDialog.show();
        }
    }

    /**
     * Both permissions are re-checked before publishing, and the publish uses the flags saved by
     * applyAVPermission. On failure it only logs.
     */
    @AfterPermissionGranted(RC_CAMERA_AND_MIC)
    private void methodRequiresTwoPermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            Log.d(TAG,"methodRequiresTwoPermission success");
            if(mPresenter!=null) {
                mPresenter.initPublish(mTempAudioEnable, mTempVideoEnable);
            }
        } else {
            Log.d(TAG, "methodRequiresTwoPermission fail");
        }
    }

    @Override
    public void loadingSuccess() {
        if(mMainhandler==null) {
            return;
        }
        mMainhandler.post(() -> MeetingActivity.this.removeFragment(MeetingContract.FragmentType.TYPE_LOADING_FRAGMENT));
    }

    @Override
    public void applyAVPermission(boolean audioEnable, boolean videoEnable) {
        mTempAudioEnable = audioEnable;
        mTempVideoEnable = videoEnable;
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            Log.d(TAG, "**permission : has");
            //已经申请过权限，做想做的事
            mPresenter.initPublish(audioEnable, videoEnable);
        } else {
            Log.d(TAG, "**permission : has not");
            //没有申请过权限，现在去申请
            String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, RC_CAMERA_AND_MIC, perms)
                            .setRationale(R.string.string_meeting_av_premission)
                            .build()
            );
        }
    }


    @Override
    public void switchScreenOrientation(BMConstants.TypeScreenOrientation screenOrientation) {
        // TOP makes the extend container fill the parent and locks portrait. Any other value gives
        // it the short screen side as its width, aligned right, and locks landscape. For example,
        // a 1080x2340 screen gives a 1080-pixel-wide panel on the right of the landscape view,
        // whichever way the sizes were measured.
        if(mMainhandler==null) {
            return;
        }
        mMainhandler.post(() -> {
            int h = DisplayUtil.getScreenHeightPixels(MeetingActivity.this);
            int w = DisplayUtil.getScreenWidthPixels(MeetingActivity.this);
            Log.d("*******q", w + " : " + h);
            if(screenOrientation == BMConstants.TypeScreenOrientation.ORIENTATION_TOP) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mFlMeetingExtend.setLayoutParams(layoutParams);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                int width = Math.min(w, h);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        width, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mFlMeetingExtend.setLayoutParams(layoutParams);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
    }

    @Override
    public void leaveRoom() {
        if(mMainhandler==null) {
            return;
        }
        // Finishing is posted so it runs on the main thread after work already queued.
        mMainhandler.post(MeetingActivity.this::finish);
    }


    /**
     * Maps the codes that end the meeting to their message text. MC_ERROR_ENHANCE picks its text
     * from whether the enhance SDK is initialised, and any code not listed returns "".
     */
    private String getContentText(BMConstants.MessageCode messageCode) {
        switch (messageCode) {
            case MC_ROOM_CLOSE:
            case MC_ROOM_DETECTION_MEETING_STOP:
                return getResources().getString(R.string.string_meeting_close);
            case MC_LOCAL_EVICT:
                return getResources().getString(R.string.string_meeting_evict_local);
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
                if(EnhanceSDK.getInstance().isInitEnhance())
                    return getResources().getString(R.string.string_meeting_join_lz_to_ordinary);
                else
                    return getResources().getString(R.string.string_meeting_join_ordinary_to_lz);
        }
        return "";
    }

    @Override
    public void showMessage(BMConstants.MessageCode messageCode) {
        if(mMainhandler==null) {
            return;
        }
        mMainhandler.post(() -> {
            switch (messageCode) {
                // These codes end the meeting. The dialog cannot be cancelled, and its OK button
                // finishes the activity.
                case MC_ROOM_CLOSE:
                case MC_LOCAL_EVICT:
                case MC_ERROR_ERROR_PASSWORD:
                case MC_ERROR_MEETING_NT_STARTED:
                case MC_ERROR_NUMBER_LIMIT:
                case MC_ERROR_REMOVE_MEETING:
                case MC_ERROR_MEETING_LOCK:
                case MC_ROOM_DETECTION_MEETING_STOP:
                case MC_ERROR_WAITFOR_MASTER:
                case MC_USER_REJOINED:
                case MC_ERROR_ENHANCE:
                    String contentText = getContentText(messageCode);
                    TipsDialog tipsDialog = new TipsDialog(MeetingActivity.this);
                    tipsDialog
                            .setCancelable(false)
                            .setTitleVisibility(View.GONE)
                            .setOkText(MeetingActivity.this.getResources().getString(R.string.string_gotit))
                            .setContentText(contentText)
                            .setOnTipsOkListener(() -> MeetingActivity.this.finish());
                    tipsDialog.show(true, 3);
                    break;
                case MC_ERROR_SOCKET:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_error_net));
                    break;
                case MC_ERROR_RELEASE:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_error_release_room));
                    break;
                // Informational only: there is no OK listener, so the meeting continues after it
                // is dismissed.
                case MC_ERROR_MASTER_OPEN_ALL_MIC:
                    TipsDialog allMicDialog = new TipsDialog(MeetingActivity.this);
                    allMicDialog
                            .setCancelable(false)
                            .setTitleVisibility(View.VISIBLE)
                            .setOkText(MeetingActivity.this.getResources().getString(R.string.string_gotit))
                            .setTitleText(MeetingActivity.this.getResources().getString(R.string.string_open_all_mic))
                            .setContentText(MeetingActivity.this.getResources().getString(R.string.string_boom_all_mic_self_no));
                    allMicDialog.show(true, 3);
                    break;
                case MC_ERROR_MASTER_OPEN_MIC:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_boom_master_open_audiooff));
                    break;
                case MC_ERROR_MASTER_CLOSE_MIC:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_boom_master_close_audiooff));
                    break;
                // A remote request to turn on the camera. Allow publishes video, and Refuse calls
                // privacyVideo.
                case MC_ERROR_REMOTE_TO_VIDEO_ON:
                    if (mAVTips2Dialog != null) {
                        mAVTips2Dialog.dismiss();
                    }
                    mAVTips2Dialog = new Tips2Dialog(MeetingActivity.this);
                    mAVTips2Dialog
                            .setTitleVisibility(View.GONE)
                            .setContent(MeetingActivity.this.getResources().getString(R.string.string_boom_video_enable_open))
                            .setCancelText(MeetingActivity.this.getResources().getString(R.string.string_refuse))
                            .setOkText(MeetingActivity.this.getResources().getString(R.string.string_allow))
                            .setOnResultListener(new Tips2Dialog.OnResultListener() {
                                @Override
                                public void onConfirm() {
                                    mPresenter.publishVideo(true);
                                }

                                @Override
                                public void onCancel() {
                                    mPresenter.privacyVideo();
                                }
                            });
                    mAVTips2Dialog.show();
                    break;
                case MC_ERROR_REMOTE_VIDEO_CLOSE:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_boom_video_enable_close));
                    break;
                // Same pattern for the microphone. Allow publishes voice, and Refuse calls
                // privacyVoice.
                case MC_ERROR_REMOTE_TO_AUDIO_ON:
                    if (mAVTips2Dialog != null) {
                        mAVTips2Dialog.dismiss();
                    }
                    mAVTips2Dialog = new Tips2Dialog(MeetingActivity.this);
                    mAVTips2Dialog
                            .setTitleVisibility(View.GONE)
                            .setContent(MeetingActivity.this.getResources().getString(R.string.string_boom_audio_enable_open))
                            .setCancelText(MeetingActivity.this.getResources().getString(R.string.string_refuse))
                            .setOkText(MeetingActivity.this.getResources().getString(R.string.string_allow))
                            .setOnResultListener(new Tips2Dialog.OnResultListener() {
                                @Override
                                public void onConfirm() {
                                    mPresenter.publishVoice(true);
                                }

                                @Override
                                public void onCancel() {
                                    mPresenter.privacyVoice();
                                }
                            });
                    mAVTips2Dialog.show();
                    break;
                case MC_ERROR_REMOTE_AUDIO_CLOSE:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_boom_audio_enable_close));
                    break;
                case MC_ERROR_NO_PUBLISH_CAMERA:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_meeting_screen_not_open_video));
                    break;
                case MC_ROOM_DETECTION_MIC_MASTER_OPEN:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_meeting_mic_master_open));
                    break;
                case MC_ROOM_DETECTION_MIC_MASTER_CLOSE:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_meeting_mic_master_close));
                    break;
                case MC_ROOM_DETECTION_MIC_LOCAL_OPEN:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_meeting_mic_local_open));
                    break;
                case MC_ROOM_DETECTION_MIC_LOCAL_CLOSE:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_meeting_mic_local_close));
                    break;
                case MC_ROOM_DETECTION_VIDEO_OPEN:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_meeting_video_open));
                    break;
                case MC_ROOM_DETECTION_VIDEO_CLOSE:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_meeting_video_close));
                    break;
                case MC_ROOM_DETECTION_SCREENSHARE_OPEN_NA:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_meeting_screen_open_tips));
                    break;
                // Sharing rights are moved to the local user. Its OK, and the OK in the next case,
                // both call switchShare.
                case MC_ERROR_ROOM_DETECTION_MASTER_LEAVE_CHANGE_SHARE_SELF:
                    if (permisserDialog != null) {
                        permisserDialog.dismiss();
                    }
                    permisserDialog = new TipsDialog(MeetingActivity.this);
                    permisserDialog
                            .setCancelable(false)
                            .setTitleVisibility(View.GONE)
                            .setOkText(MeetingActivity.this.getResources().getString(R.string.string_gotit))
                            .setContentText(MeetingActivity.this.getResources().getString(R.string.string_meeting_master_change_local_when_master_left))
                            .setOnTipsOkListener(() -> mPresenter.switchShare());
                    permisserDialog.show(true, 3);
                    break;
                case MC_ROOM_DETECTION_MASTER_CHANGE_SHARE_SELF_BECOME_MANAGER:
                    if (permisserDialog != null) {
                        permisserDialog.dismiss();
                    }
                    permisserDialog = new TipsDialog(MeetingActivity.this);
                    permisserDialog
                            .setCancelable(false)
                            .setTitleVisibility(View.GONE)
                            .setOkText(MeetingActivity.this.getResources().getString(R.string.string_gotit))
                            .setContentText(MeetingActivity.this.getResources().getString(R.string.string_meeting_manager_change_local))
                            .setOnTipsOkListener(() -> mPresenter.switchShare());
                    permisserDialog.show(true, 3);
                    break;
                case MC_ERROR_PUBLISH_STREAM_FALID:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, MeetingActivity.this.getResources().getString(R.string.string_meeting_faild_publish));
                    break;
            }
        });
    }

    @Override
    public void showMessage(BMConstants.MessageCode messageCode, String nickName) {
        if(mMainhandler==null) {
            return;
        }
        mMainhandler.post(() -> {
            switch (messageCode) {
                case MC_REMOTE_EVICT:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, String.format(MeetingActivity.this.getResources().getString(R.string.string_meeting_evict_remote), nickName));
                    break;
                case MC_USER_JOIN:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, String.format(MeetingActivity.this.getResources().getString(R.string.string_meeting_user_join), nickName));
                    break;
                case MC_USER_LEAVE:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, String.format(MeetingActivity.this.getResources().getString(R.string.string_meeting_user_leave), nickName));
                    break;
                case MC_ROOM_MASTER_CHANGE_REMOTE:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, String.format(MeetingActivity.this.getResources().getString(R.string.string_meeting_master_change_remote), nickName));
                    break;
                case MC_ROOM_MANAGER_CHANGE_REMOTE:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, String.format(MeetingActivity.this.getResources().getString(R.string.string_meeting_manager_change_remote), nickName));
                    break;
                case MC_ROOM_OTHER_CHANGE_REMOTE:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, String.format(MeetingActivity.this.getResources().getString(R.string.string_meeting_other_change), nickName));
                    break;
                case MC_USER_NAME_LOCAL_CHANGE:
                    ToastUtils.showMessage(MeetingActivity.this, ToastUtils.TYPE_CENTER, String.format(MeetingActivity.this.getResources().getString(R.string.string_meeting_name_local_change), nickName));
                    break;
                case MC_ROOM_MASTER_CHANGE_LOCAL:
                    // Told that the local user was made host by nickName. Unlike the terminal
                    // dialogs, OK here does not finish the activity.
                    TipsDialog tipsDialog = new TipsDialog(MeetingActivity.this);
                    tipsDialog
                            .setCancelable(false)
                            .setTitleVisibility(View.VISIBLE)
                            .setTitleText(MeetingActivity.this.getResources().getString(R.string.string_meeting_master_change_local))
                            .setOkText(MeetingActivity.this.getResources().getString(R.string.string_gotit))
                            .setContentText(MeetingActivity.this.getResources().getString(R.string.string_meeting_master_change_local_by, nickName));
                    tipsDialog.show(true, 3);
                    break;
                case MC_ERROR_UNKNOWN:
                    String unknowText;
                    // For MC_ERROR_UNKNOWN, nickName carries the error text. An empty or null
                    // value falls back to the generic unknown-error string, and OK finishes the
                    // activity.
                    if (TextUtils.isEmpty(nickName)) {
                        unknowText = MeetingActivity.this.getResources().getString(R.string.string_meeting_error_unknow);
                    } else {
                        unknowText = nickName;
                    }
                    TipsDialog unknownErrorDialog = new TipsDialog(MeetingActivity.this);
                    unknownErrorDialog.setCancelable(false)
                            .setTitleVisibility(View.GONE)
                            .setOkText(MeetingActivity.this.getResources().getString(R.string.string_gotit))
                            .setOnTipsOkListener(() -> MeetingActivity.this.finish())
                            .setContentText(unknowText);
                    unknownErrorDialog.show(true, 3);
                    break;
            }
        });
    }

    @Override
    public void updateUIState(BMConstants.TypeControllerUI type, BMConstants.UICheckState checkState) {
        switch (type) {
            case TYPE_CONTROLLER_UI_AUDIO:
                break;
            case TYPE_CONTROLLER_UI_VIDEO:
                break;
            case TYPE_CONTROLLER_UI_INVITE:
                break;
            case TYPE_CONTROLLER_UI_USER:
                // User list and chat are opened or closed by checkState, and then switchController
                // is called so the presenter can update the controller.
                if(checkState == BMConstants.UICheckState.TRUE) {
                    addFragment(R.id.fl_meeting_extend, MeetingContract.FragmentType.TYPE_USER_LIST_FRAGMENT);
                } else {
                    removeFragment(MeetingContract.FragmentType.TYPE_USER_LIST_FRAGMENT);
                }
                mPresenter.switchController();
                break;
            case TYPE_CONTROLLER_UI_MEETING_END:
                // Ending goes through onBackPressed. An open user list, chat or settings panel is
                // therefore closed first, and only the next request shows the exit dialog.
                onBackPressed();
                break;
            case TYPE_CONTROLLER_UI_CHAT:
                if(checkState == BMConstants.UICheckState.TRUE) {
                    addFragment(R.id.fl_meeting_extend, MeetingContract.FragmentType.TYPE_CHAT_FRAGMENT);
                } else {
                    removeFragment(MeetingContract.FragmentType.TYPE_CHAT_FRAGMENT);
                }
                mPresenter.switchController();
                break;
            case TYPE_CONTROLLER_UI_SETTING:
                // FALSE only closes the in-meeting settings panel and does not touch
                // mSwitchSetting.
                if(checkState == BMConstants.UICheckState.FALSE) {
                    removeFragment(MeetingContract.FragmentType.TYPE_SETTING);
                    break;
                }
                // Set before handing off to the external settings UI, so the coming
                // onActivityStopped keeps video and the float window unchanged. If no listener is
                // registered, the in-meeting settings panel opens instead.
                if(BoomCoreAPI.getInstance().getBMMeetingStateListener() != null) {
                    mSwitchSetting = true;
                    BoomCoreAPI.getInstance().getBMMeetingStateListener().onSwitchUI(this,
                            BMMeetingStateListener.TypeSwitchUI.TYPE_SETTING, true);
                } else {
                    addFragment(R.id.fl_meeting_extend, MeetingContract.FragmentType.TYPE_SETTING);
                }
                break;
            case TYPE_CONTROLLER_UI_SCREEN:
                // Asks the system for screen-capture consent under request code 801. The resulting
                // Intent is handled in onActivityResult.
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                this.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 801, new Bundle());
                break;
        }
    }

    @Override
    public void changeNickName(String userID, String newNickName) {
        if(mMainhandler==null) {
            return;
        }
        mMainhandler.post(() -> {
            ChangeStringDialog changeStringDialog = new ChangeStringDialog(MeetingActivity.this);
            changeStringDialog.setDefaultString(newNickName);
            changeStringDialog.setOnChangeResultListener(new ChangeStringDialog.OnChangeResultListener() {
                @Override
                public void onOk(String nickName) {
                    mPresenter.changeNickName(userID, nickName);
                }

                @Override
                public void onCancel() {

                }
            });
            changeStringDialog.show();
        });

    }

    @Override
    public boolean isRemoveExtend() {
        if(mFragmentMap.containsKey(MeetingContract.FragmentType.TYPE_USER_LIST_FRAGMENT)
            ||mFragmentMap.containsKey(MeetingContract.FragmentType.TYPE_CHAT_FRAGMENT)) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if(mFragmentMap.containsKey(MeetingContract.FragmentType.TYPE_USER_LIST_FRAGMENT)) {
            updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_USER, BMConstants.UICheckState.FALSE);
            return;
        }
        if(mFragmentMap.containsKey(MeetingContract.FragmentType.TYPE_CHAT_FRAGMENT)) {
            updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_CHAT, BMConstants.UICheckState.FALSE);
            return;
        }
        if(mFragmentMap.containsKey(MeetingContract.FragmentType.TYPE_SETTING)) {
            updateUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_SETTING, BMConstants.UICheckState.FALSE);
            return;
        }
        // The exit dialog receives the local user's permission level. LEAVE_ROOM finishes this
        // activity directly, and any other choice asks the presenter to release the room.
        ExitDialog exitDialog = new ExitDialog(MeetingActivity.this, mPresenter.getLocalPermission());
        exitDialog.setOnExitListener(type -> {
            if (type == BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_LEAVE_ROOM) {
                finish();
            } else {
                mPresenter.releaseRoom();
            }
        });
        exitDialog.show();
    }

    @Override
    public void loadingError(String error) {

    }

    /**
     * Creates the fragment for the type and records it in mFragmentMap. Fragments placed in the
     * extend container also become mExtendFragmentType. The panel fragments take the presenter and
     * the current orientation. An unknown type returns null without touching the map or
     * committing.
     */
    private Fragment addFragment(int layoutId, MeetingContract.FragmentType type) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        BaseFragment fragment = null;
        if (type == MeetingContract.FragmentType.TYPE_VIDEO_LIST_FRAGMENT) {
            fragment = new VideoListFragment();
        } else if (type == MeetingContract.FragmentType.TYPE_CONTROLLER_FRAGMENT) {
            fragment = new ControllerFragment();
        } else if(type == MeetingContract.FragmentType.TYPE_LOADING_FRAGMENT) {
            fragment = new LoadingFragment();
        } else if(type == MeetingContract.FragmentType.TYPE_USER_LIST_FRAGMENT) {
            int orientation = getResources().getConfiguration().orientation;
            fragment = new UserListFragment(mPresenter, orientation);
        } else if (type == MeetingContract.FragmentType.TYPE_CHAT_FRAGMENT) {
            int orientation = getResources().getConfiguration().orientation;
            fragment = new ChatFragment(mPresenter, orientation);
        } else if(type == MeetingContract.FragmentType.TYPE_SETTING) {
            int orientation = getResources().getConfiguration().orientation;
            fragment = new SettingFragment(mPresenter, orientation);
        }
        // The null return is what initView's null check relies on.
        if (fragment == null) {
            return null;
        }
        if (layoutId == R.id.fl_meeting_extend) {
            mExtendFragmentType = type;
        }
        // put replaces any earlier entry for the same type, so the map keeps the latest instance.
        mFragmentMap.put(type, fragment);
        transaction.add(layoutId, fragment);
        transaction.commit();
        return fragment;
    }


    /**
     * mExtendFragmentType is cleared before the lookup, so it resets even when no fragment of that
     * type is attached. A missing entry returns without a transaction.
     */
    protected void removeFragment(MeetingContract.FragmentType fragmentType) {
        if (fragmentType == mExtendFragmentType) {
            mExtendFragmentType = null;
        }
        Fragment fragment = mFragmentMap.get(fragmentType);
        if (fragment == null) {
            return;
        }
        mFragmentMap.remove(fragmentType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        // commitAllowingStateLoss lets the removal go through even after the state has been saved,
        // for example when a posted loadingSuccess runs late.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPresenter!=null) {
            mPresenter.destroy();
        }
        if(mMainhandler!=null) {
            mMainhandler.removeCallbacksAndMessages(null);
            mMainhandler = null;
        }
        unregisterReceiver(screenBroadcastReceiver);
        EnhanceSDK.getInstance().clearEnhanceSubjectState();
        getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        FloatWindowManager.getInstance(getApplicationContext()).removeFromWindow();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
