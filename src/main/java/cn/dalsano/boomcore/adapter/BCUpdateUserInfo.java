package cn.dalsano.boomcore.adapter;

import cn.dalsano.boomcore.BCConstant;

/**
 * A change asked for one participant: either a new permission or a new nickname. A set permission
 * wins over the nickname.
 */
public class BCUpdateUserInfo {

    private String userId;
    private BCConstant.BCUserPermission permission;
    private String nickName;

    public BCUpdateUserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public BCConstant.BCUserPermission getPermission() {
        return permission;
    }

    public void setPermission(BCConstant.BCUserPermission permission) {
        this.permission = permission;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
