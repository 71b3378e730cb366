/*
 * Keeps one overlay strip that tells the user screen sharing is running. The constructor reads the
 * system bar heights and builds the view and its window parameters once. showFloatWindow adds the
 * view to the WindowManager when overlay permission is granted, and removeFromWindow or the
 * strip's exit button takes it off again. isAddToWindow records whether the view is attached, and
 * the move methods push layout updates only while it is set. A drag arrives as onMove offsets
 * followed by onMoveEnd, which animates the strip back inside the screen if it was left partly
 * outside.
 */
package cn.dalsano.pelnotec.ui.widget.floatwindow;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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

import cn.dalsano.pelnotec.R;

/**
 * 屏幕共享 悬浮窗
 */
public class FloatWindowManager {

    private Context mContext;
    @SuppressLint("StaticFieldLeak")
    private static FloatWindowManager sInstance;

    private WindowManager mWindowManager;

    /**
     * 小悬浮窗View
     */
    private View mSmallWindow;
    private WindowManager.LayoutParams mSmallWindowParams;
    /**
     * 是否已增加悬浮窗
     */
    private boolean isAddToWindow = false;
    /**
     * System display metrics, captured in createSmallWindow; onMoveEnd uses them as the bounds the
     * strip must settle within.
     */
    private DisplayMetrics mDisplayMetrics;

    /**
     * Subtracted from the display height to get the lowest y at which onMoveEnd lets the strip
     * rest.
     */
    private int mStatusBarHeight;
    private int mNavigationBarHeight;

    /**
     * The strip's size in pixels, set in createSmallWindow: 28dp tall and as wide as the display.
     */
    private int mViewHeight;
    private int mViewWidth;
    private int dp12;

    private FloatWindowManager(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mStatusBarHeight = SystemBarUtils.getStatusBarHeight(mContext);
        mNavigationBarHeight = SystemBarUtils.getNavigationBarHeight(mContext);
        createSmallWindow();
    }

