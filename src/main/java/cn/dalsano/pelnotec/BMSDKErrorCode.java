/*
 * Integer result codes for the meeting SDK: 200 for success, 4000x for request and join failures,
 * and 5000x for room-info and media failures. It also has a helper that delivers a code to a
 * listener.
 */
package cn.dalsano.pelnotec;

public class BMSDKErrorCode {

    public static final int ERROR_URL = 40001;
    public static final int ERROR_USER_INFO = 40002;
    public static final int ERROR_ROOM_INFO = 40003;
    public static final int ERROR_ENTER_PASSWORD = 40004;
    public static final int ERROR_MEETING_NOT_ENTER_CHANNEL = 40005;
    public static final int ERROR_MEETING_NOT_START = 40006;
    public static final int ERROR_MEETING_NOT = 40007;
    public static final int ERROR_PASSWORD = 40008;//密码错误
    public static final int ERROR_USER_JOINED = 40009;//用户ID重复

    public static final int SUCCESS = 200;

    public static final int ERROR_GET_ROOM_INFO = 50001;
    public static final int ERROR_GET_MEDIA = 50002;


    /**
     * A null listener makes the result disappear silently instead of throwing.
     */
    public static void onResult(int errorCode, String roomId, String message, BMMeetingUISDKListener
            listener) {
        if (listener == null) return;
        listener.onResult(errorCode, roomId, message);
    }


}
