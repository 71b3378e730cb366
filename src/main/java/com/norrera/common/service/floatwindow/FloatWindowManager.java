/*
 * Manages one full-width overlay bar, shown above other apps, whose title says screen sharing is
 * running. A single instance, built when the class loads, inflates the view and prepares its
 * window parameters once. showFloatWindow adds the bar after a permission check, and
 * removeFromWindow or the bar's exit icon takes it off. isAddToWindow records which of these
 * states holds and guards every WindowManager call. onMove shifts the window by touch deltas, and
 * onMoveEnd animates it back inside the screen bounds.
 */
package com.norrera.common.service.floatwindow;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalsano.pelnotec.ui.widget.floatwindow.SystemBarUtils;

import com.norrera.MainApplication;
import com.norrera.R;

/**
 * 全局的窗口管理。
 */
public class FloatWindowManager {

    /**
     * 状态栏的高度。
     */
    private int mStatusBarHeight;
    private int mNavigationBarHeight;

    /**
     * 小悬浮窗View的布局。
     */
    private View mSmallWindow;

    /**
     * 小悬浮窗View的参数。
     */
    private WindowManager.LayoutParams mSmallWindowParams;

    /**
     * 用于更新小悬浮窗的位置。
     */
    private WindowManager mWindowManager;

    /**
     * 是否已添加到窗口。
     */
    private boolean isAddToWindow = false;

    private Context mContext;

    /**
     * 在屏幕上记录浮动窗口的当前尺寸。
     */
    private int mViewWidth;

    /**
     * 描述屏幕显示信息（包括如像素数之类的信息）的结构。
     */
    private DisplayMetrics mDisplayMetrics;

    /**
     * Bar height in pixels (28dp converted in createSmallWindow), used with mStatusBarHeight to
     * find the lowest allowed y in onMoveEnd.
     */
    private int mViewHeight;

    private int dp12;

    /**
     * Built eagerly when the class loads, so MainApplication.getAppContext() must already return a
     * context by the first use of this class.
     */
    private static FloatWindowManager sInstance = new FloatWindowManager();

    private FloatWindowManager() {

        mContext = MainApplication.getAppContext();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mStatusBarHeight = SystemBarUtils.getStatusBarHeight(mContext);
        mNavigationBarHeight = SystemBarUtils.getNavigationBarHeight(mContext);
        createSmallWindow();
    }

    public static FloatWindowManager getInstance() {

        return sInstance;
    }

    //展示悬浮按钮
    public void showFloatWindow(Activity activity, String language) {

        lastX=0;
        // Without overlay permission the user is sent to grant it and nothing is shown. This does
        // not wait for the result, so the caller must call showFloatWindow again afterwards.
        if (!FloatWindowPermissionChecker.checkFloatWindowPermission()) {
            FloatWindowPermissionChecker.askForFloatWindowPermission(activity);
            return;
        }

        //描述浮动窗口的当前可视状态。
        if (this.isAddToWindow ){
            // Already attached: adding the same view a second time would fail, so return early.
            return;
        }

        try {
            // A missing tv_title throws here and is caught, leaving the bar with its layout text.
            // Any language other than "zh" gets the English title.
            TextView tvTitle = mSmallWindow.findViewById(R.id.tv_title);
            if ("zh".equals(language)) {
                tvTitle.setText("Boom正在屏幕共享中,已自动关闭本地视频");
            } else {
                tvTitle.setText("Boom is in screen sharing...");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // If adding fails because the view is already attached, its layout is updated instead;
            // a view the window manager refused is not marked as added.
            mWindowManager.addView(mSmallWindow, mSmallWindowParams);
        }catch (Exception e){
            if (mSmallWindow.getParent() == null) {
                return;
            }
            this.mWindowManager.updateViewLayout(mSmallWindow, mSmallWindowParams);
        }
        this.isAddToWindow = true;
    }


    //移出悬浮按钮
    public void removeFromWindow() {

        //描述浮动窗口的当前可视状态。
        if (!this.isAddToWindow) return;

        // The view and its params are kept, so a later showFloatWindow re-adds the same view at
        // its last position.
        mWindowManager.removeView(mSmallWindow);
        this.isAddToWindow = false;
    }

    private void createSmallWindow() {
        mSmallWindow = LayoutInflater.from(mContext).inflate(R.layout.layout_float_window, null);
        RelativeLayout rlFloat = mSmallWindow.findViewById(R.id.rl_float);

        //退出
        mSmallWindow.findViewById(R.id.iv_float_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //移除悬浮窗
                removeFromWindow();
            }
        });