    /**
     * Creates the instance lazily with the first context given; later calls ignore their argument
     * and return that same instance.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FloatWindowManager(context);
        }
        return sInstance;
    }

    /**
     * Does nothing without overlay permission or when the view is already attached. The title is
     * set before each add, in Chinese when lang is exactly "zh" and in English otherwise. A
     * failure while setting it is only logged, and the add still goes ahead.
     */
    public void showFloatWindow(Activity context,String lang) {
        boolean check = FloatWindowPermissionChecker.checkFloatWindowPermission(context);
        if (check) {
            if (!isAddToWindow) {
                try {
                    TextView titleTV = mSmallWindow.findViewById(R.id.tv_title);
                    if("zh".equals(lang)){
                        titleTV.setText("Boom正在屏幕共享中,已自动关闭本地视频");
                    }else {
                        titleTV.setText("Boom is in screen sharing...");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // If addView throws while the view is already in a window, the layout is
                    // updated instead. Any other failure adds nothing and leaves isAddToWindow
                    // false.
                    mWindowManager.addView(mSmallWindow, mSmallWindowParams);
                } catch (Exception e) {
                    if (mSmallWindow.getParent() == null) {
                        e.printStackTrace();
                        return;
                    }
                    mWindowManager.updateViewLayout(mSmallWindow, mSmallWindowParams);
                }
                isAddToWindow = true;
            }
        }
        return;
    }

    /**
     * isAddToWindow is cleared only when removeView succeeds. After a failed removal, a later call
     * tries again and the move methods keep updating the layout.
     */
    public void removeFromWindow() {
        if (!isAddToWindow) return ;
        try {
            mWindowManager.removeView(mSmallWindow);
            isAddToWindow = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createSmallWindow() {
        // The view is inflated without a parent, so the root takes its layout from the
        // WindowManager.LayoutParams given at add time, while the inner rl_float layout carries
        // the fixed size.
        mSmallWindow = LayoutInflater.from(mContext).inflate(R.layout.layout_meeting_screen_float, null);
        RelativeLayout layout = mSmallWindow.findViewById(R.id.rl_float);
        mSmallWindow.findViewById(R.id.iv_float_exit).setOnClickListener(v -> removeFromWindow());

        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Resources.getSystem() gives the metrics of the whole display rather than those of the
        // context's resources; at density 3.0 the 28dp height becomes 84px.
        mDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        int heightPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, mDisplayMetrics);
        mViewWidth = mDisplayMetrics.widthPixels;
        mViewHeight = heightPX;
        params.width = mViewWidth;
        params.height = mViewHeight;
        layout.setLayoutParams(params);
        dp12 = 0;
        mSmallWindowParams = new WindowManager.LayoutParams();
        mSmallWindowParams = new WindowManager.LayoutParams();
        // The window matches the screen width, wraps the inner layout's height and is anchored at
        // the top centre, so x and y are offsets from that anchor.
        mSmallWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mSmallWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mSmallWindowParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        //设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //TYPE_APPLICATION_OVERLAY
            mSmallWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            // The overlay type is chosen by API level: TYPE_APPLICATION_OVERLAY from 26 on,
            // TYPE_TOAST from 19 to 22, and TYPE_PHONE below 19 and from 23 to 25.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                //TYPE_TOAST
                mSmallWindowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                //TYPE_PHONE
                mSmallWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }

        // The window is not focusable and not touch-modal, so keys stay with the app below and
        // touches outside the strip pass through. FLAG_LAYOUT_NO_LIMITS lets a drag place it past
        // the screen edges, which onMoveEnd then corrects.
        mSmallWindowParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mSmallWindowParams.format = PixelFormat.RGBA_8888;
        mSmallWindowParams.windowAnimations = android.R.style.Animation_Translucent;
    }

    /**
     * Each offset is added to an int position, and the compound assignment narrows the sum toward
     * zero: x = 10 with offsetX = 2.7 becomes 12. The position changes even while detached and
     * takes effect at the next add.
     */
    public void onMove(float offsetX, float offsetY) {
        mSmallWindowParams.x += offsetX;
        mSmallWindowParams.y += offsetY;
        if (isAddToWindow) {
            mWindowManager.updateViewLayout(mSmallWindow, mSmallWindowParams);
        }
    }

    /**
     * Works out how far the strip lies outside the allowed box and animates that distance over 300
     * ms. mViewWidth equals the display width, so the x range collapses to 0: with width 1080 and
     * x = 40, endX = 1080 - 1080 - 40 = -40 and x eases back to 0. The y limit is display height
     * minus view height minus status bar, for example 2340 - 84 - 72 = 2184, so y = 2300 gives
     * endY = -116.
     */
    public void onMoveEnd() {
        final int startX = mSmallWindowParams.x;
        final int startY = mSmallWindowParams.y;
        int endX = 0;
        int endY = 0;
        if(mSmallWindowParams.x > (mDisplayMetrics.widthPixels - mViewWidth)) {
            endX = mDisplayMetrics.widthPixels - mViewWidth - mSmallWindowParams.x;
        } else if (mSmallWindowParams.x < 0) {
            endX = -mSmallWindowParams.x;
        }
        final int maxTrailerHeight = mDisplayMetrics.heightPixels - mViewHeight - mStatusBarHeight;
        if(mSmallWindowParams.y > maxTrailerHeight) {
            endY = mDisplayMetrics.heightPixels - mViewHeight - mStatusBarHeight - mSmallWindowParams.y;
        } else if (mSmallWindowParams.y < 0) {
            endY = -mSmallWindowParams.y;
        }
        if (endX == 0 && endY == 0) return;
        // Each animator runs a delta from 0 and adds it to the position captured before the
        // animation starts.
        ValueAnimator animatorX = ValueAnimator.ofInt(0, endX).setDuration(300);
        animatorX.addUpdateListener(animation -> {
            mSmallWindowParams.x = startX + ((int) animation.getAnimatedValue());
        });
        ValueAnimator animatorY = ValueAnimator.ofInt(0, endY).setDuration(300);
        // Only this listener pushes the layout, and it sends the whole params, including the x
        // that animatorX has written. The two animators play together with the same duration, and
        // animatorY still runs when endY is 0.
        animatorY.addUpdateListener(animation -> {
            mSmallWindowParams.y = startY + ((int) animation.getAnimatedValue());
            if (isAddToWindow) {
                mWindowManager.updateViewLayout(mSmallWindow, mSmallWindowParams);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.play(animatorX).with(animatorY);
        set.start();
    }

}
