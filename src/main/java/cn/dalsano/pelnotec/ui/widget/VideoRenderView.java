/*
 * A video tile view that shows a canvas's rendered video, or a user's avatar when video is off,
 * with overlays for nickname, role icon, microphone level, stream report text and a loading cover.
 * Each public setter applies its first value at once, then replaces any earlier subscription with
 * a new one to the given Observable, whose updates are handled on the main thread by the matching
 * private update method. Taps are sorted into single and double taps through a delayed main-thread
 * message, or through a finger-distance check when zoom is on. Frames coming from the canvas sink
 * hide the loading cover. destory disposes every subscription.
 */
package cn.dalsano.pelnotec.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import cn.dalsano.boomcore.BCCanvas;
import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.util.DisposableUtil;
import cn.dalsano.pelnotec.util.ViewUtils;
import cn.dalsano.boomcore.adapter.BCVideoSink;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * One instance serves one stream. addCanvas attaches the video surface and removeAllCanvas
 * detaches it, and updates sent before addCanvas leave the canvas untouched.
 */
public class VideoRenderView extends FrameLayout {

    private final String TAG = "BM-VideoRenderView";

    private BCCanvas mBCCanvas;

    private FrameLayout mCvItemVideoRenderView;
    private PowerfulLayout mPflItemVideoRender;
    private FrameLayout mFlItemVideoRender;
    private ImageView mIvItemVideoAvatar;
    private ConstraintLayout mClItemVideoAvatar;
    private ImageView mIvItemVideoIdentity;
    private TextView mTvItemVideoNickname;
    private ImageView mIvItemVideoMic;
    private TextView mTvItemVideoReport;
    private LinearLayout mLlItemVideoDoubleClick;

    /**
     * Loading cover. Package-private, unlike the other view fields. updateStreamState shows it and
     * the frame sink in addCanvas hides it.
     */
    ConstraintLayout mClItemVideoLoading;

    /**
     * Eight subscription handles, one per setter. Each setter disposes its own handle before
     * storing a new one, so a tile never listens to two sources for the same value.
     */
    private Disposable mPermissionDisposable;
    private Disposable mNickNameDisposable;
    private Disposable mAudioEnableDisposable;
    private Disposable mVideoEnableDisposable;
    private Disposable mVideoMirDisposable;
    private Disposable mStreamReportDisposable;
    private Disposable mAudioLevelDisposable;
    private Disposable mStateDisposable;

    private OnDoubleClickListener mOnDoubleClickListener;
    private boolean scaleEnable = false;
    /**
     * Decides what a quick second tap does when zoom is off. Defaults to doing nothing.
     */
    private TypeDoubleEnable mTypeDoubleEnable = TypeDoubleEnable.DIS_ENABLE;
    private BMConstants.TypeStreamModel typeStreamModel = BMConstants.TypeStreamModel.TYPE_MAIN;
    /**
     * Last microphone state. updateAudioLevel reads it, so level icons are only drawn while the
     * mic is on.
     */
    private boolean mAudioEnable;
    private boolean isSwitchSamll = false;
    /**
     * Tile sizes used by updateViewSize. They stay zero until setSwitchSamllEnable is called.
     */
    private int mSamllWidth = 0;
    private int mSamllHeight = 0;

    private Handler mMainHandler; //主UI
    /**
     * What-code of the delayed message that stands for a pending single tap.
     */
    private final int TypeClick = 0;//点击
    /**
     * Double-tap window in milliseconds: a second press within 300 ms counts as a double tap.
     */
    private final int TimeClick = 300;
    /**
     * Press position in zoom mode. It is cleared on release so that a release without a matching
     * press is ignored.
     */
    private PointF mPointF;//缩放记下手指移动

    /**
     * Counts frames since the loading cover was last shown. The sink callback writes it and UI
     * code reads it, hence volatile.
     */
    volatile int mFrameCount = 0;

    public VideoRenderView(Context context) {
        super(context);
        init(context);
    }

