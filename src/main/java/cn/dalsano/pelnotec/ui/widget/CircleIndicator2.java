package cn.dalsano.pelnotec.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of page dots under the paged video list: one dot per page, the current page's dot opaque
 * and the others half transparent.
 */
public class CircleIndicator2 extends LinearLayout {
    private static final float ALPHA_SELECTED = 1f;
    private static final float ALPHA_UNSELECTED = 0.4f;
    private static final int DURATION = 200;

    private int mLastPosition = -1;

    public CircleIndicator2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Rebuilds the dots for count pages; currentPosition is marked when it is one of them.
     */
    public void createIndicators(int count, int currentPosition) {
        removeAllViews();
        mLastPosition = -1;
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (6 * density + 0.5f);
        int margin = (int) (4 * density + 0.5f);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(Color.WHITE);
            dot.setBackground(drawable);
            dot.setAlpha(ALPHA_UNSELECTED);
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            addView(dot, lp);
        }
        if (currentPosition >= 0 && currentPosition < count) {
            getChildAt(currentPosition).setAlpha(ALPHA_SELECTED);
            mLastPosition = currentPosition;
        }
    }

    /**
     * Fades the previous page's dot out and the given page's dot in; a position without a dot
     * is ignored.
     */
    public void animatePageSelected(int position) {
        if (position == mLastPosition || position < 0 || position >= getChildCount()) {
            return;
        }
        if (mLastPosition >= 0 && mLastPosition < getChildCount()) {
            getChildAt(mLastPosition).animate().alpha(ALPHA_UNSELECTED).setDuration(DURATION).start();
        }
        getChildAt(position).animate().alpha(ALPHA_SELECTED).setDuration(DURATION).start();
        mLastPosition = position;
    }
}
