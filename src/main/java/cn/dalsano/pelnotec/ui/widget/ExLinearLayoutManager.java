/*
 * Lays out RecyclerView items like a standard linear layout manager, but catches an
 * IndexOutOfBoundsException from child layout so it does not propagate. The exception is printed
 * and then reported through an optional listener.
 */
package cn.dalsano.pelnotec.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExLinearLayoutManager extends LinearLayoutManager {

    private IAdapterNotifyListener mListener;
    public ExLinearLayoutManager(Context context) {
        super(context);
    }

    public ExLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ExLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the exception is caught, this layout pass ends where it failed and is not retried
        // here.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            if(mListener != null) {
                mListener.onException();
            }
        }
    }

    /**
     * Passing null turns the callback off.
     */
    public void setIAdapterNotifyListener(IAdapterNotifyListener listener) {
        this.mListener = listener;
    }

    public interface IAdapterNotifyListener {
        void onException();
    }


}
