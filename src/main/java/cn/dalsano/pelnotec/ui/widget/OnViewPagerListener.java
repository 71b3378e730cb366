/*
 * Callbacks from a paging RecyclerView: first view ready, a page released or selected with its
 * position and end flag, and scroll state changes.
 */
package cn.dalsano.pelnotec.ui.widget;

import android.view.View;

public interface OnViewPagerListener {

    /**
     * 初始化完成
     */
    void onInitComplete(View view);

    /**
     * 释放当前 ，是否是滑动到底端，當前位置：position , 当前View:
     */
    void onPageRelease(boolean bottom, int position, View view);

    //选中
    void onPageSelected(int position, boolean bottom, View view);

    //监听RecyclerView的状态
    void onScrollStateChanged(int state);
}
