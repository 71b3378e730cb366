/*
 * Fifteen independent hide flags for parts of the meeting screen, all false by default, so a new
 * config hides nothing. Each setter only stores its flag and returns nothing, so values are set
 * one call at a time. The filled object is handed over as one unit through
 * RoomPreserver.setAppearanceConfig.
 */
package cn.dalsano.pelnotec.opensdk.room;

/**
 * Which parts of the meeting screen the host hides (OpenApi.setRoomAppearance); held in
 * RoomPreserver.
 */
public class BMRoomAppearanceConfig {

    /**
     * Each flag means "hide when true", and none of them depends on another, so any combination
     * may be set.
     */
    private boolean hideRoomNum;
    private boolean hideLockMeeting;
    private boolean hideVote;
    private boolean hideSignin;
    private boolean hideCloudRecord;
    private boolean hidePrivateChat;
    private boolean hideOnlyMainLayout;
    private boolean hideMoreFile;
    private boolean hideMoreLike;
    private boolean hideChatNotice;
    private boolean hideChatSetting;
    private boolean hideSkin;
    private boolean hideAIBackgroud;
    private boolean hideGroupChat;
    private boolean hideMoreNotice;

    public void setHideRoomNum(boolean hideRoomNum) {
        this.hideRoomNum = hideRoomNum;
    }

    public void setHideLockMeeting(boolean hideLockMeeting) {
        this.hideLockMeeting = hideLockMeeting;
    }

    public void setHideVote(boolean hideVote) {
        this.hideVote = hideVote;
    }

    public void setHideSignin(boolean hideSignin) {
        this.hideSignin = hideSignin;
    }

    public void setHideCloudRecord(boolean hideCloudRecord) {
        this.hideCloudRecord = hideCloudRecord;
    }

    public void setHidePrivateChat(boolean hidePrivateChat) {
        this.hidePrivateChat = hidePrivateChat;
    }

    public void setHideOnlyMainLayout(boolean hideOnlyMainLayout) {
        this.hideOnlyMainLayout = hideOnlyMainLayout;
    }

    public void setHideMoreFile(boolean hideMoreFile) {
        this.hideMoreFile = hideMoreFile;
    }

    public void setHideMoreLike(boolean hideMoreLike) {
        this.hideMoreLike = hideMoreLike;
    }

    public void setHideChatNotice(boolean hideChatNotice) {
        this.hideChatNotice = hideChatNotice;
    }

    public void setHideChatSetting(boolean hideChatSetting) {
        this.hideChatSetting = hideChatSetting;
    }

    public void setHideSkin(boolean hideSkin) {
        this.hideSkin = hideSkin;
    }

    public void setHideAIBackgroud(boolean hideAIBackgroud) {
        this.hideAIBackgroud = hideAIBackgroud;
    }

    public void setHideGroupChat(boolean hideGroupChat) {
        this.hideGroupChat = hideGroupChat;
    }

    public void setHideMoreNotice(boolean hideMoreNotice) {
        this.hideMoreNotice = hideMoreNotice;
    }
}
