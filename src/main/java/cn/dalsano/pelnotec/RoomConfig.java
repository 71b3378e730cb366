package cn.dalsano.pelnotec;

/**
 * What the host app passes to BMMeetingUISDK.joinRoom / createRoom.
 */
public class RoomConfig {

    /**
     * The participant's id in the room.
     */
    private String userId;

    /**
     * The name shown to the others.
     */
    private String nickName;

    /**
     * Meeting number; createRoom replaces it with the generated id when it is empty.
     */
    private String roomId;

    /**
     * Host of the meeting business server.
     */
    private String url;

    /**
     * The signed-in user's bearer token for the business server.
     */
    private String customToken;

    /**
     * Meeting password, may be empty.
     */
    private String password;

    /**
     * Avatar URL.
     */
    private String avatar;

    /**
     * Open the microphone on entering.
     */
    private boolean audioEnable;

    /**
     * Open the camera on entering.
     */
    private boolean videoEnable;

    /**
     * Audio redundancy on published streams.
     */
    private boolean audioPushRedundancyEnable;

    /**
     * Audio redundancy on subscribed streams.
     */
    private boolean audioPullRedundancyEnable;

    /**
     * The user has a paid plan (longer meetings).
     */
    private boolean vip;

    /**
     * Screen sharing is not allowed.
     */
    private boolean notShareScreen;

    /**
     * Text shown when screen sharing is not allowed.
     */
    private String notShareScreenReason;

    /**
     * Base of the invitation link.
     */
    private String shareUrl;

    /**
     * The invitation may go to WeChat.
     */
    private boolean wxShareEnable;

    /**
     * The invitation offers no address-book call inside the meeting.
     */
    private boolean hideMeetingCallInRoom;

    /**
     * Data collection address added to the proxies info.
     */
    private String collectionUrl;

    /**
     * A user id already in the room may join again.
     */
    private boolean joinedEnable;

    /**
     * Join as a screen projection device (ScreenActivity).
     */
    private boolean share;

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

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCustomToken() {
        return customToken;
    }

    public void setCustomToken(String customToken) {
        this.customToken = customToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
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

    public boolean isHideMeetingCallInRoom() {
        return hideMeetingCallInRoom;
    }

    public void setHideMeetingCallInRoom(boolean hideMeetingCallInRoom) {
        this.hideMeetingCallInRoom = hideMeetingCallInRoom;
    }

    public String getCollectionUrl() {
        return collectionUrl;
    }

    public void setCollectionUrl(String collectionUrl) {
        this.collectionUrl = collectionUrl;
    }

    public boolean isJoinedEnable() {
        return joinedEnable;
    }

    public void setJoinedEnable(boolean joinedEnable) {
        this.joinedEnable = joinedEnable;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

}