    public VideoRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The handler uses the main looper, so mCallback's delayed single tap always reaches the
        // listener on the UI thread.
        mMainHandler = new Handler(Looper.getMainLooper(), mCallback);
        LayoutInflater.from(context).inflate(R.layout.item_video_render_view, this);
        mCvItemVideoRenderView = findViewById(R.id.cv_item_video_render_view);
        mPflItemVideoRender = findViewById(R.id.pfl_item_video_render);
        mFlItemVideoRender = findViewById(R.id.fl_item_video_render);
        mIvItemVideoIdentity = findViewById(R.id.iv_item_video_identity);
        mIvItemVideoMic = findViewById(R.id.iv_item_video_mic);
        mTvItemVideoNickname = findViewById(R.id.tv_item_video_nickname);
        mTvItemVideoReport = findViewById(R.id.tv_item_video_report);
        mLlItemVideoDoubleClick = findViewById(R.id.ll_item_video_double_click);
        mIvItemVideoAvatar = findViewById(R.id.iv_item_video_avatar);
        mClItemVideoAvatar = findViewById(R.id.cl_item_video_avatar);
        mClItemVideoLoading = findViewById(R.id.cl_item_video_loading);

        // Binds the inflated views and then sets up tap handling for the default mode, which has
        // zoom off.
        mPflItemVideoRender.setScaleEnable(scaleEnable);
        updateDoubleClick();
    }

    /**
     * 双点击
     */
    @SuppressLint("ClickableViewAccessibility")
    private void updateDoubleClick() {
        // Zoom mode and tap mode use different touch targets, so each call redoes the setup for
        // the current scaleEnable.
        if (mLlItemVideoDoubleClick == null) return;
        mPflItemVideoRender.setScaleEnable(scaleEnable);
        if (scaleEnable) {
            mLlItemVideoDoubleClick.setOnClickListener(null);
            ViewUtils.setViewVisibility(mLlItemVideoDoubleClick, GONE);
            // With zoom on, the tap overlay is hidden and taps are read on the zoom layout. A
            // press and release less than 60 units apart in the event's coordinates calls onClick
            // right away, with no double-tap wait.
            mPflItemVideoRender.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPointF = new PointF(event.getX(), event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mOnDoubleClickListener != null && mPointF != null) {
                        float distance = ViewUtils.calDistance(mPointF.x, mPointF.y, event.getX(), event.getY());
                        if (distance < 60) {
                            mOnDoubleClickListener.onClick();
                        }
                    }
                    mPointF = null;
                }
                // Returning false leaves the events to the zoom layout for pinch and pan.
                return false;
            });
        } else {
            ViewUtils.setViewVisibility(mLlItemVideoDoubleClick, VISIBLE);
            mLlItemVideoDoubleClick.setOnTouchListener(((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // First press: queue the single-tap message and wait. If a second press
                    // arrives while it is still queued, removing it stops onClick from firing and
                    // the press counts as a double tap.
                    if (!mMainHandler.hasMessages(TypeClick)) {
                        mMainHandler.sendEmptyMessageDelayed(TypeClick, TimeClick);
                        return false;
                    }
                    mMainHandler.removeMessages(TypeClick);
                    // GRID_MAIN passes the double tap to the listener and SCALE resets the zoom.
                    // With DIS_ENABLE, or with no listener, the double tap is dropped and neither
                    // callback fires.
                    if (mTypeDoubleEnable == TypeDoubleEnable.GRID_MAIN && mOnDoubleClickListener != null) {
                        mOnDoubleClickListener.onDoubleClock();
                        return true;
                    } else if (mTypeDoubleEnable == TypeDoubleEnable.SCALE && mPflItemVideoRender != null) {
                        mPflItemVideoRender.setResetScale();
                        return true;
                    }
                }
                return false;
            }));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asked on every event, so a scrolling parent can't take over a gesture that starts on
        // this tile.
        getParent().requestDisallowInterceptTouchEvent(true);
        boolean handled = super.dispatchTouchEvent(ev);
        Log.d("********** VRV", "dispatch : " + ev.getAction() + handled);
        return handled;
    }

    /**
     * 是否开启切换
     *
     * @param b
     */
    public void setSwitchSamllEnable(boolean enable, int width, int height) {
        // Only stores the sizes. They take effect at the next updateVideoState, which calls
        // updateViewSize.
        isSwitchSamll = enable;
        mSamllWidth = width;
        mSamllHeight = height;
    }

    /**
     * 渲染
     *
     * @param canvas
     */
    public void addCanvas(BCCanvas canvas) {
        mBCCanvas = canvas;
        // Fit mode and clearing the image stop a frame from an earlier use of the canvas from
        // showing before new video arrives.
        mBCCanvas.setRenderMode(BCConstant.BCVideoRenderMode.BC_VIDEO_RENDER_MODE_FIT);
        mBCCanvas.clearImage();
        // Each call adds one more view to the container; removeAllCanvas detaches the view and the
        // sink.
        mFlItemVideoRender.addView(mBCCanvas.getView());
        mBCCanvas.addVideoSink(new BCVideoSink() {
            @Override
            public void onFrame() {
                // Frames are ignored while the loading cover is hidden, so the count only grows
                // after a reset.
                if (mClItemVideoLoading == null || mClItemVideoLoading.getVisibility() == GONE) return;
                mFrameCount++;
                // The overlay hides on the third frame after it was shown. The change is posted to
                // the view, so it runs on the view's thread and not in the sink callback; a hide
                // queued before a reset to SUBSCRIBE is dropped, as the count starts again.
                if (mFrameCount < 3) return;
                mClItemVideoLoading.post(() -> {
                    if (mFrameCount >= 3) ViewUtils.setViewVisibility(mClItemVideoLoading, GONE);
                });
            }
        });
    }

    public BCCanvas getCanvas() {
        return mBCCanvas;
    }

    public void removeAllCanvas() {
        // Clears the container views before the sink, then drops the reference so later mirror and
        // clear calls do nothing.
        mFlItemVideoRender.removeAllViews();
        if (mBCCanvas != null) {
            mBCCanvas.removeVideoSink();
            mBCCanvas = null;
        }
    }

    /**
     * 设置可缩放
     *
     * @param enable
     */
    public void setScaleEnable(boolean enable) {
        // Stores the flag before updateDoubleClick, which reads it to choose the touch mode.
        this.scaleEnable = enable;

        if (mPflItemVideoRender != null) {
            mPflItemVideoRender.setScaleEnable(enable);
        }
        updateDoubleClick();
    }

    /**
     * 设置双点
     *
     * @param typeDoubleEnable
     * @param onDoubleClickListener
     */
    public void setTypeDoubleEnable(TypeDoubleEnable typeDoubleEnable, OnDoubleClickListener onDoubleClickListener) {
        // Only stored. The touch listeners read both values when a tap happens, so a change
        // applies to the next tap.
        this.mTypeDoubleEnable = typeDoubleEnable;
        this.mOnDoubleClickListener = onDoubleClickListener;
    }

    /**
     * 设置昵称 + 类型
     *
     * @param typeStreamModel
     * @param nickName
     * @param observable
     */
    public void setNickName(BMConstants.TypeStreamModel typeStreamModel, String nickName, Observable<String> observable) {
        // The mode is set before the first update because updateNickname adds a suffix chosen by
        // it.
        this.typeStreamModel = typeStreamModel;
        updateNickname(nickName);
        DisposableUtil.dispose(mNickNameDisposable);
        // The same mode is kept for later names from the observable, until setNickName is called
        // again.
        mNickNameDisposable = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateNickname);
    }

    /**
     * 设置权限
     *
     * @param userPermission
     */
    public void setPermission(BCConstant.BCUserPermission userPermission, Observable<BCConstant.BCUserPermission> observable) {
        updatePermission(userPermission);
        DisposableUtil.dispose(mPermissionDisposable);
        mPermissionDisposable = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(this::updatePermission);
    }

    /**
     * 设置麦克风
     *
     * @param audioEnable
     */
    public void setAudioEnable(boolean audioEnable, Observable<Boolean> observable) {
        updateMicState(audioEnable);
        DisposableUtil.dispose(mAudioEnableDisposable);
        mAudioEnableDisposable = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(enable -> updateMicState(enable));
    }

    /**
     * 设置摄像头
     *
     * @param videoEnable
     */
    public void setVideoEnable(boolean videoEnable, Observable<Boolean> observable) {
        updateVideoState(videoEnable);
        DisposableUtil.dispose(mVideoEnableDisposable);
        mVideoEnableDisposable = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(enable -> updateVideoState(enable));
    }

    /**
     * 设置镜像
     *
     * @param videoMirEnable
     * @param observable
     */
    public void setVideoMirEnable(boolean videoMirEnable, Observable<Boolean> observable) {
        updateVideoMir(videoMirEnable);
        DisposableUtil.dispose(mVideoMirDisposable);
        mVideoMirDisposable = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(enable -> updateVideoMir(enable));
    }


    /**
     * 设置流质量
     *
     * @param streamReport
     */
    public void setStreamReport(String streamReport, Observable<String> observable) {
        updateStreamReport(streamReport);
        DisposableUtil.dispose(mStreamReportDisposable);
        mStreamReportDisposable = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateStreamReport);
    }

    /**
     * 设置音量
     *
     * @param observable
     */
    public void setAudioLevel(Observable<Integer> observable) {
        DisposableUtil.dispose(mAudioLevelDisposable);
        // No first value is given: the mic icon keeps its on or off image until a level arrives.
        mAudioLevelDisposable = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(level -> updateAudioLevel(level));
    }

    /**
     * 设置头像
     *
     * @param avatarUrl
     */
    public void setAvatar(String avatarUrl) {
        ViewUtils.setAvatar(getContext(), mIvItemVideoAvatar, avatarUrl);
    }

    /**
     * 流状态
     *
     * @param state
     * @param observable
     */
    public void setStreamState(BCConstant.BCStreamState state, Observable<BCConstant.BCStreamState> observable) {
        // Same pattern as the other setters: apply the first state, then follow the observable.
        updateStreamState(state);
        DisposableUtil.dispose(mStateDisposable);
        mStateDisposable = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateStreamState);
    }

    private void updateStreamState(BCConstant.BCStreamState state) {
        // Only SUBSCRIBE acts: the count restarts and the cover is shown. Other states leave the
        // cover as it is, and the frame sink hides it.
        if (state == BCConstant.BCStreamState.SUBSCRIBE) {
            mFrameCount = 0;
            ViewUtils.setViewVisibility(mClItemVideoLoading, VISIBLE);
        }
    }

    /**
     * 更新昵称
     *
     * @param nickName
     */
    private void updateNickname(String nickName) {
        // String concatenation: a null name is shown as the text "null" followed by the suffix.
        String nickNameFinal = nickName + ViewUtils.getScreenSuffix(getContext(), typeStreamModel);
        mTvItemVideoNickname.setText(nickNameFinal);
    }

    /**
     * 更新权限
     *
     * @param userPermission
     */
    @SuppressLint("ResourceAsColor")
    private void updatePermission(BCConstant.BCUserPermission userPermission) {
        // MASTER and MANAGER get their own icons. Any other value, null included, clears the image
        // and hides the icon.
        if (userPermission == BCConstant.BCUserPermission.MASTER) {
            mIvItemVideoIdentity.setImageResource(R.mipmap.iv_meeting_master);
            ViewUtils.setViewVisibility(mIvItemVideoIdentity, VISIBLE);
        } else if (userPermission == BCConstant.BCUserPermission.MANAGER) {
            mIvItemVideoIdentity.setImageResource(R.mipmap.iv_meeting_manager);
            ViewUtils.setViewVisibility(mIvItemVideoIdentity, VISIBLE);
        } else {
            mIvItemVideoIdentity.setImageResource(R.color.color_00000000);
            ViewUtils.setViewVisibility(mIvItemVideoIdentity, GONE);
        }
    }

    /**
     * 更新麦克风状态
     *
     * @param audioEnable
     */
    private void updateMicState(boolean audioEnable) {
        // Closed mic shows the closed icon, and updateAudioLevel then skips updates until the mic
        // is on again.
        mAudioEnable = audioEnable;
        if (audioEnable) {
            mIvItemVideoMic.setImageResource(R.mipmap.iv_meeting_mic_0);
        } else {
            mIvItemVideoMic.setImageResource(R.mipmap.iv_meeting_mic_close);
        }
    }

    /**
     * 更新摄像头状态
     *
     * @param videoEnable
     */
    private void updateVideoState(boolean videoEnable) {
        // Switches between the video container and the avatar cover.
        if (videoEnable) {
            ViewUtils.setViewVisibility(mClItemVideoAvatar, GONE);
            ViewUtils.setViewVisibility(mFlItemVideoRender, VISIBLE);

            if (mBCCanvas != null) ViewUtils.setViewVisibility(mBCCanvas.getView(), VISIBLE);
        } else {
            ViewUtils.setViewVisibility(mClItemVideoAvatar, VISIBLE);
            ViewUtils.setViewVisibility(mFlItemVideoRender, GONE);

            if (mBCCanvas != null) {
                // Clearing when video turns off means that turning it back on doesn't briefly show
                // the last frame.
                mBCCanvas.clearImage();
                ViewUtils.setViewVisibility(mBCCanvas.getView(), GONE);
            }
        }
        // Resizing comes last, after the visibility change, and does nothing unless
        // setSwitchSamllEnable turned it on.
        updateViewSize(videoEnable);
    }

    /**
     * 更新音量
     *
     * @param audioLevel
     */
    private void updateAudioLevel(int audioLevel) {
        if (!mAudioEnable) return;
        mIvItemVideoMic.setImageResource(ViewUtils.getAudioLevelIcon(audioLevel));
    }

    /**
     * 更新网络质量
     *
     * @param streamReport
     */
    private void updateStreamReport(String streamReport) {
        mTvItemVideoReport.setText(streamReport);
    }

    /**
     * 更新View
     *
     * @param b
     */
    private void updateViewSize(boolean videoEnable) {
        // Video on in portrait uses width by height, and video on in landscape swaps them. Video
        // off gives a square of the small width. Example: width 90 and height 160 give 90x160 in
        // portrait, 160x90 in landscape and 90x90 with video off.
        if (!isSwitchSamll) return;
        if (ViewUtils.isPortrait(getContext())) {
            if (videoEnable) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mSamllWidth, mSamllHeight);
                mCvItemVideoRenderView.setLayoutParams(lp);
            } else {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mSamllWidth, mSamllWidth);
                mCvItemVideoRenderView.setLayoutParams(lp);
            }
        } else {
            if (videoEnable) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mSamllHeight, mSamllWidth);
                mCvItemVideoRenderView.setLayoutParams(lp);
            } else {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mSamllWidth, mSamllWidth);
                mCvItemVideoRenderView.setLayoutParams(lp);
            }
        }
    }


    /**
     * 更新镜像
     *
     * @param b
     */
    private void updateVideoMir(boolean mirror) {
        // With no canvas the mirror value is dropped, not saved, so it only applies after
        // addCanvas when the observable sends it again.
        if (mBCCanvas == null) return;
        if (mirror) {
            mBCCanvas.setMirror(BCConstant.BCVideoMirrorMode.BC_VIDEO_MIRROR_MODE_ENABLED);
        } else {
            mBCCanvas.setMirror(BCConstant.BCVideoMirrorMode.BC_VIDEO_MIRROR_MODE_DISABLED);
        }
    }


    public void clearImage() {
        if (mBCCanvas != null) mBCCanvas.clearImage();
    }

    /**
     * 设置头像大小
     *
     * @param width
     * @param height
     */
    public void setAvatarSize(int width, int height) {
        // Posted so the change runs on the UI thread after pending layout. A zero width or height
        // leaves the avatar size as it is.
        mIvItemVideoAvatar.post(() -> {
            if (width == 0 || height == 0) return;
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
            mIvItemVideoAvatar.setLayoutParams(layoutParams);

            // Sides: 3 = top, 1 = left, 2 = right, 4 = bottom
            ConstraintSet constraintSet = new ConstraintSet();
            // Cloning copies the container's current constraints. Linking all four sides to the
            // container then centres the resized avatar.
            constraintSet.clone(mClItemVideoAvatar);
            constraintSet.connect(mIvItemVideoAvatar.getId(), ConstraintSet.TOP, mClItemVideoAvatar.getId(), ConstraintSet.TOP);
            constraintSet.connect(mIvItemVideoAvatar.getId(), ConstraintSet.LEFT, mClItemVideoAvatar.getId(), ConstraintSet.LEFT);
            constraintSet.connect(mIvItemVideoAvatar.getId(), ConstraintSet.RIGHT, mClItemVideoAvatar.getId(), ConstraintSet.RIGHT);
            constraintSet.connect(mIvItemVideoAvatar.getId(), ConstraintSet.BOTTOM, mClItemVideoAvatar.getId(), ConstraintSet.BOTTOM);
            constraintSet.applyTo(mClItemVideoAvatar);
        });
    }

    /**
     * 设置缩放
     *
     * @param streamId
     */
    public void updateScale(String streamId) {
        // The zoom resets for an empty id and for any id without "_screen", so only screen-share
        // tiles keep their zoom when the stream changes.
        if (TextUtils.isEmpty(streamId)) {
            mPflItemVideoRender.setResetScale();
        } else if (!streamId.contains("_screen")) {
            mPflItemVideoRender.setResetScale();
        }
    }

    /**
     * 销毁
     */
    public void destory() {
        // Every handle is disposed and nulled, so calling this twice does no harm. The canvas
        // stays attached.
        DisposableUtil.dispose(mNickNameDisposable);
        DisposableUtil.dispose(mPermissionDisposable);
        DisposableUtil.dispose(mAudioEnableDisposable);
        DisposableUtil.dispose(mVideoEnableDisposable);
        DisposableUtil.dispose(mStreamReportDisposable);
        DisposableUtil.dispose(mAudioLevelDisposable);
        DisposableUtil.dispose(mVideoMirDisposable);
        DisposableUtil.dispose(mStateDisposable);
        mNickNameDisposable = null;
        mPermissionDisposable = null;
        mAudioEnableDisposable = null;
        mVideoEnableDisposable = null;
        mStreamReportDisposable = null;
        mAudioLevelDisposable = null;
        mVideoMirDisposable = null;
        mStateDisposable = null;
        // The cover is put back with the count at zero, so a reused tile shows loading until three
        // frames arrive.
        updateStreamState(BCConstant.BCStreamState.SUBSCRIBE);
    }

    /**
     * Handles the delayed single-tap message that updateDoubleClick queues. If no second press
     * removed it within TimeClick, the tap goes to onClick. Other what-codes return false.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == TypeClick) {
                if (mOnDoubleClickListener != null) {
                    mOnDoubleClickListener.onClick();
                }
                return true;
            } else {
                return false;
            }
        }
    };


    /**
     * onClick covers single taps in both touch modes. onDoubleClock is only called in GRID_MAIN
     * mode.
     */
    public interface OnDoubleClickListener {
        void onClick();

        void onDoubleClock();
    }

    /**
     * What a double tap does with zoom off: DIS_ENABLE drops it, SCALE resets the zoom, GRID_MAIN
     * calls the listener's onDoubleClock.
     */
    public enum TypeDoubleEnable {
        DIS_ENABLE, SCALE, GRID_MAIN
    }
}
