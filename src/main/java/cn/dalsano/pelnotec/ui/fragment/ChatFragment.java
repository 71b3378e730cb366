/*
 * Shows the in-meeting chat panel and relays sends, closes and incoming message lists between its
 * views and a ChatPresenter built from the meeting presenter. init finds the views, shapes them
 * for the orientation given to the constructor, attaches the adapter, wires the listeners and only
 * then subscribes the presenter. Lists pushed by the presenter are posted to the main thread,
 * shown, and scrolled to the newest message. Dragging the touch layer moves the whole fragment
 * view, and on release the view either springs back or asks the presenter to close.
 */
package cn.dalsano.pelnotec.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.bean.BMMessageInfo;
import cn.dalsano.pelnotec.ui.adapter.ChatAdapter;
import cn.dalsano.pelnotec.ui.base.BaseFragment;
import cn.dalsano.pelnotec.ui.contract.ChatContract;
import cn.dalsano.pelnotec.ui.contract.MeetingContract;
import cn.dalsano.pelnotec.ui.presenter.ChatPresenter;
import cn.dalsano.pelnotec.ui.widget.ExTouchRecyclerView;
import cn.dalsano.pelnotec.ui.widget.RadiusCardView;
import cn.dalsano.pelnotec.ui.widget.ScrollTouchLinearLayout;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.pelnotec.util.SoftKeyBoardListener;
import cn.dalsano.pelnotec.util.ViewUtils;

import java.util.List;

public class ChatFragment extends BaseFragment implements ChatContract.View {

    private ChatContract.Presenter mPresenter;

    private Handler mMainHandler;
    private LinearLayout mLlMeetingChat;

    private LinearLayout mLlChatSafe;

    private ImageView mIvChatClose;

    private ExTouchRecyclerView mRlvBoomChat;
    private EditText mEtBoomChat;
    private ScrollTouchLinearLayout mStlBoomChatTouch;
    private RadiusCardView mRcvBoomChat;
    private ImageView mIvChatSend;
    private SoftKeyBoardListener mSoftKeyBoardListener;

    private View mViewChatSoftkey;

    /**
     * Compared with Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE. init and
     * onCreateAnimation treat every non-portrait value as landscape, while the keyboard spacer
     * trims its height only for exactly ORIENTATION_LANDSCAPE.
     */
    private int orientation;// 1 竖屏 2 横屏

    /**
     * The presenter exists before any view does, so it can call back before init. submitList
     * guards against that by checking the handler, which init creates.
     */
    public ChatFragment(MeetingContract.Presenter presenter,int orientation){
        mPresenter = new ChatPresenter(this, presenter);
        this.orientation = orientation;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_meeting_chat;
    }

    @Override
    protected void init(View rootView) {
        mMainHandler = new Handler(Looper.getMainLooper());

        mLlMeetingChat = rootView.findViewById(R.id.ll_meeting_chat);
        mLlChatSafe = rootView.findViewById(R.id.ll_chat_safe);
        mIvChatClose = rootView.findViewById(R.id.iv_chat_close);
        mRlvBoomChat = rootView.findViewById(R.id.rlv_boom_chat);
        mEtBoomChat = rootView.findViewById(R.id.et_boom_chat);
        mStlBoomChatTouch = rootView.findViewById(R.id.stl_boom_chat_touch);
        mRcvBoomChat = rootView.findViewById(R.id.rcv_boom_chat);
        mIvChatSend = rootView.findViewById(R.id.iv_chat_send);

        mViewChatSoftkey = rootView.findViewById(R.id.view_chat_softkey);

        int radius = DisplayUtil.dip2px(getContext(), 12);

        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            mStlBoomChatTouch.setLimitType(ScrollTouchLinearLayout.TypeLimit.TOP);
            mRlvBoomChat.setRecyerManagerOrientation(RecyclerView.VERTICAL);
            ViewUtils.setViewVisibility(mLlChatSafe, View.VISIBLE);
            mRcvBoomChat.setRadiu(radius, radius,0, 0 );
        } else {
            mStlBoomChatTouch.setLimitType(ScrollTouchLinearLayout.TypeLimit.LEFT);
            mRlvBoomChat.setRecyerManagerOrientation(RecyclerView.HORIZONTAL);
            ViewUtils.setViewVisibility(mLlChatSafe, View.GONE);
            mRcvBoomChat.setRadiu(radius, 0,radius, 0 );
        }

        // Created before initListener and subscribe because the keyboard callback and submitList
        // both read mChatAdapter.
        mChatAdapter = new ChatAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRlvBoomChat.setLayoutManager(layoutManager);
        mRlvBoomChat.setAdapter(mChatAdapter);

        // Runs after all views are found so the recursive walk covers the whole chat container.
        setupViewTouch(mLlMeetingChat);

