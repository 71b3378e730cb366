package cn.dalsano.pelnotec;

import android.app.Activity;

/**
 * Set by the host app through BMMeetingUISDK.setMeetingStateListener. The meeting screens report
 * entering and leaving a room, and hand over the screens the host shows itself.
 */
public interface BMMeetingStateListener {

    enum TypeMeetingState {
        TYPE_JOINED,
        TYPE_LEAVE
    }

    /**
     * TYPE_SETTING: the host opens its settings screen. TYPE_SHARE: the host shares the invitation
     * to WeChat.
     */
    enum TypeSwitchUI {
        TYPE_SETTING,
        TYPE_SHARE
    }

    void onMeetingState(TypeMeetingState typeMeetingState);

    void onSwitchUI(Activity activity, TypeSwitchUI typeSwitchUI, boolean open);

    /**
     * data is the text the meeting screen hands over, for TYPE_SHARE the share data returned by
     * the server.
     */
    void onSwitchUI(Activity activity, TypeSwitchUI typeSwitchUI, String data);
}
