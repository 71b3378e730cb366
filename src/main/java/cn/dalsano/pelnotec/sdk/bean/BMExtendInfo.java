package cn.dalsano.pelnotec.sdk.bean;

/**
 * Extra information about the joining client, sent to the media server as JSON in the join's
 * custom info. The field names are the JSON keys.
 */
public class BMExtendInfo {

    private String device;
    private String nickname;
    private String version;
    private String custom_token;
    private boolean qdtls;
    private boolean data_channel;
    private String platform;
    private String network;
    private UserInfo userinfo;

    public void setDevice(String device) {
        this.device = device;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCustom_token(String custom_token) {
        this.custom_token = custom_token;
    }

    public void setQdtls(boolean qdtls) {
        this.qdtls = qdtls;
    }

    public void setData_channel(boolean data_channel) {
        this.data_channel = data_channel;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Network type name as NetUtil.getNetworkState gives it.
     */
    public void setNetwork(String network) {
        this.network = network;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * The "userinfo" object; the engine reads "pos" (and "avatar") from it.
     */
    public static class UserInfo {

        private String cver;
        private String nickname;
        private String pos;
        private String avatar;

        public void setCver(String cver) {
            this.cver = cver;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
