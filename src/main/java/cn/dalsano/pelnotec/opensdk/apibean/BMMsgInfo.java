package cn.dalsano.pelnotec.opensdk.apibean;

/**
 * A chat message of the meeting (OnMeetingInfoChangeListener.onChatMessageChanged). The present
 * meeting UI does not report chat to the host, so nothing fills it.
 */
public class BMMsgInfo {
}
