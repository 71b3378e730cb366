/*
 * Shows the meeting participant list as a draggable panel, laid out and animated according to the
 * orientation value fixed at construction. The constructor builds a UserListPresenter for this
 * view and the meeting presenter. init finds the views, applies the orientation-specific drag
 * limit, list direction, mLlUserlistSafe visibility and corner radius, then installs the adapter
 * and listeners. Only after that does it subscribe the presenter, so that callbacks find
 * everything ready. The presenter pushes state back through the update methods, which post their
 * work to the main thread, and through submitList, which runs on the caller's thread. Adapter menu
 * taps, all-mic buttons and drag ends route to the presenter. onDestroy tears the presenter down
 * and clears the handler and adapter so that late callbacks return early.
 */
package cn.dalsano.pelnotec.ui.fragment;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.ui.adapter.UserListAdapter;
import cn.dalsano.pelnotec.ui.base.BaseFragment;
import cn.dalsano.pelnotec.ui.bean.BMUserDiff;
import cn.dalsano.pelnotec.ui.contract.MeetingContract;
import cn.dalsano.pelnotec.ui.contract.UserListContract;
import cn.dalsano.pelnotec.ui.presenter.UserListPresenter;
import cn.dalsano.pelnotec.ui.widget.ExTouchRecyclerView;
import cn.dalsano.pelnotec.ui.widget.RadiusCardView;
import cn.dalsano.pelnotec.ui.widget.ScrollTouchLinearLayout;
import cn.dalsano.pelnotec.ui.widget.dialog.Tips2Dialog;
import cn.dalsano.pelnotec.ui.widget.dialog.TipsSwitchDialog;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.pelnotec.util.TimeLimitUtil;
import cn.dalsano.pelnotec.util.ViewUtils;

import java.util.List;

public class UserListFragment extends BaseFragment implements UserListContract.View {
    private LinearLayout mLlUserlistRoot;
    private LinearLayout mLlUserlistSafe;
    private ScrollTouchLinearLayout mStlUserlistTouch;
    private ExTouchRecyclerView mRlvUserlist;
    private UserListAdapter mUserListAdapter;
    private ConstraintLayout mClUserlistAllmic;
    private ImageView mIvUserlistLocking;
    private ImageView mIvUserListClose;
    private TextView mTvUseListTitle;

    private Button mAcbUserlistOpenAllmic;
    private Button mAcbUserlistCloseAllmic;

    /**
     * Created in init and set to null in onDestroy; the update methods treat null as "no views yet
     * or already gone" and return.
     */
    private Handler mMainHandler;

    /**
     * Read each time the open-all-mics dialog is built, as that dialog's initial checkbox state.
     */
    boolean isAllMicCheckEnable = true;

    private int orientation;

    UserListContract.Presenter mPresenter;

    private RadiusCardView mRcvUserlist;

    /**
     * Gates the close-all-mics button: a tap is acted on only when isClick() returns true.
     */
    TimeLimitUtil mTimeLimitUtil;

