/*
 * Shows a centered confirmation dialog, 270dp wide, with a title, a content text, a check box, and
 * cancel and OK buttons. Chained setters fill in the texts and the box's starting state before
 * show. Cancel calls OnResultListener.onCancel and OK calls onConfirm with the box's state at that
 * moment; each fires before dismiss. Every close path runs release, which drops the dialog and the
 * listener, so the instance cannot be shown again.
 */
package cn.dalsano.pelnotec.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.util.DisplayUtil;

public class TipsSwitchDialog {

    private Dialog dialog;
    private TextView mTvMeetingTsTitle;
    private CheckBox mCbMeetingTsSwitch;
    private TextView mTvMeetingTsContent;
    private TextView mTvMeetingTsCancle;
    private TextView mTvMeetingTsOk;
    private OnResultListener mOnResultListener;

    public TipsSwitchDialog(Context context) {
        dialog = new Dialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_meeting_tips_switch, null);
        dialog.setContentView(view);
        mTvMeetingTsTitle = view.findViewById(R.id.tv_meeting_ts_title);
        mCbMeetingTsSwitch = view.findViewById(R.id.cb_meeting_ts_switch);
        mTvMeetingTsContent = view.findViewById(R.id.tv_meeting_ts_content);
        mTvMeetingTsCancle = view.findViewById(R.id.tv_meeting_ts_cancle);
        mTvMeetingTsOk = view.findViewById(R.id.tv_meeting_ts_ok);


        // Taken after setContentView attaches the view; only the width is changed here.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        layoutParams.width = DisplayUtil.dip2px(context, 270);

        view.setLayoutParams(layoutParams);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawableResource(R.color.color_00000000);
            dialog.getWindow().setWindowAnimations(R.style.CenterDialog_Animation);
        }


        // Cancel and dismiss both release, so closing by back-press also clears the listener and
        // the dialog reference.
        dialog.setOnCancelListener(dialog -> release());
        dialog.setOnDismissListener(dialog -> release());
        // The listener is invoked before dismiss because release nulls mOnResultListener.
        mTvMeetingTsCancle.setOnClickListener(v -> {
            if (mOnResultListener != null) {
                mOnResultListener.onCancel();
            }
            dismiss();
        });
        mTvMeetingTsOk.setOnClickListener(v -> {
            if (mOnResultListener != null) {
                // The check state is read at tap time, so it includes any toggling by the user
                // after setCheckEnable.
                mOnResultListener.onConfirm(mCbMeetingTsSwitch.isChecked());
            }
            dismiss();
        });
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * dialog.dismiss also triggers the dismiss listener, which releases; calling release again
     * here only re-nulls the fields.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        release();
    }

    private void release() {
        mOnResultListener = null;
        dialog = null;
    }

    public TipsSwitchDialog setOnResultListener(OnResultListener on) {
        mOnResultListener = on;
        return this;
    }

    public TipsSwitchDialog setContentText(int resId) {
        mTvMeetingTsContent.setText(resId);
        return this;
    }

    public TipsSwitchDialog setTitleText(int resId) {
        mTvMeetingTsTitle.setText(resId);
        return this;
    }

    public TipsSwitchDialog setCannelText(int resId) {
        mTvMeetingTsCancle.setText(resId);
        return this;
    }

    public TipsSwitchDialog setOkText(int resId) {
        mTvMeetingTsOk.setText(resId);
        return this;
    }

    /**
     * Sets whether the box starts checked; the user can still toggle it before confirming.
     */
    public TipsSwitchDialog setCheckEnable(boolean enable){
        mCbMeetingTsSwitch.setChecked(enable);
        return this;
    }

    public interface OnResultListener {
        void onCancel();

        void onConfirm(boolean isChecked);
    }


}
