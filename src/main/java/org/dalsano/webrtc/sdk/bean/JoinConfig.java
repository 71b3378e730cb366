/*
 * Holds the settings for joining a room: identity, password, create flag, loss and downgrade
 * levels, frame rate, report intervals, retry policy and proxy info. Instances come only from the
 * nested `Builder`, because the constructor is private. `Builder.create` copies the builder's
 * current values into a new object. Native code reads the values through the `@CalledByNative`
 * getters, and no setters exist on the built object.
 */
package org.dalsano.webrtc.sdk.bean;

import com.baijiayun.CalledByNative;

public class JoinConfig {
    private String roomId;
    private String userId;
    private String platform;
    private String roomPassword;
    private String nickName;
    private String version;
    private String device;
    private String customToken;
    private String customInfo;
    private String extendInfo;
    /**
     * Boxed so it can stay `null` when the builder's `setCreate` is never called, which
     * distinguishes "unset" from `false`.
     */
    private Boolean create;

    private int videoLoss;
    private int audioLoss;
    private int downVideoLoss;
    private int downAudioLoss;
    private int videoFrameRate;
    private int videoInterval;
    private int audioInterval;
    private int retryTimes;
    private int retryInterval;
    /**
     * Free-form string passed through to native code as given.
     */
    private String proxiesInfo;

    /**
     *  roomId 课堂Id
     *  userId 用户Id
     *  nickName 昵称
     *  customToken 自定义token
     *  customInfo 自定义信息
     *  videoLoss 视频抗丢包等级
     *  audioLoss 音频抗丢包等级
     *  downVideoLoss 视频降级等级
     *  downAudioLoss 音频降级等级
     *  videoFrameRate 视频帧率
     *  videoInterval 上报视频状态时间间隔
     *  audioInterval 上报音频状态时间间隔
     *  retryTimes 重试次数
     *  retryInterval 重试间隔
     */
    private JoinConfig(String roomId, String userId, String platform, String roomPassword, Boolean create, String nickName, String device, String version, String customToken, String customInfo, String extendInfo,int videoLoss, int audioLoss,
                       int downVideoLoss, int downAudioLoss, int videoFrameRate, int videoInterval,
                       int audioInterval, int retryInterval, int retryTimes, String proxiesInfo) {
        // Parameter order matters: `videoInterval` comes before `audioInterval`, and
        // `retryInterval` before `retryTimes`. `Builder.create` passes them in that same order, so
        // any reordering must change both places.
        this.roomId = roomId;
        this.userId = userId;
        this.platform = platform;
        this.roomPassword = roomPassword;
        this.create = create;
        this.nickName = nickName;
        this.device = device;
        this.version = version;
        this.customToken = customToken;
        this.customInfo = customInfo;
        this.extendInfo = extendInfo;
        this.videoLoss = videoLoss;
        this.audioLoss = audioLoss;
        this.downVideoLoss = downVideoLoss;
        this.downAudioLoss = downAudioLoss;
        this.videoFrameRate = videoFrameRate;
        this.audioInterval = audioInterval;
        this.videoInterval = videoInterval;
        this.retryInterval = retryInterval;
        this.retryTimes = retryTimes;
        this.proxiesInfo = proxiesInfo;
    }

    /**
     * The room id, user id and room password getters are package-private, so Java code outside
     * this package cannot read them; native code reaches them through JNI regardless of access.
     */
    @CalledByNative
    String getRoomId() {
        return roomId;
    }

    @CalledByNative
    String getUserId() {
        return userId;
    }

    @CalledByNative
    public String getPlatform() { return platform; }

    @CalledByNative
    String getRoomPassword() {
        return roomPassword;
    }

    @CalledByNative
    public String getVersion() { return version; }

    @CalledByNative
    public String getDevice() { return device; }

    @CalledByNative
    public String getNickName() {
        return nickName;
    }

    @CalledByNative
    public String getCustomToken() {
        return customToken;
    }

    @CalledByNative
    public String getCustomInfo() {
        return customInfo;
    }

    /**
     * Returns `null`, not `false`, when the builder never set the flag, so native callers must
     * handle an absent value.
     */
    @CalledByNative
    public Boolean isCreate() {
        return create;
    }

    @CalledByNative
    public String getExtendInfo() { return extendInfo; }

