/*
 * Feeds a RecyclerView of video pages, where each BMStreamDiff entry is one page holding its own
 * list of streams. Entries whose view type is VIEW_MAIN get an MSVideoView and all others get a
 * GridVideoView. Data enters through submitList into an AsyncListDiffer, which decides which rows
 * rebind. mShowPosition marks the page on screen; only that page is given streams at bind time and
 * reported through onStreamShow, and setSelectPosition moves it while telling the listener which
 * streams leave view. setSizeMapGrid must run before the first bind, because binding and attaching
 * read the size map.
 */
package cn.dalsano.pelnotec.ui.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.bean.BMStreamModel;
import cn.dalsano.pelnotec.ui.base.OnVideoChangeListener;
import cn.dalsano.pelnotec.ui.bean.BMStreamDiff;
import cn.dalsano.pelnotec.ui.widget.CircleIndicator2;
import cn.dalsano.pelnotec.ui.widget.GridVideoView;
import cn.dalsano.pelnotec.ui.widget.MSVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BM-VideoListAdapter";
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int TYPE_MAIN = 0;
    private final int TYPE_GRID = 1;

    /**
     * Passed to the main view on every bind; updateHSV changes it but rebinds only position 0.
     */
    private BMConstants.UICheckState mHSVState = BMConstants.UICheckState.TRUE;
    private CircleIndicator2 mCircleIndicator2;
    private Context mContext;
    /**
     * The entry at key 1 is used as the main view size, and the whole map goes to grid views.
     * Calling get on it before setSizeMapGrid throws a NullPointerException.
     */
    private Map<Integer, PointF> mSizeMapGrid;
    private BMConstants.TypeScreenOrientation mOrientation;
    private OnUpdateStreamListener mOnUpdateStreamListener;

    /**
     * Index of the page on screen; binds, attaches and detaches compare each holder's position
     * against it.
     */
    public int mShowPosition = 0;

    public VideoListAdapter(Context context, OnUpdateStreamListener onUpdateStreamListener) {
        this.mContext = context;
        this.mOnUpdateStreamListener = onUpdateStreamListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder : " + viewType);

        if (viewType == TYPE_MAIN) {
            MSVideoView msVideoView = new MSVideoView(mContext);
            msVideoView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

            return new MSViewHolder(msVideoView);
        } else {
            GridVideoView gridVideoView = new GridVideoView(mContext);
            gridVideoView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

            return new GridViewHolder(gridVideoView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        BMStreamDiff bmStreamDiff = mDiffer.getCurrentList().get(position);
        if (viewHolder instanceof MSViewHolder) {
            Log.d(TAG, "onBindViewHolder : MSViewHolder : " + position);

            MSViewHolder msViewHolder = (MSViewHolder) viewHolder;
            // Stored so that the attach and detach callbacks, which only receive the holder, can
            // find their entry again.
            msViewHolder.position = position;
            // Kept for the holder's event listener, which promotes element 1 of this list to main.
            msViewHolder.list = bmStreamDiff.getBMStreamDiffs();
            MSVideoView msVideoView = msViewHolder.msVideoView;
            msVideoView.setPosition(position, mOrientation, mHSVState);
            PointF size = mSizeMapGrid.get(1);
            msVideoView.setMainSize(size);
            // Pages that are not shown are bound without streams; onViewAttachedToWindow fills
            // them in when they appear.
            if (mShowPosition == position) {
                msVideoView.notifyView(bmStreamDiff.getBMStreamDiffs());
            }
        } else {
            Log.d(TAG, "onBindViewHolder : GridViewHolder : " + position);

            GridViewHolder gridViewHolder = (GridViewHolder) viewHolder;
            gridViewHolder.position = position;
            GridVideoView gridVideoView = gridViewHolder.gridVideoView;
            if (mShowPosition == position) {
                gridVideoView.notifyView(bmStreamDiff.getBMStreamDiffs(), mSizeMapGrid, position == mShowPosition);
            }
        }
        // Every rebind of the shown page reports it as shown again, so a scrollUpdate repeats
        // onStreamShow(..., true).
        if (mOnUpdateStreamListener != null && mShowPosition == position) {
            mOnUpdateStreamListener.onStreamShow(bmStreamDiff, true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        BMStreamDiff bmStreamDiff = mDiffer.getCurrentList().get(position);
        // Only VIEW_MAIN gives TYPE_MAIN; any other value falls to the grid type.
        if (bmStreamDiff.getViewType() == BMConstants.TypeVideoView.VIEW_MAIN) {
            return TYPE_MAIN;
        } else {
            return TYPE_GRID;
        }
    }

    @Override
    public int getItemCount() {
        return mDiffer.getCurrentList().size();
    }

    /**
     * Unlike onBindViewHolder, this pushes streams to the view whatever mShowPosition is, and
     * tells a grid view whether it is the current page.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        BMStreamDiff bmStreamDiff;
        if (holder instanceof MSViewHolder) {
            MSViewHolder msViewHolder = (MSViewHolder) holder;
            Log.d(TAG, "onViewAttachedToWindow : TYPE_MAIN " + msViewHolder.position);
            // Looks up the entry through the position recorded at bind time rather than the
            // adapter position.
            bmStreamDiff = mDiffer.getCurrentList().get(msViewHolder.position);
            MSVideoView msVideoView = msViewHolder.msVideoView;
            PointF size = mSizeMapGrid.get(1);
            msVideoView.setMainSize(size);
            msVideoView.notifyView(bmStreamDiff.getBMStreamDiffs());
        } else {
            GridViewHolder gridViewHolder = (GridViewHolder) holder;
            Log.d(TAG, "onViewAttachedToWindow : TYPE_Grid " + gridViewHolder.position);
            bmStreamDiff = mDiffer.getCurrentList().get(gridViewHolder.position);
            GridVideoView gridVideoView = gridViewHolder.gridVideoView;
            gridVideoView.notifyView(bmStreamDiff.getBMStreamDiffs(), mSizeMapGrid, mShowPosition == gridViewHolder.position);
        }
        if (mOnUpdateStreamListener != null) {
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        BMStreamDiff bmStreamDiff = null;
        int position;
        if (holder instanceof MSViewHolder) {
            MSViewHolder msViewHolder = (MSViewHolder) holder;
            Log.d(TAG, "onViewDetachedFromWindow : TYPE_MAIN " + msViewHolder.position);
            position = msViewHolder.position;
            // The list may have shrunk since this holder was bound, so the lookup is skipped when
            // the stored position is past the end.
            if (mDiffer.getCurrentList().size() > msViewHolder.position) {
                bmStreamDiff = mDiffer.getCurrentList().get(msViewHolder.position);
            }
            // The flag is true when the detached page is not the shown one.
            msViewHolder.msVideoView.detachedView(mShowPosition != position);
        } else {
            GridViewHolder gridViewHolder = (GridViewHolder) holder;
            Log.d(TAG, "onViewDetachedFromWindow : TYPE_Grid " + gridViewHolder.position);
            position = gridViewHolder.position;
            if (mDiffer.getCurrentList().size() > gridViewHolder.position) {
                bmStreamDiff = mDiffer.getCurrentList().get(gridViewHolder.position);
            }
            gridViewHolder.gridVideoView.detachedView(mShowPosition != position);
        }
        if (mOnUpdateStreamListener != null) {
            if (bmStreamDiff != null) {
            }
        }
    }

    //======================================
    //Diff 算法, 减少刷新数据
    //======================================
    private final AsyncListDiffer<BMStreamDiff> mDiffer = new AsyncListDiffer<>(this, DIFF_CALLBACK);

    /**
     * Rows are matched by getPosition, so an entry that keeps its position but stops being equal
     * is rebound in place rather than moved.
     */
    private static final DiffUtil.ItemCallback<BMStreamDiff> DIFF_CALLBACK = new DiffUtil.ItemCallback<BMStreamDiff>() {

        @Override
        public boolean areItemsTheSame(@NonNull BMStreamDiff oldItem, @NonNull BMStreamDiff newItem) {
            return oldItem.getPosition() == newItem.getPosition();
        }

        @Override
        public boolean areContentsTheSame(@NonNull BMStreamDiff oldItem, @NonNull BMStreamDiff newItem) {
            return oldItem.equals(newItem);
        }
    };

    /**
     * A new ArrayList is passed because AsyncListDiffer ignores a list identical to the one it
     * already holds, and the copy forces a diff on every call. The indicator count comes from the
     * argument at once, while getItemCount follows only after the differ applies the list.
     */
    public void submitList(List<BMStreamDiff> list) {
        Log.d(TAG, "submitList : " + list.size());
        mDiffer.submitList(new ArrayList<>(list));
        if (mCircleIndicator2 != null) {
            mCircleIndicator2.createIndicators(list.size(), mShowPosition);
        }
    }
    //======================================

    public void setSizeMapGrid(Map<Integer, PointF> grid, BMConstants.TypeScreenOrientation orientation) {
        mSizeMapGrid = grid;
        mOrientation = orientation;
    }

    public void setCircleIndicator2(CircleIndicator2 circleIndicator2) {
        mCircleIndicator2 = circleIndicator2;
    }

    /**
     * Example: shown page 0 holds {A,B} and page 1 holds {B,C}; selecting 1 reports {A} hidden,
     * {B,C} shown, then onSelectSwitchMainSub with page 1. mShowPosition is updated last so the
     * comparison sees the old page. position must be inside the current list, or get throws.
     */
    public void setSelectPosition(int position) {
        if (mCircleIndicator2 != null) {
            mCircleIndicator2.animatePageSelected(position);
        }

        Log.d(TAG, "setSelectPosition : " + position);
        if (mOnUpdateStreamListener != null) {
            BMStreamDiff bmStreamDiff = null;
            // No hide is reported when the same page is selected again or the old index is past
            // the end of the list.
            if (mShowPosition != position && mShowPosition < mDiffer.getCurrentList().size()) {
                bmStreamDiff = new BMStreamDiff(mDiffer.getCurrentList().get(mShowPosition));
            }
            BMStreamDiff selectedDiff = mDiffer.getCurrentList().get(position);
            if (bmStreamDiff != null) {
                // Streams on the new page are removed from the outgoing set, so a stream visible
                // on both pages is never reported as hidden.
                for (BMStreamDiff item : selectedDiff.getBMStreamDiffs()) {
                    if (bmStreamDiff.getBMStreamDiffs().contains(item)) {
                        bmStreamDiff.getBMStreamDiffs().remove(item);
                    }
                }
                mOnUpdateStreamListener.onStreamShow(bmStreamDiff, false);
            }
            mOnUpdateStreamListener.onStreamShow(selectedDiff, true);
            mOnUpdateStreamListener.onSelectSwitchMainSub(selectedDiff);
        }
        mShowPosition = position;
    }

    public void scrollUpdate() {
        // Rebinds only the shown page, which reruns notifyView and onStreamShow(..., true) for it.
        notifyItemRangeChanged(mShowPosition, 1);
    }

    public void updateHSV(BMConstants.UICheckState state) {
        mHSVState = state;
        if (getItemCount() > 0) {
            // Other pages pick up the new state only when they are next bound.
            notifyItemChanged(0);
        }
    }

    /**
     * Holds the main page view; the RecyclerView gets the view from getInflateView, while the
     * MSVideoView wrapper is kept in a field.
     */
    class MSViewHolder extends RecyclerView.ViewHolder {

        public int position = -1;
        public MSVideoView msVideoView;
        private List<BMStreamDiff> list;

        public MSViewHolder(MSVideoView msVideoView) {
            super(msVideoView.getInflateView());
            this.msVideoView = msVideoView;
            this.msVideoView.setOnVideoChangeListener(new OnVideoChangeListener() {
                @Override
                public void onVideoChange(Type type, BMStreamModel bmStreamModel) {
                    if (mOnUpdateStreamListener == null) {
                        return;
                    }
                    // A click toggles the controller; any other event type promotes the page's
                    // second stream to main, which needs at least two entries in list.
                    if (type == Type.ON_CLICK) {
                        mOnUpdateStreamListener.onSwitchController();
                    } else {
                        if (list == null || list.size() < 2) {
                            Log.d(TAG, "MSViewHolder : list error");
                            return;
                        }
                        mOnUpdateStreamListener.onStreamSwitchMain(list.get(1).getBmStreamModel(), false);
                    }
                }
            });
        }
    }

    class GridViewHolder extends RecyclerView.ViewHolder {

        public int position = -1;
        public GridVideoView gridVideoView;

        public GridViewHolder(GridVideoView gridVideoView) {
            super(gridVideoView.getInflateView());
            this.gridVideoView = gridVideoView;
            this.gridVideoView.setOnVideoChangeListener(new OnVideoChangeListener() {
                @Override
                public void onVideoChange(Type type, BMStreamModel bmStreamModel) {
                    // A double click promotes the tapped stream with the switch flag true; every
                    // other event toggles the controller.
                    if (type == Type.ON_DOUBLE_CLICK) {
                        if (mOnUpdateStreamListener != null) {
                            mOnUpdateStreamListener.onStreamSwitchMain(bmStreamModel, true);
                        }
                    } else {
                        if (mOnUpdateStreamListener != null) {
                            mOnUpdateStreamListener.onSwitchController();
                        }
                    }
                }
            });
        }
    }

    public interface OnUpdateStreamListener {
        /**
         * isShow is true for the page being shown and false for streams leaving view.
         */
        void onStreamShow(BMStreamDiff bmStreamDiff, boolean isShow);

        /*
         * 切换主屏/副屏
         * */
        void onStreamSwitchMain(BMStreamModel bmStreamModel, boolean isSwitchMainSub);

        /*
         * 切换控制器
         * */
        void onSwitchController();

        void onSelectSwitchMainSub(BMStreamDiff bmStreamDiff);
    }

}
