/*
 * Shows a borderless, undimmed text input pinned to the bottom of the screen for chat messages,
 * and reports its text through OnEditTextChangeListener with an action code. The constructor sets
 * up the window for the current orientation, fills in any given text and handles the keyboard's
 * send or done key. show() then focuses the field and raises the keyboard. The cancel and dismiss
 * listeners report the remaining trimmed text as TYPE_NONE, while the keyboard action first
 * reports TYPE_SEND.
 */
package cn.dalsano.pelnotec.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.dalsano.pelnotec.R;
import cn.dalsano.pelnotec.util.ViewUtils;

/**
 * 会议聊天输入框
 *
 *
 */
public class EditTextDialog {
    /**
     * Values passed as act: TYPE_NONE for text reported when the dialog closes or on
     * dismiss(true), TYPE_SEND for a message sent from the keyboard.
     */
    public final static int TYPE_NONE = 0;
    public final static int TYPE_SEND = 1;
    /**
     * 会议聊天输入框
     */
    private EditText mEtDialogBoomChat;

    /**
     * 对话框
     */
    private Dialog dialog;
    private Context mContext;

    private OnEditTextChangeListener mOnEditTextChangeListener;

    public EditTextDialog(Context context, String text) {

        dialog = new Dialog(context);

        mContext = context;

        dialog.setOnCancelListener(dialog -> {
            sendChange(TYPE_NONE, mEtDialogBoomChat.getText());
            release();
        });
        dialog.setOnDismissListener(dialog -> {
            sendChange(TYPE_NONE, mEtDialogBoomChat.getText());
            release();
        });

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_meeting_editview, null);

        dialog.setContentView(view);

        mEtDialogBoomChat = view.findViewById(R.id.et_dialog_boom_chat);
        int hpixels = context.getResources().getDisplayMetrics().widthPixels;
        int vpixels = context.getResources().getDisplayMetrics().heightPixels;
        // Width is the shorter screen side, so a 1080 by 2340 display gives 1080 px in either
        // orientation.
        int min = Math.min(hpixels, vpixels);

        int orientation = context.getResources().getConfiguration().orientation;

        WindowManager.LayoutParams par = dialog.getWindow().getAttributes();
        par.width = min;
        dialog.getWindow().setAttributes(par);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // A dim amount of zero leaves the content behind the input fully visible.
        dialog.getWindow().setDimAmount(0f);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            mEtDialogBoomChat.setImeOptions(EditorInfo.IME_ACTION_SEND);
        } else {
            dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            // In landscape the no-fullscreen flag stops the keyboard from taking over the screen
            // with its own editor, and the box sits at the bottom right.
            mEtDialogBoomChat.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        }

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        if (!TextUtils.isEmpty(text)) {
            mEtDialogBoomChat.setText(text);
        }

        mEtDialogBoomChat.setOnEditorActionListener((v, actionId, event) -> {
            // DONE is accepted as well as SEND, so either action key sends the text.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND) {
                // The text is cleared after sending, so the TYPE_NONE report from the dismiss
                // listener carries an empty string rather than the sent message.
                sendChange(TYPE_SEND, mEtDialogBoomChat.getText());
                mEtDialogBoomChat.setText("");
                dismiss(false);
                return true;
            }
            return false;
        });
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
        // Waits 250 ms so that focus, the keyboard and the cursor at the end are applied after the
        // dialog window has had time to appear.
        mEtDialogBoomChat.postDelayed(() -> {
            ViewUtils.requestFocus(mEtDialogBoomChat);
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEtDialogBoomChat, InputMethodManager.SHOW_IMPLICIT);
            mEtDialogBoomChat.setSelection(mEtDialogBoomChat.getText().length());
        }, 250);
    }

    /**
     * 销毁弹框
     *
     * @param isSend 是否先回调当前内容
     */
    public void dismiss(boolean isSend) {
        if (isSend) {
            sendChange(TYPE_NONE, mEtDialogBoomChat.getText());
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        release();
    }

    /**
     * 消息发送
     *
     * @param act,发送类型
     * @param text，发送内容
     */
    private void sendChange(int act, Editable text) {
        // Nothing is reported without a listener or text; content is trimmed, so "  hi " arrives
        // as "hi".
        if (mOnEditTextChangeListener != null && text != null) {
            String content = text.toString().trim();
           mOnEditTextChangeListener.onEditTextChange(act, content);
        }
    }

    public void setOnEditTextChangeListener(OnEditTextChangeListener onEditTextChangeListener) {
        mOnEditTextChangeListener = onEditTextChangeListener;
    }

    /**
     * 释放
     */
    private void release() {
        // Only the Dialog is dropped; the listener and the field stay, so the cancel and dismiss
        // listeners can still report text after this runs.
        dialog = null;
    }

    public interface OnEditTextChangeListener {
        /**
         * @param act,0失去焦点，1发送消息
         * @param content 输入内容
         */
        void onEditTextChange(int act, String content);
    }
}
