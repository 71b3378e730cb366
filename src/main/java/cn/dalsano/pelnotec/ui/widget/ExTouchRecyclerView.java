/*
 * A RecyclerView that is also its own gesture listener. It labels a scroll gesture left, right, up
 * or down once the finger has moved more than 90 px from where the gesture began, and stores that
 * label in a field. Each constructor creates the detector, and most gesture callbacks report their
 * event as handled.
 */
package cn.dalsano.pelnotec.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class ExTouchRecyclerView extends RecyclerView implements GestureDetector.OnGestureListener {

    private GestureDetector detector;
    private Orientation currOrientation;
    // 1 = vertical layout
    private int recyerManagerOrientation = RecyclerView.VERTICAL;

    public ExTouchRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public ExTouchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExTouchRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The view itself is the listener, so the detector's callbacks arrive in the methods
        // below.
        detector = new GestureDetector(context, this);

    }

    public void setRecyerManagerOrientation(int orientation) {
        recyerManagerOrientation = orientation;
    }


    /**
     * Returning true reports the down event as handled to whoever calls the detector.
     */
    @Override
    public boolean onDown(MotionEvent e) {

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // If either event is null, no direction is recorded and the scroll is reported as not
        // handled.
        if (e1 == null || e2 == null) {
            return false;
        }

        // These are the total offsets from where the gesture began, while distanceX and distanceY
        // are only the step since the last callback.
        float oldX = e1.getX();
        float moveX = e2.getX();
        float oldY = e1.getY();
        float moveY = e2.getY();
        // 从右向左滑
        if (oldX - moveX > 90 && Math.abs(distanceX) > 0) {
            // Horizontal tests come first, so a move of 100 px left and 200 px up still gives
            // LEFT.
            currOrientation = Orientation.LEFT;
        }
        // 从左向右滑
        else if (moveX - oldX > 90 && Math.abs(distanceX) > 0) {
            currOrientation = Orientation.RIGHT;
        }
        // 从下向上滑
        else if (oldY - moveY > 90 && Math.abs(distanceY) > 0) {
            currOrientation = Orientation.TOP;
        }
        // 从上向下滑
        else if (moveY - oldY > 90 && Math.abs(distanceY) > 0) {
            currOrientation = Orientation.BOTTOM;
        }

        // When none of the four tests passes, the earlier direction stays as it was.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return true;
    }

    /**
     * Names the direction the finger moved, so TOP means a swipe upward.
     */
    private enum Orientation {
        LEFT, TOP, RIGHT, BOTTOM
    }
}
