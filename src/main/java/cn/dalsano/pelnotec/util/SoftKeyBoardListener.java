package cn.dalsano.pelnotec.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's visible area and reports the soft keyboard's height whenever it changes
 * (0 when the keyboard is closed).
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardChange(int height);
    }

    private View mRootView;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private int mKeyBoardHeight = 0;

    private SoftKeyBoardListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        mRootView = activity.getWindow().getDecorView();
        mLayoutListener = () -> {
            Rect rect = new Rect();
            mRootView.getWindowVisibleDisplayFrame(rect);
            // the navigation bar also hides a little of the window; only a larger part is the keyboard
            int hidden = mRootView.getHeight() - rect.bottom;
            int height = hidden > mRootView.getHeight() / 4 ? hidden : 0;
            if (height != mKeyBoardHeight) {
                mKeyBoardHeight = height;
                listener.keyBoardChange(height);
            }
        };
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public static SoftKeyBoardListener setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        return new SoftKeyBoardListener(activity, listener);
    }

    public void destory() {
        if (mRootView != null) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mRootView = null;
        }
    }
}
