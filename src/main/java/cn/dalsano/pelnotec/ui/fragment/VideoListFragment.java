/*
 * Shows video streams as horizontally paged grid pages in a RecyclerView with a circle indicator,
 * and forwards user actions from the adapter to a presenter created in the constructor. The
 * presenter pushes changes back through the view contract methods: stream diff lists, orientation,
 * page and UI state. Those methods post their work onto a main-looper Handler, so adapter and view
 * updates run on the UI thread. Scroll state changes from the pager layout manager schedule an
 * adapter refresh 330 ms after scrolling stops, and mark the click that ends a drag so it does not
 * toggle the controller. onDestroy nulls the handler and the presenter, after which the
 * handler-guarded methods return without effect.
 */
package cn.dalsano.pelnotec.ui.fragment;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.sdk.bean.BMStreamModel;
import cn.dalsano.pelnotec.ui.adapter.VideoListAdapter;
import cn.dalsano.pelnotec.ui.base.BaseFragment;
import cn.dalsano.pelnotec.ui.bean.BMStreamDiff;
import cn.dalsano.pelnotec.ui.contract.VideoListContract;
import cn.dalsano.pelnotec.ui.presenter.VideoListPresenter;
import cn.dalsano.pelnotec.ui.widget.CircleIndicator2;
import cn.dalsano.pelnotec.ui.widget.OnViewPagerListener;
import cn.dalsano.pelnotec.ui.widget.PagerLayoutManager;
import cn.dalsano.pelnotec.ui.widget.dialog.Tips2Dialog;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.pelnotec.util.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListFragment extends BaseFragment implements VideoListContract.View {
    private final String TAG = "BM-VideoListFragment";
    private ConstraintLayout mClVideoListScreen;
    private ImageView mIvUserlistScreenIcon;
    private RecyclerView mRlvVideoList;
    private CircleIndicator2 mCidVideoList;
    private PagerLayoutManager mPagerLayoutManager;
    private VideoListAdapter mVideoListAdapter;
    /**
     * Routes the adapter's stream show, main/sub switch and controller-toggle events to the
     * presenter.
     */
    private VideoListAdapter.OnUpdateStreamListener mOnUpdateStreamListener;
    // Set while the list is being scrolled so the touch ending a drag does not toggle the controller
    private boolean mInterceptControllerClick = false;

    /**
     * Screen sizes as returned by ViewUtils.swapHW in init; getPointF derives every grid cell size
     * from these two values.
     */
    private int screenWidthPixels;
    private int screenHeightPixels;

    /**
     * Message code for the delayed scrollUpdate refresh; TimeUpdateAdapter is that delay in
     * milliseconds.
     */
    private final int TypeUpdateAdapter = 0;
    private final int TimeUpdateAdapter = 330;
    /**
     * Consumes only TypeUpdateAdapter messages; returning false for any other code leaves them to
     * the Handler's own handleMessage.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == TypeUpdateAdapter) {
                if (mVideoListAdapter != null) {
                    mVideoListAdapter.scrollUpdate();
                }
                return true;
            }
            return false;
        }
    };
    /**
     * Bound to the main looper, so runnables posted by the contract methods touch views on the UI
     * thread whatever thread the presenter calls from.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper(), mCallback);
    VideoListContract.Presenter mPresenter;

    /**
     * The presenter exists before init builds the views, so contract calls can arrive early; most
     * of them return when the adapter or handler is still null.
     */
    public VideoListFragment() {
        mPresenter = new VideoListPresenter(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_meeting_video;
    }

    @Override
    protected void init(View rootView) {
        super.init(rootView);
        // Width is read through the activity and height through the context before swapHW decides
        // the axis order.
        PointF pointF = ViewUtils.swapHW(DisplayUtil.getScreenWidthPixels(getActivity()),
                DisplayUtil.getScreenHeightPixels(getContext()));
        screenWidthPixels = (int) pointF.x;
        screenHeightPixels = (int) pointF.y;
        initView(rootView);
        initListener();
    }

    private void initView(View rootView) {
        mClVideoListScreen = rootView.findViewById(R.id.cl_video_list_screen);
        mIvUserlistScreenIcon = rootView.findViewById(R.id.iv_userlist_screen_icon);
        mRlvVideoList = rootView.findViewById(R.id.rlv_video_list);
        mCidVideoList = rootView.findViewById(R.id.cid_video_list);

        mRlvVideoList.setFocusable(true);
        mRlvVideoList.setFocusableInTouchMode(true);
        // Horizontal layout, so each page of the grid is swiped sideways and reported through
        // OnViewPagerListener.
        mPagerLayoutManager = new PagerLayoutManager(getContext(), RecyclerView.HORIZONTAL);
        mRlvVideoList.setLayoutManager(mPagerLayoutManager);
        // The first three callbacks forward to the presenter only while it is non-null, which
        // stops after onDestroy.
        mOnUpdateStreamListener = new VideoListAdapter.OnUpdateStreamListener() {
            @Override
            public void onStreamShow(BMStreamDiff diff, boolean isShow) {
                if (mPresenter == null) {
                    return;
                }
                mPresenter.updateStreamShowState(diff, isShow);
            }

            @Override
            public void onStreamSwitchMain(BMStreamModel model, boolean isSwitchMainSub) {
                if (mPresenter == null) {
                    return;
                }
                mPresenter.onStreamSwitchMain(model, isSwitchMainSub);
            }

            @Override
            public void onSelectSwitchMainSub(BMStreamDiff diff) {
                if (mPresenter == null) {
                    return;
                }
                mPresenter.onSelectSwitchMainSub(diff);
            }

            @Override
            public void onSwitchController() {
                // A drag or settle sets the flag; the next controller click clears it and is
                // swallowed, so only the click after that reaches the presenter.
                if (mInterceptControllerClick) {
                    mInterceptControllerClick = false;
                    return;
                }
                mPresenter.switchController();
            }
        };

        // With change animations off, items rebound by submitList or notifyDataSetChanged are
        // redrawn in place instead of cross-fading.
        RecyclerView.ItemAnimator itemAnimator = mRlvVideoList.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mVideoListAdapter = new VideoListAdapter(getActivity(), mOnUpdateStreamListener);
        // Cell sizes start in the top orientation; switchScreenOrientation replaces them later.
        mVideoListAdapter.setSizeMapGrid(getPointF(BMConstants.TypeScreenOrientation.ORIENTATION_TOP),
                BMConstants.TypeScreenOrientation.ORIENTATION_TOP);
        mRlvVideoList.setAdapter(mVideoListAdapter);
        mVideoListAdapter.setCircleIndicator2(mCidVideoList);
        // The screen icon asks for confirmation first; only onConfirm tells the presenter to clear
        // the screen UI state, while cancel leaves everything unchanged.
        mIvUserlistScreenIcon.setOnClickListener(v -> {
            Tips2Dialog dialog = new Tips2Dialog(getContext());
            dialog.setContent(R.string.string_meeting_screen_close_tips)
                    .setCancelText(R.string.string_cancel)
                    .setOkText(R.string.string_ok)
                    .setOnResultListener(new Tips2Dialog.OnResultListener() {
                        @Override
                        public void onConfirm() {
                            mPresenter.switchUIState(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_SCREEN,
                                    BMConstants.UICheckState.FALSE);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            dialog.show();
        });
    }

    /**
     * Builds a map from keys 1 to 4 to cell sizes. For 1080x1920 in the top orientation: 1 →
     * 1080x1920, 2 → 1080x960, 3 and 4 → 540x960. Any other orientation swaps the axes: 1 →
     * 1920x1080, 2 → 960x1080, 3 and 4 → 960x540.
     */
    private Map<Integer, PointF> getPointF(BMConstants.TypeScreenOrientation orientation) {
        Map<Integer, PointF> mapping = new HashMap<>();
        Log.d(TAG, "getPointF : " + screenWidthPixels + " : " + screenHeightPixels);
        if (orientation == BMConstants.TypeScreenOrientation.ORIENTATION_TOP) {
            mapping.put(1, new PointF(screenWidthPixels, screenHeightPixels));
            // Dividing by 2.0 keeps the half pixel for odd sizes, so 1081 gives 540.5 rather than
            // 540.
            mapping.put(2, new PointF(screenWidthPixels, (float) (screenHeightPixels / 2.0)));
            mapping.put(3, new PointF((float) (screenWidthPixels / 2.0), (float) (screenHeightPixels / 2.0)));
            mapping.put(4, new PointF((float) (screenWidthPixels / 2.0), (float) (screenHeightPixels / 2.0)));
        } else {
            mapping.put(1, new PointF(screenHeightPixels, screenWidthPixels));
            mapping.put(2, new PointF((float) (screenHeightPixels / 2.0), screenWidthPixels));
            mapping.put(3, new PointF((float) (screenHeightPixels / 2.0), (float) (screenWidthPixels / 2.0)));
            mapping.put(4, new PointF((float) (screenHeightPixels / 2.0), (float) (screenWidthPixels / 2.0)));
        }
        return mapping;
    }

    private void initListener() {
        mPagerLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete(View child) {
                Log.d(TAG, "initListener : onInitComplete");
            }

            @Override
            public void onPageRelease(boolean isNext, int position, View child) {
                Log.d(TAG, "initListener : onPageRelease : " + isNext + " : " + position);

            }

            @Override
            public void onPageSelected(int position, boolean isItemBottom, View child) {
                Log.d(TAG, "initListener : onPageSelected :  : " + position);
                // Keeps the adapter's selected page in step with the page the pager settled on.
                if (mVideoListAdapter != null) {
                    mVideoListAdapter.setSelectPosition(position);
                }
            }

            @Override
            public void onScrollStateChanged(int state) {
                if (mMainHandler == null) {
                    return;
                }
                // Cancelling any pending refresh first means a scroll that resumes within 330 ms
                // drops the earlier refresh. Only the last stop produces scrollUpdate.
                mMainHandler.removeMessages(TypeUpdateAdapter);
                if (state == RecyclerView.SCROLL_STATE_DRAGGING || state == RecyclerView.SCROLL_STATE_SETTLING) {
                    mInterceptControllerClick = true;
                } else {
                    // Any state other than dragging or settling (idle) schedules the refresh 330
                    // ms later.
                    mMainHandler.sendEmptyMessageDelayed(TypeUpdateAdapter, TimeUpdateAdapter);
                }
            }
        });
    }

    /**
     * Exposes the presenter so other components can drive this view; it returns null after
     * onDestroy.
     */
    public VideoListContract.Presenter getPresenter() {
        return mPresenter;
    }


    @Override
    public void updateUserdiff(List<BMStreamDiff> userList) {
        if (mMainHandler == null || mVideoListAdapter == null) {
            return;
        }
        // The adapter diffs the submitted list; the indicator hides only for exactly one entry, so
        // an empty list still shows it.
        mMainHandler.post(() -> {
            mVideoListAdapter.submitList(userList);
            if (userList.size() == 1) {
                ViewUtils.setViewVisibility(mCidVideoList, View.GONE);
            } else {
                ViewUtils.setViewVisibility(mCidVideoList, View.VISIBLE);
            }
        });
    }

    @Override
    public void switchScreenOrientation(BMConstants.TypeScreenOrientation orientation) {
        if (mVideoListAdapter == null) {
            return;
        }
        // The shown page is read before notifyDataSetChanged rebinds every item at the new sizes.
        // The scroll back to it waits 200 ms so it runs after the rebind has been laid out.
        int position = mVideoListAdapter.mShowPosition;
        Map<Integer, PointF> map = getPointF(orientation);
        mVideoListAdapter.setSizeMapGrid(map, orientation);
        mVideoListAdapter.notifyDataSetChanged();
        mRlvVideoList.postDelayed(() -> {
            mRlvVideoList.scrollToPosition(position);
        }, 200);
    }

    @Override
    public void setVideoPage(int position) {
        if (mMainHandler == null) {
            return;
        }
        // Scrolls first and then marks the page selected, both in one posted runnable so they
        // happen together on the UI thread.
        mMainHandler.post(() -> {
            mRlvVideoList.scrollToPosition(position);
            if (mVideoListAdapter != null) {
                mVideoListAdapter.setSelectPosition(position);
            }
        });
    }

    @Override
    public void updateUIState(BMConstants.TypeControllerUI typeControllerUI, BMConstants.UICheckState state) {
        if (mMainHandler == null) {
            return;
        }
        mMainHandler.post(() -> {
            // The screen type shows or hides the screen layout, the HSV type is passed to the
            // adapter, and any other type is ignored.
            if (typeControllerUI == BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_SCREEN) {
                boolean show = state == BMConstants.UICheckState.TRUE;
                if (show) {
                    ViewUtils.setViewVisibility(mClVideoListScreen, View.VISIBLE);
                } else {
                    ViewUtils.setViewVisibility(mClVideoListScreen, View.GONE);
                }
            } else if (typeControllerUI == BMConstants.TypeControllerUI.TYPE_CONTROLLER_HSV) {
                mVideoListAdapter.updateHSV(state);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeCallbacksAndMessages(null) also drops the posted runnables. Nulling the handler
        // makes later contract calls return early, and destroying the presenter ends its updates
        // to this view.
        if (mMainHandler != null) {
            mMainHandler.removeMessages(TypeUpdateAdapter);
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        if (mPresenter != null) {
            mPresenter.destroy();
            mPresenter = null;
        }
    }


}
