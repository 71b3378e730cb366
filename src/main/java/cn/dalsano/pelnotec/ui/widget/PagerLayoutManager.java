/*
 * Extends LinearLayoutManager and adds paging events. When the RecyclerView attaches, the manager
 * attaches its snap helper and registers itself as the child attach listener; on detach it undoes
 * both. Each scroll records its signed delta, which gives the direction passed with each page
 * release. At idle, a page is reported as selected only once the snap helper finds it fully
 * aligned. Page events go to the listener only when one is set.
 */
package cn.dalsano.pelnotec.ui.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that snaps to one full page at a time and reports pages to an
 * OnViewPagerListener: the first page laid out, pages leaving the window, the page the list
 * settles on, and every scroll state change.
 */
public class PagerLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {

    /**
     * One helper per manager. On detach it is released with null, so a later attach does not find
     * the RecyclerView's fling listener already set.
     */
    private final PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    /**
     * Never reset, so onInitComplete fires at most once per manager, even across detach and
     * reattach. A child that attaches before a listener is set does not use it up.
     */
    private boolean mInitComplete = false;
    // sign of the last scroll: > 0 toward the next page
    private int mDrift = 0;

    public PagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener onViewPagerListener) {
        mOnViewPagerListener = onViewPagerListener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mPagerSnapHelper.attachToRecyclerView(view);
        // Removing first keeps a repeated attach from registering this listener twice.
        view.removeOnChildAttachStateChangeListener(this);
        view.addOnChildAttachStateChangeListener(this);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(this);
        mPagerSnapHelper.attachToRecyclerView(null);
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        if (!mInitComplete && mOnViewPagerListener != null) {
            mInitComplete = true;
            mOnViewPagerListener.onInitComplete(view);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        if (mOnViewPagerListener != null) {
            // True when the last scroll went toward the next page. It is also true before any
            // scroll, because mDrift starts at 0.
            mOnViewPagerListener.onPageRelease(mDrift >= 0, getPosition(view), view);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (mOnViewPagerListener == null) {
            return;
        }
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View snapView = mPagerSnapHelper.findSnapView(this);
            // A page that is not yet aligned is snapped next and reported when that scroll ends.
            int[] distance = snapView == null ? null : mPagerSnapHelper.calculateDistanceToFinalSnap(this, snapView);
            // A zero distance on both axes means the page is aligned. A page still 30 px off is
            // snapped by the helper and reported when that scroll goes idle.
            if (distance != null && distance[0] == 0 && distance[1] == 0) {
                int position = getPosition(snapView);
                // With three items, settling on position 2 passes true as the last-page flag.
                mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1, snapView);
            }
        }
        // Forwarded for every state, after any onPageSelected for the same idle.
        mOnViewPagerListener.onScrollStateChanged(state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Stores the requested delta before super runs, so a scroll clipped at the list's edge
        // still records its direction.
        mDrift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }
}
