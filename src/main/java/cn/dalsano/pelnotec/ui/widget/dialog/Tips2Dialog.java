/*
 * Wraps a centred two-button confirmation dialog whose title, content and button labels are set
 * through chained setters before show(). A tap on either button reports onCancel or onConfirm to
 * the registered listener and then dismisses the dialog. Cancel, dismiss and release all clear
 * both the dialog and the listener, so an instance is single-use: after closing, show() and
 * setCancelable do nothing, and no further callbacks fire.
 */
package cn.dalsano.pelnotec.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.pelnotec.util.ViewUtils;

public class Tips2Dialog {
    /**
     * Becomes null on close, and the null checks in show(), dismiss() and setCancelable rely on
     * that.
     */
    private Dialog dialog;
    private TextView mTvMeetingTips2Title;
    private TextView mTvMeetingTips2Content;
    private TextView mTvMeetingTips2Cancle;
    private TextView mTvMeetingTips2Ok;
    private Context mContext;
    /**
     * At most one listener is held, and it is cleared on close so that a closed dialog calls back
     * no one.
     */
    private OnResultListener mOnResultListener;

    public Tips2Dialog(Context context) {
        mContext = context;
        dialog = new Dialog(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_meeting_tips2, null);
        dialog.setContentView(view);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.width = DisplayUtil.dip2px(mContext, 270);
        view.setLayoutParams(layoutParams);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawableResource(R.color.color_00000000);
            dialog.getWindow().setWindowAnimations(R.style.CenterDialog_Animation);
        }

        mTvMeetingTips2Title = view.findViewById(R.id.tv_meeting_tips2_title);
        mTvMeetingTips2Content = view.findViewById(R.id.tv_meeting_tips2_content);
        mTvMeetingTips2Cancle = view.findViewById(R.id.tv_meeting_tips2_cancle);
        mTvMeetingTips2Ok = view.findViewById(R.id.tv_meeting_tips2_ok);

        // Back-press or outside-touch cancels run through release() as well, dropping the listener
        // without calling onCancel.
        dialog.setOnCancelListener(dialog -> release());
        dialog.setOnDismissListener(dialog -> release());

        // The callback runs before dismiss() because dismiss() clears mOnResultListener; reversing
        // the two calls would lose the event.
        mTvMeetingTips2Cancle.setOnClickListener(v -> {
            if (mOnResultListener != null) {
                mOnResultListener.onCancel();
            }
            dismiss();
        });

        mTvMeetingTips2Ok.setOnClickListener(v -> {
            if (mOnResultListener != null) {
                mOnResultListener.onConfirm();
            }
            dismiss();
        });
    }

    /**
     * 标题文本
     */
    public Tips2Dialog setTitle(String title) {
        this.mTvMeetingTips2Title.setText(title);
        return this;
    }

    /**
     * 标题html文本
     */
    public Tips2Dialog setTitleHtml(String title) {
        // The string is parsed as HTML, so tags in the title render as styling rather than
        // appearing as literal text.
        this.mTvMeetingTips2Title.setText(Html.fromHtml(title));
        return this;
    }

    /**
     * Takes the View visibility constants, so GONE removes the title row from the layout.
     */
    public Tips2Dialog setTitleVisibility(int visibility) {
        ViewUtils.setViewVisibility(this.mTvMeetingTips2Title, visibility);
        return this;
    }

    public Tips2Dialog setContent(String content) {
        this.mTvMeetingTips2Content.setText(content);
        return this;
    }

    public Tips2Dialog setContent(int stringId) {
        this.mTvMeetingTips2Content.setText(stringId);
        return this;
    }

    public Tips2Dialog setCancelText(String cancle) {
        this.mTvMeetingTips2Cancle.setText(cancle);
        return this;
    }

    public Tips2Dialog setCancelText(int stringId) {
        this.mTvMeetingTips2Cancle.setText(stringId);
        return this;
    }

    public Tips2Dialog setOkText(String ok) {
        this.mTvMeetingTips2Ok.setText(ok);
        return this;
    }

    public Tips2Dialog setOkText(int stringId) {
        this.mTvMeetingTips2Ok.setText(stringId);
        return this;
    }

    /**
     * Once the dialog has been released this is a no-op, but it still returns this to keep
     * chaining working.
     */
    public Tips2Dialog setCancelable(boolean cancelable) {
        if (this.dialog != null) {
            this.dialog.setCancelable(cancelable);
        }
        return this;
    }


    /**
     * Has no effect after any close, so a new Tips2Dialog is needed to show the prompt again.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void setOnResultListener(OnResultListener onResultListener) {
        this.mOnResultListener = onResultListener;
    }

    /**
     * release() runs even when the dialog is already null, so repeated calls are harmless.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        release();
    }

    private void release() {
        dialog = null;
        mOnResultListener = null;
    }

    /**
     * Exactly one of these methods fires for each button tap, and neither fires for a back-press
     * or outside-touch cancel.
     */
    public interface OnResultListener {
        void onCancel();

        void onConfirm();
    }
}
