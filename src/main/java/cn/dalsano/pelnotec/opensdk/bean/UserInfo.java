package cn.dalsano.pelnotec.opensdk.bean;

/**
 * A user to call into a meeting (OnMeetingHandleListener CALL_USER / CALL_USER_ALL data, JSON).
 */
public class UserInfo {

    private String userId;
    private String roomId;

    public String getUserId() {
        return userId;
    }

    public String getRoomId() {
        return roomId;
    }
}
