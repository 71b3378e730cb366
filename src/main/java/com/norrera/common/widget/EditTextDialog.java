/*
 * A dialog with three text fields (number, user id, nickname) and one button, built by the same
 * setup from every constructor; pressing the button closes the dialog only once all three fields
 * hold text.
 */
package com.norrera.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norrera.R;

/**
 * 填写的dialog
 */
public class EditTextDialog extends Dialog {

    private EditText mEtNumber,mEtUserId,mEtNickName;
    private Button mBtnJoinRoom;

    public EditTextDialog(Context context) {
        super(context);
        init(context);
    }

    public EditTextDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    protected EditTextDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * The layout is inflated with no parent and set as the content view, and the fields are looked
     * up in that inflated view, so the ids must exist in dialog_edittext.
     */
    private void init(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
        this.setContentView(view);
        mEtNumber = view.findViewById(R.id.et_number);
        mEtUserId = view.findViewById(R.id.et_userId);
        mEtNickName = view.findViewById(R.id.et_nickName);
        mBtnJoinRoom = view.findViewById(R.id.btn_joinRoom);
        mBtnJoinRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = mEtNumber.getText().toString();
                String userId = mEtUserId.getText().toString();
                String nickName = mEtNickName.getText().toString();
                // TextUtils.isEmpty is true only for null or zero length, so a field holding just
                // spaces counts as filled; if any field is empty the click returns and the dialog
                // stays open.
                if(TextUtils.isEmpty(number) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(nickName)){
                    return;
                }
                dismiss();
            }
        });
    }

}
