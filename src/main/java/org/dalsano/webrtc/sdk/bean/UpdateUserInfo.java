/*
 * Carries the user fields that native code passes in one constructor call: nickname, permission,
 * info, extend info and the raise-hands flag. Native code reads them back through the annotated
 * getters.
 */
package org.dalsano.webrtc.sdk.bean;

import com.baijiayun.CalledByNative;

public class UpdateUserInfo {
    public String nickName;
    public String permission;
    public String info;
    public String extendInfo;
    public Boolean raiseHands;

    @CalledByNative
    public UpdateUserInfo(String nickName, String permission, String extInfo, String info, Boolean raiseHands) {
        this.nickName = nickName;
        this.permission = permission;
        this.extendInfo = extInfo;
        this.info = info;
        this.raiseHands = raiseHands;
    }

    /**
     * Fields are also public, so Java code can read or change them directly without these getters.
     */
    @CalledByNative
    public String getNickName() {
        return nickName;
    }

    @CalledByNative
    public String getPermission() {
        return permission;
    }

    @CalledByNative
    public String getExtendInfo() {
        return extendInfo;
    }

    @CalledByNative
    public String getInfo() {
        return info;
    }

    @CalledByNative
    public Boolean getRaiseHands() {
        return raiseHands;
    }
}
