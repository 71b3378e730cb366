package cn.dalsano.pelnotec.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything a meeting screen needs to enter a room. Built by BMJoinMeeting / BMCreateMeeting and
 * passed to the screen as the Intent extra "meetingConfig".
 */
public class BMMeetingConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Business server (meeting info, prompt, share).
     */
    private String hostUrl;
    /**
     * Media server; the engine connects to it with "/proxies" appended.
     */
    private String mediaUrl;
    private String mediaToken;
    private String customToken;
    private String avatar;
    private boolean audioEnable;
    private boolean videoEnable;
    private String roomId;
    private String password;
    private String userId;
    private String nickName;
    private int fps;
    /**
     * One entry per simulcast layer of the camera (or screen) stream, largest first.
     */
    private ArrayList<VideoInfo> videoInfos = new ArrayList<>();
    private boolean audioPushRedundancyEnable;
    private boolean audioPullRedundancyEnable;
    /**
     * Read directly by the control bar for the meeting time limit notice.
     */
    public boolean isVip;
    private boolean notShareScreen;
    private String notShareScreenReason;
    private String shareUrl;
    private boolean wxShareEnable;
    /**
     * The proxies JSON of the media server, with the "collection" address added.
     */
    private String proxiesInfo;
    /**
     * Entered as a screen projection device.
     */
    private boolean share;
    /**
     * What the meeting number is bound to: "channel", "room" or "none".
     */
    private String binded;
    /**
     * Kind of terminal in the meeting: "android", or "device" for room hardware, which has no
     * roster of users not yet entered.
     */
    private String terminalType = "android";
    private boolean hideMeetingCallInRoom;

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaToken() {
        return mediaToken;
    }

    public void setMediaToken(String mediaToken) {
        this.mediaToken = mediaToken;
    }

    public String getCustomToken() {
        return customToken;
    }

    public void setCustomToken(String customToken) {
        this.customToken = customToken;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isAudioEnable() {
        return audioEnable;
    }

    public void setAudioEnable(boolean audioEnable) {
        this.audioEnable = audioEnable;
    }

    public boolean isVideoEnable() {
        return videoEnable;
    }

    public void setVideoEnable(boolean videoEnable) {
        this.videoEnable = videoEnable;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public List<VideoInfo> getVideoInfos() {
        return videoInfos;
    }

    public void addVideoInfo(VideoInfo videoInfo) {
        videoInfos.add(videoInfo);
    }

    public boolean isAudioPushRedundancyEnable() {
        return audioPushRedundancyEnable;
    }

    public void setAudioPushRedundancyEnable(boolean audioPushRedundancyEnable) {
        this.audioPushRedundancyEnable = audioPushRedundancyEnable;
    }

    public boolean isAudioPullRedundancyEnable() {
        return audioPullRedundancyEnable;
    }

    public void setAudioPullRedundancyEnable(boolean audioPullRedundancyEnable) {
        this.audioPullRedundancyEnable = audioPullRedundancyEnable;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public boolean isNotShareScreen() {
        return notShareScreen;
    }

    public void setNotShareScreen(boolean notShareScreen) {
        this.notShareScreen = notShareScreen;
    }

    public String getNotShareScreenReason() {
        return notShareScreenReason;
    }

    public void setNotShareScreenReason(String notShareScreenReason) {
        this.notShareScreenReason = notShareScreenReason;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isWxShareEnable() {
        return wxShareEnable;
    }

    public void setWxShareEnable(boolean wxShareEnable) {
        this.wxShareEnable = wxShareEnable;
    }

    public String getProxiesInfo() {
        return proxiesInfo;
    }

    public void setProxiesInfo(String proxiesInfo) {
        this.proxiesInfo = proxiesInfo;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public String getBinded() {
        return binded;
    }

    public void setBinded(String binded) {
        this.binded = binded;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public boolean isHideMeetingCallInRoom() {
        return hideMeetingCallInRoom;
    }

    public void setHideMeetingCallInRoom(boolean hideMeetingCallInRoom) {
        this.hideMeetingCallInRoom = hideMeetingCallInRoom;
    }

    /**
     * One simulcast layer: size in pixels and bandwidth in kbps.
     */
    public static class VideoInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private int width;
        private int height;
        private int bandWidth;

        public VideoInfo(int width, int height, int bandWidth) {
            this.width = width;
            this.height = height;
            this.bandWidth = bandWidth;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getBandWidth() {
            return bandWidth;
        }
    }
}
