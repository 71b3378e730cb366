package cn.dalsano.pelnotec.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Container that, while scaling is enabled, zooms its content with two fingers (1x to 4x,
 * around the fingers' focus) and pans the zoomed content with one finger, never past its edges.
 */
public class PowerfulLayout extends FrameLayout {
    private static final float MAX_SCALE = 4f;

    private boolean mScaleEnable = false;
    private float mScale = 1f;
    private float mTranslationX = 0f;
    private float mTranslationY = 0f;
    private float mLastX;
    private float mLastY;
    private final ScaleGestureDetector mScaleGestureDetector;

    public PowerfulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                // Keeps the content point under the focus where it is while the scale changes
                // (children scale around their centre).
                float fx = detector.getFocusX() - getWidth() / 2f;
                float fy = detector.getFocusY() - getHeight() / 2f;
                mTranslationX = fx - (scale / mScale) * (fx - mTranslationX);
                mTranslationY = fy - (scale / mScale) * (fy - mTranslationY);
                mScale = scale;
                applyTransform();
                return true;
            }
        });
    }

    public void setScaleEnable(boolean enable) {
        mScaleEnable = enable;
    }

    /**
     * Back to 1x with no pan.
     */
    public void setResetScale() {
        mScale = 1f;
        mTranslationX = 0f;
        mTranslationY = 0f;
        applyTransform();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mScaleEnable) {
            return super.onTouchEvent(event);
        }
        mScaleGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                // Pan continues from a finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                    index = event.getActionIndex();
                }
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (!mScaleGestureDetector.isInProgress() && event.getPointerCount() == 1 && mScale > 1f) {
                    mTranslationX += event.getX() - mLastX;
                    mTranslationY += event.getY() - mLastY;
                    applyTransform();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    private void applyTransform() {
        // Half of the grown size on each axis is the farthest the content may move.
        float maxX = (mScale - 1f) * getWidth() / 2f;
        float maxY = (mScale - 1f) * getHeight() / 2f;
        mTranslationX = Math.max(-maxX, Math.min(maxX, mTranslationX));
        mTranslationY = Math.max(-maxY, Math.min(maxY, mTranslationY));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setScaleX(mScale);
            child.setScaleY(mScale);
            child.setTranslationX(mTranslationX);
            child.setTranslationY(mTranslationY);
        }
    }
}