    @CalledByNative
    public int getVideoLoss() {
        return videoLoss;
    }
    @CalledByNative
    public int getAudioLoss() {
        return audioLoss;
    }
    @CalledByNative
    public int getDownVideoLoss() {
        return downVideoLoss;
    }
    @CalledByNative
    public int getDownAudioLoss() {
        return downAudioLoss;
    }
    @CalledByNative
    public int getVideoFrameRate() {
        return videoFrameRate;
    }
    @CalledByNative
    public int getVideoInterval() {
        return videoInterval;
    }

    @CalledByNative
    public int getAudioInterval() {
        return audioInterval;
    }

    @CalledByNative
    public int getRetryInterval() {
        return retryInterval;
    }

    @CalledByNative
    public int getRetryTimes() {
        return retryTimes;
    }

    @CalledByNative
    public String getProxiesInfo() { return proxiesInfo; }

    /**
     * Defaults: room id, user id, platform and password start as empty strings, and the other
     * strings start as `null`. All numeric settings start at `0`, and the create flag starts as
     * `null`.
     */
    public static class Builder {
        private String roomId = "";
        private String userId = "";
        private String platform = "";
        private String roomPassword = "";
        private Boolean create = null;
        private String nickName = null;
        private String device = null;
        private String version = null;

        private String customToken = null;

        private int videoLoss = 0;
        private int audioLoss = 0;
        private int downVideoLoss = 0;
        private int downAudioLoss = 0;
        private int videoFrameRate = 0;
        private int videoInterval = 0;
        private int audioInterval = 0;
        private int retryTimes = 0;
        private int retryInterval = 0;
        private String proxiesInfo = null;
        private String customInfo = null;
        private String extendInfo = null;

        public Builder() {

        }

        public Builder setRoomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder setRoomPassword(String roomPassword) {
            this.roomPassword = roomPassword;
            return this;
        }

        public Builder setNickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        /**
         * Takes a primitive that is autoboxed into the `Boolean` field, so after any call the flag
         * is never `null`.
         */
        public Builder setCreate(boolean create) {
            this.create = create;
            return this;
        }

        public Builder setCustomToken(String customToken) {
            this.customToken = customToken;
            return this;
        }
        public Builder setDevice(String device) {
            this.device = device;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }
        public Builder setCustomInfo(String customInfo) {
            this.customInfo = customInfo;
            return this;
        }
        public Builder setVideoLoss(int videoLoss) {
            this.videoLoss= videoLoss;
            return this;
        }
        public Builder setAudioLoss(int audioLoss) {
            this.audioLoss= audioLoss;
            return this;
        }
        public Builder setDownVideoLoss(int downVideoLoss) {
            this.downVideoLoss = downVideoLoss;
            return this;
        }
        public Builder setDownAudioLoss(int downAudioLoss) {
            this.downAudioLoss = downAudioLoss;
            return this;
        }
        public Builder setVideoFrameRate(int videoFrameRate) {
            this.videoFrameRate = videoFrameRate;
            return this;
        }
        public Builder setAudioInterval(int audioInterval) {
            this.audioInterval = audioInterval;
            return this;
        }
        public Builder setVideoInterval(int videoInterval) {
            this.videoInterval = videoInterval;
            return this;
        }
        public Builder setRetryInterval(int retryInterval) {
            this.retryInterval = retryInterval;
            return this;
        }
        public Builder setRetryTimes(int retryTimes) {
            this.retryTimes = retryTimes;
            return this;
        }
        public Builder setProxiesInfo(String proxiesInfo) {
            this.proxiesInfo = proxiesInfo;
            return this;
        }
        public Builder setExtendInfo(String extendInfo) {
            this.extendInfo = extendInfo;
            return this;
        }

        /**
         * Each call returns a new snapshot. Fields are strings and ints, so later setter calls on
         * the builder do not change configs already created, and one builder can produce several
         * configs.
         */
        public JoinConfig create() {

            return new JoinConfig(roomId, userId, platform, roomPassword, create, nickName, device, version, customToken, customInfo,
                    extendInfo, videoLoss, audioLoss, downVideoLoss, downAudioLoss, videoFrameRate, videoInterval, audioInterval, retryInterval, retryTimes, proxiesInfo);
        }

    }


}