        initListener();
        // Subscribing last means the first list the presenter pushes finds the adapter and
        // listeners in place.
        mPresenter.subscribe();

    }

    private void initListener() {

        // The callback passes the keyboard height, and the spacer view is given that height. In
        // landscape 10dp is taken off: with 10dp at 30px, an 800px keyboard gives a 770px spacer.
        mSoftKeyBoardListener = SoftKeyBoardListener.setListener(getActivity(), height -> {

            int spaceHeight = height;
            //横屏时需调整高度
            if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                spaceHeight = height - DisplayUtil.dip2px(getContext(), 10);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spaceHeight);
            mViewChatSoftkey.setLayoutParams(lp);

            // After the spacer is resized, the list jumps back to its last item.
            mRlvBoomChat.scrollToPosition(mChatAdapter.getItemCount() - 1);
        });

        mLlChatSafe.setOnClickListener(v -> mPresenter.close());

        mIvChatClose.setOnClickListener(v -> mPresenter.close());

        mIvChatSend.setOnClickListener(v -> {
            Editable editable = mEtBoomChat.getText();
            // Whitespace-only input is ignored. The trim serves only this check, so the presenter
            // receives the text with its spaces kept, and the field is cleared before sending.
            if (editable!=null&&!TextUtils.isEmpty(editable.toString().trim())){
                mEtBoomChat.setText("");
                mPresenter.sendChatMessage(editable.toString());
            }
        });


        // 0 竖向移动 1 横向移动
        int typeMove = orientation == Configuration.ORIENTATION_PORTRAIT ? ScrollTouchLinearLayout.ORIENTATION_TOP_OR_BOTTOM : ScrollTouchLinearLayout.ORIENTATION_LEFT_OR_RIGHT;

        mStlBoomChatTouch.setOnTRanslationListener(typeMove, new ScrollTouchLinearLayout.OnTranslationListener() {
            @Override
            public void onTranslation(int type, float distance) {
                // The reported distance is applied directly as the view's translation on the axis
                // the listener names.
                if (type == ScrollTouchLinearLayout.ORIENTATION_TOP_OR_BOTTOM){
                    ChatFragment.this.getView().setTranslationY(distance);
                }else {
                    ChatFragment.this.getView().setTranslationX(distance);
                }
            }

            @Override
            public void onEnd(int type, boolean isSmallAnimName) {
                // When true, the view animates back to zero offset over 100 ms. When false, the
                // panel closes through the presenter, as the close icon does.
                if (isSmallAnimName){
                    if (type == ScrollTouchLinearLayout.ORIENTATION_TOP_OR_BOTTOM){
                        ChatFragment.this.getView().animate().translationY(0).setDuration(100).start();
                    }else {
                        ChatFragment.this.getView().animate().translationX(0).setDuration(100).start();
                    }
                }else {
                    mPresenter.close();
                }
            }
        });

    }


    /**
     * Recurses depth first through the view tree. EditText views get no listener, so touching the
     * input field keeps the keyboard up.
     */
    public void setupViewTouch(View view) {
        //非EditText的控件触摸时隐藏软键盘
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((view1, motionEvent) -> {
                // The send button is excluded so that tapping it does not dismiss the keyboard.
                if (view1.getId() != R.id.iv_chat_send){
                    hideSoftKeyboard(getActivity());
                }
                // Returning false leaves the touch unconsumed, so clicks and scrolling on the view
                // still work.
                return false;
            });
        }
        //如果是容器还要处理容器内部的组件
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupViewTouch(innerView);
            }
        }
    }

    /**
     * @description 隐藏输入法
     */
    public void hideSoftKeyboard(Activity activity) {
        // getCurrentFocus() returns null when nothing has focus. The resulting exception is caught
        // and printed, which makes the call a no-op.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Assigned in init and null until then.
     */
    private ChatAdapter mChatAdapter;

    @Override
    public void submitList(List<BMMessageInfo> list) {
        if (mMainHandler == null) return;
        // Posting to the main looper lets the presenter call this from any thread.
        mMainHandler.post(() -> {
            mChatAdapter.submitList(list);
            mChatAdapter.notifyDataSetChanged();

            // Posted again on the list so the scroll runs after the new data is laid out. An empty
            // list asks for position -1.
            mRlvBoomChat.post(() -> {
                mRlvBoomChat.scrollToPosition(list.size() - 1);
            });
        });
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // Chooses the slide animation from the orientation and from whether the fragment is
        // entering or leaving.
        if (orientation == Configuration.ORIENTATION_PORTRAIT){
            if (enter) {//打开
                return AnimationUtils.loadAnimation(getActivity(),R.anim.fragment_in);
            } else {//关闭
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_out);
            }
        } else {
            if (enter) {//打开
                return AnimationUtils.loadAnimation(getActivity(),R.anim.fragment_landscape_in);
            } else {//关闭
                return AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_landscape_out);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard before teardown, while getActivity() still returns the host during
        // onDestroy.
        hideSoftKeyboard(getActivity());
        if (mPresenter!=null){
            mPresenter.unSubscribe();
            mPresenter.destroy();
            mPresenter = null;
        }

        if (mMainHandler!=null){
            // Drops posts that submitList queued but that have not yet run. Nulling the handler
            // makes later submitList calls return early.
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }

        if (mSoftKeyBoardListener!=null){
            mSoftKeyBoardListener.destory();
            mSoftKeyBoardListener = null;
        }

    }

}
