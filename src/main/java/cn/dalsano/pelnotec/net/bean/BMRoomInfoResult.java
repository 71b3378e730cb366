package cn.dalsano.pelnotec.net.bean;

/**
 * Answer of GET {api}/api/room/info. JSON: {"result":"success","secret":true}; result is
 * "success" while the room is live, secret says it has a password.
 */
public class BMRoomInfoResult {

    private String result;
    private boolean secret;

    public String getResult() {
        return result;
    }

    public boolean isSecret() {
        return secret;
    }
}
