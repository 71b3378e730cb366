/*
 * Shows a bottom sheet for leaving a meeting, with options that depend on the user's permission.
 * MASTER gets a host title and an extra row for ending the meeting; everyone else gets another
 * title and only the leave option. Choosing end or leave passes the matching TypeControllerUI
 * value to OnExitListener and closes the dialog. The cancel button closes it with no callback.
 * Closing runs release(), which drops the Dialog, so a later show() does nothing.
 */
package cn.dalsano.pelnotec.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.sdk.BMConstants;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.pelnotec.util.ViewUtils;

/**
 * 退出
 *
 */
public class ExitDialog {
    private Dialog dialog;
    private TextView mTvExitTitle;
    private TextView mTvExitRelease;
    private TextView mTvExitLeave;
    private TextView mTvUserMenuCancel;
    private OnExitListener mOnExitListener;
    private ConstraintLayout mClExitRelease;


    public ExitDialog(Context context, BCConstant.BCUserPermission userPermission) {
        // The dialog stays cancelable, so the back key closes it without calling onExit.
        dialog = new Dialog(context);
        dialog.setOnCancelListener(dialog1 -> release());
        dialog.setOnDismissListener(dialog1 -> release());

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_meeting_exit, null);
        dialog.setContentView(view);

        int hpixels = context.getResources().getDisplayMetrics().widthPixels;
        int vpixels = context.getResources().getDisplayMetrics().heightPixels;
        int min = Math.min(hpixels, vpixels);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Width is the shorter screen side less dip2px(16); for example, 1080 px minus 48 px gives
        // 1032 px when 16 converts to 48. With centred gravity this leaves a gap at each edge, and
        // the bottom margin lifts the sheet off the bottom.
        lp.width = min - DisplayUtil.dip2px(context, 16);
        lp.bottomMargin = DisplayUtil.dip2px(context, 8);
        view.setLayoutParams(lp);
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(R.color.color_00000000);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        mTvExitTitle = view.findViewById(R.id.tv_exit_title);
        mTvExitRelease = view.findViewById(R.id.tv_exit_release);
        mTvExitLeave = view.findViewById(R.id.tv_exit_leave);
        mTvUserMenuCancel = view.findViewById(R.id.tv_user_menu_cancel);
        mClExitRelease = view.findViewById(R.id.cl_exit_release);


        mTvExitRelease.setOnClickListener(view1 -> {
            if (mOnExitListener != null) {
                mOnExitListener.onExit(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_RELEASE_ROOM);
            }
            dismiss();
        });
        mTvExitLeave.setOnClickListener(view1 -> {
            if (mOnExitListener != null) {
                mOnExitListener.onExit(BMConstants.TypeControllerUI.TYPE_CONTROLLER_UI_LEAVE_ROOM);
            }
            dismiss();
        });
        // Cancel closes the dialog without notifying the listener.
        mTvUserMenuCancel.setOnClickListener(view1 -> dismiss());

        // Only MASTER gets the end-meeting row; every other permission hides it and recolours the
        // leave option, which is then the only action.
        if (userPermission == BCConstant.BCUserPermission.MASTER) {
            mTvExitTitle.setText(R.string.string_exit_master);
            ViewUtils.setViewVisibility(mClExitRelease, View.VISIBLE);
        } else {
            mTvExitTitle.setText(R.string.string_exit_other);
            mTvExitLeave.setTextColor(context.getResources().getColor(R.color.color_216BFF));
            ViewUtils.setViewVisibility(mClExitRelease, View.GONE);
        }
    }


    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * 销毁
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        release();
    }

    private void release() {
        // Only the Dialog is dropped; mOnExitListener stays set.
        dialog = null;
    }

    public void setOnExitListener(OnExitListener onExitListener) {
        mOnExitListener = onExitListener;
    }

    public interface OnExitListener {
        // TYPE_CONTROLLER_UI_RELEASE_ROOM：结束会议；TYPE_CONTROLLER_UI_LEAVE_ROOM：退出会议
        void onExit(BMConstants.TypeControllerUI type);
    }
}
