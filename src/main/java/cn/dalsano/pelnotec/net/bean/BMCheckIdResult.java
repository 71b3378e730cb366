package cn.dalsano.pelnotec.net.bean;

/**
 * Answer of GET {api}/api/room/checkid. JSON: {"result":"success","joined":false,"binded":"room"}
 * where binded is "channel", "room" or "none".
 */
public class BMCheckIdResult {

    private String result;
    /**
     * The user id is already in the room.
     */
    private boolean joined;
    private String binded;

    public String getResult() {
        return result;
    }

    public boolean isJoined() {
        return joined;
    }

    public String getBinded() {
        return binded;
    }
}
