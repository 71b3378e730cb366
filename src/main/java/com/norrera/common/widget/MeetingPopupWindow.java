/*
 * Shows a full-width notice strip near the top of an activity with a message text and a close
 * control. Closing it stores a boolean through SPUtil under a key built from the data string, then
 * dismisses the window.
 */
package com.norrera.common.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dalsano.pelnotec.util.SPUtil;
import cn.dalsano.logcat.BMLogCat;

import com.norrera.R;
import com.norrera.common.utils.DisplayUtil;

/**
 *  会议通知弹窗
 */

public class MeetingPopupWindow {

        //定义popWindow
        PopupWindow popupWindow;
    public MeetingPopupWindow(final Context context, String input, final String data) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_meeting_warning,null);
        TextView textView = popupView.findViewById(R.id.tv_meeting_message);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        textView.setText(input);
        BMLogCat.debug("字体大小，"+textView.getTextSize());
        // The constructor made the window focusable, and this turns focus off before showing, so
        // the popup does not take key focus and the activity keeps getting key events.
        popupWindow.setFocusable(false);
        popupView.findViewById(R.id.tv_meeting_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key is the data string with "isInMeeting" appended; for data "123" the key
                // is "123isInMeeting".
                SPUtil.putBoolean(context, data + "isInMeeting", true);
                popupWindow.dismiss();
            }
        });

    }


    public void show(Activity activity) {
        // Anchored on the activity's decor view at the top, shifted down by whatever dip2px
        // returns for 50.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP,0,DisplayUtil.dip2px(activity, 50));
    }
}
