/*
 * Wraps an Android Dialog that shows a title, a content text and an OK button, and is set up
 * through chained setters that return this. Tapping OK calls OnTipsOkListener.ontipsOk and then
 * dismiss. If the optional countdown started by show(true, n) runs out, the same two calls happen.
 * The countdown relabels the OK button once a second through a main-looper Handler whose messages
 * go to mCallback. Every close path ends in release, which stops the handler and drops the dialog
 * and the listener, so show does nothing once the instance has closed.
 */
package cn.dalsano.pelnotec.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.pelnotec.util.ViewUtils;

/**
 * 提示Dialog  带有倒计时功能
 */
public class TipsDialog {
    /**
     * Message code for one countdown tick; release removes pending messages with this code.
     */
    private final int Type_CountDown = 0;
    /**
     * Delay in milliseconds between countdown ticks.
     */
    private final int Time_CountDown = 1000;
    /**
     * Seconds still to display; updateOkText shows this value and then decrements it.
     */
    private int mCountDownSecond;
    private Dialog dialog;
    private TextView mTvMeetingTipsTitle;
    private TextView mTvMeetingTipsContent;
    private TextView mTvMeetingTipsOk;
    private OnTipsOkListener mOnTipsOkListener;
    private String mOkText;
    private Handler mMainHandler;
    /**
     * Handles only countdown ticks and returns false for any other message so that it stays
     * unhandled.
     */
    private Handler.Callback mCallback = msg -> {
        if (msg.what == Type_CountDown) {
            updateOkText();
            return true;
        }
        return false;
    };

    public TipsDialog(Context context, int layout) {
        dialog = new Dialog(context);
        // Both paths run release, so a cancel stops the countdown the same way a tap on OK does.
        dialog.setOnCancelListener(dialog -> release());
        dialog.setOnDismissListener(dialog -> release());

        View view = LayoutInflater.from(context).inflate(layout, null);
        dialog.setContentView(view);
        mOkText = context.getResources().getString(R.string.string_ok);

        // Read after setContentView, because a view inflated with a null parent has no layout
        // params until it is attached; the cast expects margin params.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        layoutParams.width = DisplayUtil.dip2px(context, 270);
        layoutParams.bottomMargin = DisplayUtil.dip2px(context, 8);

        view.setLayoutParams(layoutParams);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawableResource(R.color.color_00000000);
            dialog.getWindow().setWindowAnimations(R.style.CenterDialog_Animation);
        }



        mTvMeetingTipsTitle = view.findViewById(R.id.tv_meeting_tips_title);
        mTvMeetingTipsContent = view.findViewById(R.id.tv_meeting_tips_content);
        mTvMeetingTipsOk = view.findViewById(R.id.tv_meeting_tips_ok);
        // The listener is called before dismiss because release clears mOnTipsOkListener.
        mTvMeetingTipsOk.setOnClickListener(view1 -> {
            if (mOnTipsOkListener != null) {
                mOnTipsOkListener.ontipsOk();
            }
            dismiss();
        });


    }

    public TipsDialog(Context context) {
        this(context, R.layout.dialog_meeting_tips);

    }

    public TipsDialog setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    public TipsDialog setTitleVisibility(int visibility) {
        ViewUtils.setViewVisibility(mTvMeetingTipsTitle, visibility);
        return this;
    }

    public TipsDialog setTitleText(String title) {
        mTvMeetingTipsTitle.setText(title);
        return this;
    }

    public TipsDialog setContentText(String content) {
        mTvMeetingTipsContent.setText(content);
        return this;
    }

    public TipsDialog setContentText(int contentText) {
        mTvMeetingTipsContent.setText(contentText);
        return this;
    }

    public TipsDialog setOkText(String okText) {
        mOkText = okText;
        mTvMeetingTipsOk.setText(okText);
        return this;
    }

    public TipsDialog setOnTipsOkListener(OnTipsOkListener on) {
        mOnTipsOkListener = on;
        return this;
    }

    private void updateOkText() {
        // Shows the current count, then decrements it. For show(true, 3) the label goes (3), (2),
        // (1), (0), one second apart. After the (0) tick the count is -1, so the listener fires
        // and the dialog closes about three seconds after it appeared.
        mTvMeetingTipsOk.setText(mOkText + " (" + mCountDownSecond-- + ")");
        if (mCountDownSecond < 0) {
            if (mOnTipsOkListener != null) {
                mOnTipsOkListener.ontipsOk();
            }
            dismiss();
        } else {
            mMainHandler.sendEmptyMessageDelayed(Type_CountDown, Time_CountDown);
        }
    }

    public void show() {
        if (dialog!=null) {
            dialog.show();
        }

    }

    /**
     * The first tick runs before dialog.show, so the label already carries the count. With second
     * 0 or below, that first tick fires the listener and dismisses at once, release nulls dialog,
     * and the show below is skipped.
     */
    public void show(boolean enableCountDown, int second) {
        if (enableCountDown) {
            mCountDownSecond = second;
            // Later ticks are posted to the main looper, so they update the views on the UI
            // thread.
            mMainHandler = new Handler(Looper.getMainLooper(), mCallback);
            updateOkText();
        }
        if (dialog!=null) {
            dialog.show();
        }

    }

    public interface OnTipsOkListener {
        void ontipsOk();
    }

    /**
     * Any exception from dialog.dismiss is swallowed so that release still runs; release is also
     * called from the dismiss listener, and a second call only re-nulls fields.
     */
    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        release();
    }

    /**
     * Removing the messages and nulling the handler stops further ticks. Nulling dialog turns
     * later show and dismiss calls into no-ops, while the setters still write to the views they
     * hold.
     */
    private void release() {
        if (mMainHandler != null) {
            mMainHandler.removeMessages(Type_CountDown);
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        dialog = null;
        mOnTipsOkListener = null;
    }
}
