/*
 * Turns a touch drag on this layout into offsets along one axis and reports them to a listener,
 * then reports whether the drag should snap back or complete. onTouchEvent first passes each event
 * to a GestureDetector, whose onDown stamps the press time and whose onFling can end the gesture
 * early. It then measures the raw distance from the down point and clamps it with the TypeLimit.
 * The axis, listener and limit are shared state set through the setters, and nothing is reported
 * until a listener is set.
 */
package cn.dalsano.pelnotec.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ScrollTouchLinearLayout extends LinearLayout implements GestureDetector.OnGestureListener
{
    /**
     * Selects the vertical axis: raw Y offsets are reported, and flings are judged up or down.
     */
    public final static int ORIENTATION_TOP_OR_BOTTOM = 0;
    /**
     * Selects the horizontal axis; any orientation value other than 0 takes the horizontal
     * branches.
     */
    public final static int ORIENTATION_LEFT_OR_RIGHT = 1;

    private int currOrientation = ORIENTATION_TOP_OR_BOTTOM;
    private OnTranslationListener mOnTranslationListener;
    private GestureDetector detector;
    private TypeLimit limitType = TypeLimit.NONE;
    /**
     * Raw screen position of the last ACTION_DOWN; every reported offset is measured from it.
     */
    private float proY = 0;
    private float proX = 0;
    /**
     * Wall-clock time of the press, set by onDown and read in onFling to tell a quick flick from a
     * slow drag.
     */
    private long downTime = 0;

    public ScrollTouchLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollTouchLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollTouchLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ScrollTouchLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context)
    {
        detector = new GestureDetector(context, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The detector must see the event first, so onDown has already set downTime and onFling
        // has already run on the UP before the end check below.
        boolean isGesture = detector.onTouchEvent(event);

        // Raw coordinates do not depend on where this view sits, so the offset stays correct even
        // if the view itself is moved during the drag; on the DOWN event it is 0.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            proX = event.getRawX();
            proY = event.getRawY();
        }

        if (currOrientation == ORIENTATION_TOP_OR_BOTTOM) {
            updateTranslation(event.getRawY() - proY);
        } else {
            updateTranslation(event.getRawX() - proX);
        }

        // The drag completes only if it went past half the view's size on its axis. With a height
        // of 800, a 300 px drag gives isCancel true and a 500 px drag gives false.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            boolean isCancel = false;
            if (currOrientation == ORIENTATION_TOP_OR_BOTTOM) {
                isCancel = !(Math.abs(event.getRawY() - proY) > getMeasuredHeight() / 2.0);
            } else {
                isCancel = !(Math.abs(event.getRawX() - proX) > getMeasuredWidth() / 2.0);
            }
            if (mOnTranslationListener != null) {
                // isGesture is true on UP only when onFling returned true, and onFling has already
                // called onEnd then, so onEnd is not reported twice.
                if (!isGesture) {
                    mOnTranslationListener.onEnd(currOrientation, isCancel);
                }
            }
        }

        // Always consuming keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    private void updateTranslation(float dis)
    {
        if (mOnTranslationListener == null) {
            return;
        }

        // The limit names the direction that is blocked. With TOP, an upward drag of -120 is
        // reported as 0, while a downward one passes unchanged.
        if (currOrientation == ORIENTATION_TOP_OR_BOTTOM) {
            if (limitType == TypeLimit.TOP && dis < 0) {
                dis = 0;
            } else if (limitType == TypeLimit.BOTTOM && dis > 0) {
                dis = 0;
            }
        } else {
            if (limitType == TypeLimit.LEFT && dis < 0) {
                dis = 0;
            } else if (limitType == TypeLimit.RIGHT && dis > 0) {
                dis = 0;
            }
        }

        mOnTranslationListener.onTranslation(currOrientation, dis);
    }

    public void setLimitType(TypeLimit type)
    {
        this.limitType = type;
    }

    /**
     * This is the only place the axis is set, so the orientation has to be passed together with
     * the listener.
     */
    public void setOnTRanslationListener(int orientation, OnTranslationListener listener)
    {
        currOrientation = orientation;
        mOnTranslationListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        downTime = System.currentTimeMillis();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
        Log.d("********&&", "onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    /**
     * Only a flick ending within 200 ms of the press and covering more than 40 px completes at
     * once. It must also go in the direction the limit leaves open, on the current axis. The
     * horizontal tests come first, so a fling 50 px left and 300 px down takes the left branch and
     * does nothing on the vertical axis.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        float beginX = e1.getRawX();
        float endX = e2.getRawX();
        float beginY = e1.getRawY();
        float endY = e2.getRawY();
        boolean isTap = System.currentTimeMillis() - downTime < 200;

        if (beginX - endX > 40 && Math.abs(velocityX) > 0) {
            //左划
            if (isTap && currOrientation == ORIENTATION_LEFT_OR_RIGHT) {
                if (limitType == TypeLimit.RIGHT) {
                    if (mOnTranslationListener != null) {
                        mOnTranslationListener.onEnd(currOrientation, false);
                        return true;
                    }
                }
            }
        } else if (endX - beginX > 40 && Math.abs(velocityX) > 0) {
            //右划
            if (isTap && currOrientation == ORIENTATION_LEFT_OR_RIGHT) {
                if (limitType == TypeLimit.LEFT) {
                    if (mOnTranslationListener != null) {
                        mOnTranslationListener.onEnd(currOrientation, false);
                        return true;
                    }
                }
            }
        } else if (beginY - endY > 40 && Math.abs(velocityY) > 0) {
            // 上划
            if (isTap && currOrientation == ORIENTATION_TOP_OR_BOTTOM) {
                if (limitType == TypeLimit.BOTTOM) {
                    if (mOnTranslationListener != null) {
                        mOnTranslationListener.onEnd(currOrientation, false);
                        return true;
                    }
                }
            }
        } else if (endY - beginY > 40 && Math.abs(velocityY) > 0) {
            //下划
            if (isTap && currOrientation == ORIENTATION_TOP_OR_BOTTOM) {
                if (limitType == TypeLimit.TOP) {
                    if (mOnTranslationListener != null) {
                        mOnTranslationListener.onEnd(currOrientation, false);
                        return true;
                    }
                }
            }
        }
        // Returning false leaves the half-size test in onTouchEvent to decide the end.
        return false;
    }

    public interface OnTranslationListener
    {
        /**
         * translation is the clamped offset from the down point, so it can be 0 while the finger
         * is still moving.
         */
        void onTranslation(int orientation, float translation);
        /**
         * isReset true means the movement did not pass half the view's size.
         */
        void onEnd(int orientation, boolean isReset);
    }

    public enum TypeLimit
    {
        NONE,
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
    }
}
