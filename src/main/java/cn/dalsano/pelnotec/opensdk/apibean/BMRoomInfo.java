package cn.dalsano.pelnotec.opensdk.apibean;

/**
 * The meeting in progress, as the facade reports it.
 */
public class BMRoomInfo {

    private final String roomId;

    public BMRoomInfo(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Null when no meeting is in progress.
     */
    public String getRoomId() {
        return roomId;
    }
}
