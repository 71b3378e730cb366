package cn.dalsano.pelnotec.opensdk.room.listener;

import android.app.Activity;
import android.content.Context;

import cn.dalsano.pelnotec.opensdk.listener.BMCallback;

/**
 * The host's side of the meeting screen (OpenSDKConfig.setOnMeetingHandleListener): work and
 * screens the meeting hands over to the host app.
 */
public interface OnMeetingHandleListener {

    /**
     * UPDATE_FILE: upload the log files (data: user id). CALL_USER / CALL_USER_ALL: call one user
     * or a list of users into the meeting (data: UserInfo JSON, or a JSON list of them).
     */
    enum TypeInvokeMethod {
        UPDATE_FILE,
        CALL_USER,
        CALL_USER_ALL
    }

    /**
     * TYPE_SETTING: the host's settings screen. TYPE_PROMPT: the system prompt popup (data: user
     * id). TYPE_SHARE_INVITE: the host's share sheet (data: the share JSON). TYPE_INVITE: the
     * host's invite panel inside the meeting screen.
     */
    enum TypeSwitchUI {
        TYPE_SETTING,
        TYPE_PROMPT,
        TYPE_SHARE_INVITE,
        TYPE_INVITE
    }

    void onInvokeMethod(Context context, TypeInvokeMethod type, String data, BMCallback<String> callback);

    void onSwitchUI(Activity activity, TypeSwitchUI ui, String data, BMCallback<String> callback);
}
