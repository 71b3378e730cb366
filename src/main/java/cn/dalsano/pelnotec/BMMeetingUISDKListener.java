package cn.dalsano.pelnotec;

/**
 * Result of BMMeetingUISDK.joinRoom / createRoom: a BMSDKErrorCode code (200 on success), the room
 * id and a message.
 */
public interface BMMeetingUISDKListener {

    void onResult(int code, String roomId, String message);
}