        ViewGroup.LayoutParams layoutParams = rlFloat.getLayoutParams();
        float dp28 = 28;
        mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        //将 dp 转为像素值
        int dp28px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp28, mDisplayMetrics);
        mViewWidth = mDisplayMetrics.widthPixels;
        mViewHeight = dp28px;

        layoutParams.width = mViewWidth;
        layoutParams.height = mViewHeight;
        rlFloat.setLayoutParams(layoutParams);

        //小悬浮窗的窗口参数。
        dp12 = 0;
        //MATCH_PARENT，表明控件的大小塞满整个父视图
        mSmallWindowParams = new WindowManager.LayoutParams();
        mSmallWindowParams = new WindowManager.LayoutParams();
        // The window matches the parent width, wraps the bar's height and is anchored at the top
        // centre.
        mSmallWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mSmallWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mSmallWindowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Window type by API level: O and later use TYPE_APPLICATION_OVERLAY, 19 to 22 use
        // TYPE_TOAST, and 23 to 25 or anything below 19 use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mSmallWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mSmallWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            mSmallWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        //不获取焦点，不拦截窗口外的触摸。
        mSmallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        mSmallWindowParams.format = PixelFormat.RGBA_8888;
        //窗口动画。
        mSmallWindowParams.windowAnimations = android.R.style.Animation_Translucent;
    }

    private static float lastX;
    private static float lastY;

    /**
     * 触摸事件移动：
     */

    public void onMove(float xOffset, float yOffset) {

        // Each sum is truncated to int, e.g. x 10 plus 2.7 becomes 12. Offsets still accumulate
        // while detached and take effect on the next show.
        this.mSmallWindowParams.x += xOffset;
        this.mSmallWindowParams.y += yOffset;
        if (isAddToWindow) {
            this.mWindowManager.updateViewLayout(mSmallWindow, this.mSmallWindowParams);
        }
    }

    /**
     * 触摸事件的结束，用于产生吸附的动画轨迹。
     */
    public void onMoveEnd() {
        int curX = this.mSmallWindowParams.x;
        int curY = this.mSmallWindowParams.y;
        int endX = 0;
        int endY = 0;

        // The allowed x range is 0 to widthPixels minus mViewWidth, which is 0 to 0 for a
        // full-width bar. Any horizontal offset is therefore pulled back, e.g. x 50 gives endX
        // -50.
        if (this.mSmallWindowParams.x > mDisplayMetrics.widthPixels - mViewWidth) {
            endX = mDisplayMetrics.widthPixels - mViewWidth - this.mSmallWindowParams.x;
        } else if (this.mSmallWindowParams.x < 0) {
            endX = -this.mSmallWindowParams.x;
        }

        // The allowed y range is 0 to heightPixels - mViewHeight - mStatusBarHeight. For example
        // 2000 - 84 - 60 = 1856, so y 1900 gives endY -44.
        if (this.mSmallWindowParams.y > (mDisplayMetrics.heightPixels - mViewHeight - mStatusBarHeight)) {
            endY = mDisplayMetrics.heightPixels - mViewHeight - mStatusBarHeight - this.mSmallWindowParams.y;
        } else if (this.mSmallWindowParams.y < 0) {
            endY = -this.mSmallWindowParams.y;
        }

        if (endX == 0 && endY == 0) return;

        ValueAnimator animatorX = ValueAnimator.ofInt(0, endX).setDuration(300);
        // endX and endY are deltas, so each frame sets the start position plus the animated part
        // of the delta.
        animatorX.addUpdateListener((ValueAnimator animation) -> mSmallWindowParams.x = curX + (int) animation.getAnimatedValue());
        ValueAnimator animatorY = ValueAnimator.ofInt(0, endY).setDuration(300);
        // Only this listener pushes the layout. Both animators run together for 300 ms, so its
        // frames also carry the x changes, and it still ticks when endY is 0.
        animatorY.addUpdateListener((ValueAnimator animation) -> {
            mSmallWindowParams.y = curY + (int) animation.getAnimatedValue();

            // Rechecked on every frame because the bar may be removed mid-animation, and updating
            // a detached view would throw.
            if (this.isAddToWindow) {
                this.mWindowManager.updateViewLayout(mSmallWindow, this.mSmallWindowParams);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.start();
    }

}
