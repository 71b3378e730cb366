/*
 * Shows a meeting settings panel whose enter/exit animation, drag direction, corner rounding and
 * mLlBoomSettingSafe visibility all follow the orientation value given to the constructor, which
 * stays fixed for the fragment's life. The constructor builds a SettingPresenter bound to this
 * view and the meeting presenter. init finds the views, styles them for the orientation, and then
 * calls initListener. A tap on mLlBoomSettingSafe or mIvChatClose, or a drag that ends without
 * snapping back, asks the presenter to close. onDestroy unsubscribes and destroys the presenter
 * and then drops it.
 */
package cn.dalsano.pelnotec.ui.fragment;

import android.content.res.Configuration;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.ui.base.BaseFragment;
import cn.dalsano.pelnotec.ui.contract.MeetingContract;
import cn.dalsano.pelnotec.ui.contract.SettingContract;
import cn.dalsano.pelnotec.ui.presenter.SettingPresenter;
import cn.dalsano.pelnotec.ui.widget.RadiusCardView;
import cn.dalsano.pelnotec.ui.widget.ScrollTouchLinearLayout;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.pelnotec.util.ViewUtils;

public class SettingFragment extends BaseFragment implements SettingContract.View {
    private SettingContract.Presenter mPresenter;
    private LinearLayout mLlBoomSettingSafe;
    private ImageView mIvChatClose;
    private ScrollTouchLinearLayout mStlBoomSettingTouch;
    private RadiusCardView mRcvBoomSettingChat;
    /**
     * Holds a Configuration.ORIENTATION_* value; every branch tests only for PORTRAIT, so any
     * other value takes the landscape path.
     */
    private int orientation;

    public SettingFragment(MeetingContract.Presenter meetingPresenter , int orientation) {
        mPresenter = new SettingPresenter(this, meetingPresenter);
        this.orientation = orientation;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_meeting_setting;
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // transit and nextAnim are ignored; the pair (orientation, enter) alone picks one of four
        // animation resources.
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
        mLlBoomSettingSafe = view.findViewById(R.id.ll_boom_setting_safe);
        mIvChatClose = view.findViewById(R.id.iv_chat_close);
        mStlBoomSettingTouch = view.findViewById(R.id.stl_boom_setting_touch);
        mRcvBoomSettingChat = view.findViewById(R.id.rcv_boom_setting_chat);

        // The same pixel radius is reused for both layouts below; only which setRadiu slots get it
        // differs.
        int radius = DisplayUtil.dip2px(getContext(), 12f);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mStlBoomSettingTouch.setLimitType(ScrollTouchLinearLayout.TypeLimit.TOP);
            ViewUtils.setViewVisibility(mLlBoomSettingSafe, View.VISIBLE);
            // Portrait rounds the first two setRadiu slots and landscape the first and third,
            // matching a panel that is dragged along TOP or LEFT respectively.
            mRcvBoomSettingChat.setRadiu(radius, radius, 0, 0);
        }else{
            mStlBoomSettingTouch.setLimitType(ScrollTouchLinearLayout.TypeLimit.LEFT);
            ViewUtils.setViewVisibility(mLlBoomSettingSafe, View.GONE);
            mRcvBoomSettingChat.setRadiu(radius, 0, radius, 0);
        }

        // Must run after the findViewById calls above, because the listeners are set on those
        // views.
        initListener();
    }

    private void initListener() {
        mLlBoomSettingSafe.setOnClickListener(v -> mPresenter.close());
        mIvChatClose.setOnClickListener(v -> mPresenter.close());

        // 0: vertical drag, 1: horizontal drag
        int orientation = this.orientation == Configuration.ORIENTATION_PORTRAIT ? ScrollTouchLinearLayout.ORIENTATION_TOP_OR_BOTTOM : ScrollTouchLinearLayout.ORIENTATION_LEFT_OR_RIGHT;
        // The local orientation shadows the field and holds a ScrollTouchLinearLayout direction
        // constant, not a Configuration value.
        mStlBoomSettingTouch.setOnTRanslationListener(orientation, new ScrollTouchLinearLayout.OnTranslationListener() {
            @Override
            public void onTranslation(int orientation, float translation) {
                // The offset moves the whole fragment root view, not just the touch layout, along
                // the axis the callback reports.
                if (orientation == ScrollTouchLinearLayout.ORIENTATION_TOP_OR_BOTTOM) {
                    getView().setTranslationY(translation);
                } else {
                    getView().setTranslationX(translation);
                }
            }

            @Override
            public void onEnd(int orientation, boolean isStart) {
                // isStart true snaps the panel back to offset 0 over 100 ms; any other drag end
                // closes the panel through the presenter.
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is nulled after teardown, so unSubscribe and destroy run at most once for
        // this presenter.
        if (mPresenter != null) {
            mPresenter.unSubscribe();
            mPresenter.destroy();
            mPresenter = null;
        }
    }

}