    public UserListFragment(MeetingContract.Presenter meetingPresenter,int orientation) {
        mPresenter = new UserListPresenter(this, meetingPresenter);
        this.orientation = orientation;
        mTimeLimitUtil = new TimeLimitUtil();
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_meeting_userlist;
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_in);
            } else {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_out);
            }
        }else{
            if (enter) {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_landscape_in);
            } else {
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_landscape_out);
            }
        }
    }

    @Override
    protected void init(View view) {
        mMainHandler = new Handler(Looper.getMainLooper());
        mLlUserlistRoot = view.findViewById(R.id.ll_userlist_root);
        mLlUserlistSafe = view.findViewById(R.id.ll_userlist_safe);
        mTvUseListTitle = view.findViewById(R.id.tv_userlist_title);
        mIvUserListClose = view.findViewById(R.id.iv_userlist_close);
        mStlUserlistTouch = view.findViewById(R.id.stl_userlist_touch);
        mIvUserlistLocking = view.findViewById(R.id.iv_userlist_locking);
        mRlvUserlist = view.findViewById(R.id.rlv_userlist);
        mClUserlistAllmic = view.findViewById(R.id.cl_userlist_allmic);
        mRcvUserlist = view.findViewById(R.id.rcv_userlist);
        mAcbUserlistOpenAllmic = view.findViewById(R.id.acb_userlist_open_allmic);
        mAcbUserlistCloseAllmic = view.findViewById(R.id.acb_userlist_close_allmic);
        int radius = DisplayUtil.dip2px(getContext(), 12f);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mStlUserlistTouch.setLimitType(ScrollTouchLinearLayout.TypeLimit.TOP);
            mRlvUserlist.setRecyerManagerOrientation(LinearLayoutManager.VERTICAL);
            ViewUtils.setViewVisibility(mLlUserlistSafe, View.VISIBLE);
            mRcvUserlist.setRadiu(radius, radius, 0, 0);
        }else{
            mStlUserlistTouch.setLimitType(ScrollTouchLinearLayout.TypeLimit.LEFT);
            mRlvUserlist.setRecyerManagerOrientation(LinearLayoutManager.HORIZONTAL);
            ViewUtils.setViewVisibility(mLlUserlistSafe, View.GONE);
            mRcvUserlist.setRadiu(radius, 0, radius, 0);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mUserListAdapter = new UserListAdapter(getContext());
        // Turning off change animations makes RecyclerView rebind changed rows in place instead of
        // cross-fading an old and a new view for every diff update.
        RecyclerView.ItemAnimator itemAnimator = mRlvUserlist.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mRlvUserlist.setLayoutManager(linearLayoutManager);
        mRlvUserlist.setAdapter(mUserListAdapter);
        // The creator id is handed to the adapter before any list data arrives, so the first bind
        // already knows it.
        mUserListAdapter.setCreate(mPresenter.getCreateId());
        initListener();
        // Subscribing last means presenter callbacks cannot reach a null handler, adapter or view.
        mPresenter.subscribe();
    }

    private void initListener() {
        mLlUserlistSafe.setOnClickListener(v -> mPresenter.close());
        mIvUserListClose.setOnClickListener(v -> mPresenter.close());
        // The adapter reports the menu type, the target user's id and name, and an enable flag;
        // only the name is used locally, for the dialog text.
        mUserListAdapter.setOnMenuOnClickListener((type, userId, userName, enable) -> {
            // evicting a user needs confirmation first
            if (type == BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_EVICTED) {
                Tips2Dialog dialog = new Tips2Dialog(getActivity());
                // The user's name is substituted into the evict-confirmation string; the title row
                // is hidden, so the content carries the whole message.
                dialog.setTitleVisibility(View.GONE)
                        .setContent(String.format(getResources().getString(R.string.string_meeting_evict_tips), userName))
                        .setOnResultListener(new Tips2Dialog.OnResultListener() {
                            @Override
                            public void onConfirm() {
                                // The same menuClick call as the non-evict path, just delayed
                                // until the user confirms.
                                mPresenter.menuClick(type, userId, enable);
                            }

                            // Declining sends nothing.
                            @Override
                            public void onCancel() {
                            }
                        });
                dialog.show();
            }else {
                mPresenter.menuClick(type, userId, enable);
            }

        });

        // 0: vertical drag, 1: horizontal drag
        int orientation = this.orientation == Configuration.ORIENTATION_PORTRAIT ? ScrollTouchLinearLayout.ORIENTATION_TOP_OR_BOTTOM : ScrollTouchLinearLayout.ORIENTATION_LEFT_OR_RIGHT;
        // Same drag handling as the settings panel: follow the finger on one axis, then either
        // snap back to 0 in 100 ms or close.
        mStlUserlistTouch.setOnTRanslationListener(orientation, new ScrollTouchLinearLayout.OnTranslationListener() {
            @Override
            public void onTranslation(int orientation, float translation) {
                if (orientation == ScrollTouchLinearLayout.ORIENTATION_TOP_OR_BOTTOM) {
                    getView().setTranslationY(translation);
                } else {
                    getView().setTranslationX(translation);
                }
            }

            @Override
            public void onEnd(int orientation, boolean isStart) {
                if (isStart) {
                    if (orientation == ScrollTouchLinearLayout.ORIENTATION_TOP_OR_BOTTOM) {
                        getView().animate().translationY(0).setDuration(100L).start();
                    } else {
                        getView().animate().translationX(0).setDuration(100L).start();
                    }
                } else {
                    mPresenter.close();
                }
            }
        });

        // Opening all mics always goes through a confirmation dialog. Its checkbox starts from
        // isAllMicCheckEnable, and the checked state is forwarded. Only confirming acts; cancel
        // just dismisses.
        mAcbUserlistOpenAllmic.setOnClickListener(v -> {
            TipsSwitchDialog dialog = new TipsSwitchDialog(getActivity());
            dialog.setContentText(R.string.string_boom_all_mic_content)
                    .setCheckEnable(isAllMicCheckEnable)
                    .setCannelText(R.string.string_cancel)
                    .setTitleText(R.string.string_boom_all_mic_title)
                    .setOkText(R.string.string_open_all_mic)
                    .setOnResultListener(new TipsSwitchDialog.OnResultListener() {
                @Override
                public void onConfirm(boolean isCheck) {
                    // true asks for all mics open; isCheck is the dialog checkbox as the user left
                    // it.
                    mPresenter.switchAllMic(true, isCheck);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        });

        mAcbUserlistCloseAllmic.setOnClickListener(v -> {
            // Taps are dropped whenever isClick() returns false, so closing all mics cannot fire
            // again until TimeLimitUtil allows it.
            if (!mTimeLimitUtil.isClick()) {
                return;
            }
            if (mPresenter != null) {
                // Closing all mics skips any dialog and always passes true as the second argument.
                mPresenter.switchAllMic(false, true);
            }
        });

    }

    @Override
    public void updateRoomLockEnable(boolean isShow) {
        if (mMainHandler == null) {
            return;
        }
        // Posting lets the presenter call this from any thread; the view change then runs on the
        // main looper.
        mMainHandler.post(()->{
            // INVISIBLE rather than GONE keeps the icon's space, so the title row does not shift
            // when the lock state changes.
            ViewUtils.setViewVisibility(mIvUserlistLocking, isShow ? View.VISIBLE : View.INVISIBLE);
        });
    }


    @Override
    public void updateAudioOffEnable(boolean audioOff) {
        if (mMainHandler == null) {
            return;
        }
        mMainHandler.post(()->{
            // audioOff true gives the open-all-mics button the focused ripple with white text;
            // false gives the plain style with grey text.
            if (audioOff) {
                mAcbUserlistOpenAllmic.setBackgroundResource(R.drawable.ripple_boom_select_focus);
                mAcbUserlistOpenAllmic.setTextColor(getResources().getColor(R.color.color_FFFFFF));
            }else{
                mAcbUserlistOpenAllmic.setBackgroundResource(R.drawable.ripple_boom_select_none);
                mAcbUserlistOpenAllmic.setTextColor(getResources().getColor(R.color.color_999999));
            }
        });
    }

    @Override
    public void updateLocalPermission(BCConstant.BCUserPermission permission) {
        if (mMainHandler == null) {
            return;
        }
        mMainHandler.post(()->{
            // Only OTHER hides the all-mic controls; every other permission shows them. The
            // adapter receives the permission either way.
            if (permission == BCConstant.BCUserPermission.OTHER) {
                ViewUtils.setViewVisibility(mClUserlistAllmic, View.GONE);
            }else{
                ViewUtils.setViewVisibility(mClUserlistAllmic, View.VISIBLE);
            }

            mUserListAdapter.setLocalPermission(permission);
        });
    }

    @Override
    public void submitList(List<BMUserDiff> usersDiff) {
        // Unlike the update methods, this runs directly on the caller's thread, and it returns
        // early once onDestroy has cleared the handler or adapter.
        if (mMainHandler == null || mUserListAdapter == null) {
            return;
        }
        mUserListAdapter.submitList(usersDiff);
        // The count in the title is the size of the submitted list; for example, a list of 5
        // entries puts "5" into the formatted string.
        mTvUseListTitle.setText(String.format(getResources().getString(R.string.string_user_number_tips),String.valueOf(usersDiff.size())));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called unguarded: the presenter is assigned in the constructor and never set to null in
        // this class.
        mPresenter.unSubscribe();
        mPresenter.destroy();
        // Clearing these makes later presenter callbacks return early. Runnables already posted
        // are dropped first, as they read the adapter.
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        mMainHandler = null;
        mUserListAdapter = null;
    }
}
