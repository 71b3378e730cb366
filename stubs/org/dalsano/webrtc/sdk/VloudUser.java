// Stand-in for the Vloud client SDK's user handle (native core). The info is the room's record of the user; getStreams lists the user's streams published in the room now.
package org.dalsano.webrtc.sdk;

import java.util.LinkedHashSet;
import java.util.Set;

public class VloudUser {

    public static class UserInfo {
        public String nickName;
        /**
         * The customInfo given at join (the app sends JSON with a "userinfo" object).
         */
        public String info;
        public String extendInfo;
        public Permission permission;

        UserInfo(String nickName, String info, String extendInfo, Permission permission) {
            this.nickName = nickName;
            this.info = info;
            this.extendInfo = extendInfo;
            this.permission = permission;
        }
    }

    /**
     * A user's rights, written as a comma-separated list of names ("manage" for a manager).
     */
    public static class Permission {
        private static final String MANAGE = "manage";
        private final Set<String> rights = new LinkedHashSet<>();

        public Permission(String permissionStr) {
            if (permissionStr == null) {
                return;
            }
            for (String right : permissionStr.split(",")) {
                if (!right.trim().isEmpty()) {
                    rights.add(right.trim());
                }
            }
        }

        public boolean hasManage() {
            return rights.contains(MANAGE);
        }

        public void setManage(boolean manage) {
            if (manage) {
                rights.add(MANAGE);
            } else {
                rights.remove(MANAGE);
            }
        }

        public String getPermissionStr() {
            StringBuilder builder = new StringBuilder();
            for (String right : rights) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(right);
            }
            return builder.toString();
        }
    }

    private final VloudClientImp viewer;
    private final String userId;
    private final UserInfo info;

    /**
     * @param viewer the client this handle was given to; stream handles are that client's
     */
    VloudUser(VloudClientImp viewer, String userId, UserInfo info) {
        this.viewer = viewer;
        this.userId = userId;
        this.info = info;
    }

    public String getUserId() {
        return userId;
    }

    public UserInfo getInfo() {
        return info;
    }

    public VloudStream[] getStreams() {
        return viewer.streamsOf(userId);
    }
}
