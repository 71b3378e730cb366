package cn.dalsano.pelnotec.opensdk.bean;

/**
 * Result of creating a meeting: the meeting number the server gave it.
 */
public class CreateRoomInfo {

    private final String roomId;

    public CreateRoomInfo(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
