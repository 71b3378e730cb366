package cn.dalsano.boomcore.model.input;

import cn.dalsano.boomcore.model.BCUser;

/**
 * What joinRoom sends: the media token, room, password, the local user, customInfo (the extend
 * info JSON), customToken and proxiesInfo (the proxies JSON). create marks the join of the user
 * who creates the room.
 */
public class BCJoinConfig {

    private String token;
    private String roomId;
    private String password;
    private BCUser user;
    private String customInfo;
    private String customToken;
    private String proxiesInfo;
    private boolean create;

    public BCJoinConfig(String token, String roomId, String password, BCUser user, String customInfo, String customToken, String proxiesInfo) {
        this.token = token;
        this.roomId = roomId;
        this.password = password;
        this.user = user;
        this.customInfo = customInfo;
        this.customToken = customToken;
        this.proxiesInfo = proxiesInfo;
    }

    public String getToken() {
        return token;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getPassword() {
        return password;
    }

    public BCUser getUser() {
        return user;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public String getCustomToken() {
        return customToken;
    }

    public String getProxiesInfo() {
        return proxiesInfo;
    }

    public boolean isCreate() {
        return create;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }
}
