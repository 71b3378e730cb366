package cn.dalsano.pelnotec.net.bean;

/**
 * Answer of GET {api}/api/room/generateid. JSON: {"result":"success","id":"..."}
 */
public class BMRoomCreateResult {

    private String result;
    private String id;

    public String getResult() {
        return result;
    }

    public String getId() {
        return id;
    }
}
