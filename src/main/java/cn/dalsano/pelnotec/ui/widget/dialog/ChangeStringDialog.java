/*
 * Shows a fixed-size centred dialog with a title, one text field, a clear icon and cancel and
 * confirm buttons, and reports the result through OnChangeResultListener. The constructor inflates
 * the layout, sizes the window and wires the click handlers. Callers then set the title, default
 * text and listener, and call show(). Confirm passes on the trimmed text only when it is not
 * blank; otherwise it shows a toast and the dialog stays open. Closing by cancel, dismiss or
 * dismiss() runs release(), which drops the Dialog and the listener, so an instance serves one
 * showing.
 */
package cn.dalsano.pelnotec.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.util.DisplayUtil;
import cn.dalsano.pelnotec.util.ToastUtils;
import cn.dalsano.pelnotec.util.ViewUtils;

/**
 * 文字修改对话框
 *
 */
public class ChangeStringDialog {
    private Dialog dialog;
    private Context mContext;
    private TextView mTvChangeStringTitle;
    private EditText mEtChangeString;
    private ImageView mIvChangeStringClear;
    private TextView mTvChangeStringCancle;
    private TextView mTvChangeStringOk;
    /**
     * Cleared by release(), so callbacks reach it only while the dialog is open.
     */
    private OnChangeResultListener mOnChangeResultListener;

    public ChangeStringDialog(Context context) {
        mContext = context;
        dialog = new Dialog(mContext);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_change_string, null);
        dialog.setContentView(view);
        // The back key does not close it; only the cancel and confirm buttons do.
        dialog.setCancelable(false);
        // The view is inflated with no parent, so it has no layout params until setContentView
        // adds it to the window's container; this cast and resize must come after that call.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.width = DisplayUtil.dip2px(context, 270);
        lp.height = DisplayUtil.dip2px(context, 140);
        view.setLayoutParams(lp);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawableResource(R.color.color_00000000);
        dialog.getWindow().setWindowAnimations(R.style.CenterDialog_Animation);

        mTvChangeStringTitle = view.findViewById(R.id.tv_change_string_title);
        mEtChangeString = view.findViewById(R.id.et_change_string);
        mIvChangeStringClear = view.findViewById(R.id.iv_change_string_clear);
        mTvChangeStringCancle = view.findViewById(R.id.tv_change_string_cancle);
        mTvChangeStringOk = view.findViewById(R.id.tv_change_string_ok);

        dialog.setOnCancelListener(dialog -> release());
        dialog.setOnDismissListener(dialog -> release());


        mIvChangeStringClear.setOnClickListener(v -> {
            if (mEtChangeString != null) {
                mEtChangeString.setText("");
            }
        });
        mTvChangeStringCancle.setOnClickListener(v -> {
            // The listener is notified before dismiss() because dismiss() clears it.
            if(mOnChangeResultListener!=null){
                mOnChangeResultListener.onCancel();
            }
            dismiss();
        });
        mTvChangeStringOk.setOnClickListener(v -> {
            // Input of only spaces trims to empty, so it shows the prompt and keeps the dialog
            // open.
            if (TextUtils.isEmpty(mEtChangeString.getText().toString().trim())) {
                ToastUtils.showMessage(mContext, ToastUtils.TYPE_CENTER, context.getResources().getString(R.string.string_enter_nickname));
            } else {
                if(mOnChangeResultListener!=null){
                    mOnChangeResultListener.onOk(mEtChangeString.getText().toString().trim());
                }
                dismiss();
            }
        });
    }

    /**
     * 设置默认显示主题
     */
    public void setTitle(String title) {
        mTvChangeStringTitle.setText(title);
    }

    /**
     * 设置默认显示内容
     */
    public void setDefaultString(String text) {
        mEtChangeString.setText(text);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
        // Waits 150 ms so that focusing the field, raising the keyboard and moving the cursor to
        // the end of the default text happen after the dialog window has had time to appear.
        mEtChangeString.postDelayed(() -> {
            ViewUtils.requestFocus(mEtChangeString);
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEtChangeString, InputMethodManager.SHOW_IMPLICIT);
            mEtChangeString.setSelection(mEtChangeString.getText().length());
        }, 150);
    }

    public void setOnChangeResultListener(OnChangeResultListener onChangeResultListener) {
        mOnChangeResultListener=onChangeResultListener;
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

    private void release(){
        dialog = null;
        mOnChangeResultListener=null;
    }


    public interface OnChangeResultListener{
        void onCancel();
        void onOk(String changeString);
    }
}
