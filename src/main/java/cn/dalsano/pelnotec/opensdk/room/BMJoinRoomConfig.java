/*
 * Chainable settings for entering an existing meeting, layered on the shared fields of
 * BMRoomConfig. toRoomConfig takes the base conversion and adds the avatar, the joined flag, the
 * share flag and the hide-call-in flag. The notice, mirror, landscape small window and volume type
 * values stay here and are read back through the getters. Gateway, speaker detector and user type
 * are only held.
 */
package cn.dalsano.pelnotec.opensdk.room;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.pelnotec.RoomConfig;

/**
 * Entering an existing meeting (OpenApi.join). The meeting settings given here (notices, mirror,
 * small window, volume type) become the meeting SDK's settings before it enters; their defaults
 * are the meeting SDK's own.
 */
public class BMJoinRoomConfig extends BMRoomConfig<BMJoinRoomConfig> {

    private boolean joinedEnable;
    private int gateway;
    /**
     * Join and leave notices are on unless turned off; the other boolean settings start false.
     */
    private boolean showInOutMeetingNotice = true;
    private boolean share;
    private boolean hideMeetingCallInRoom;
    private boolean horizontalSubVideo;
    private String avater;
    private boolean speakerDetectorEnable;
    private int userType;
    /**
     * The volume type starts as VOIP, the same type BMRoom picks when the audio output switch is
     * true.
     */
    private BCConstant.BRTCSystemVolumeType volumeType = BCConstant.BRTCSystemVolumeType.BRTC_SYSTEM_VOLUME_TYPE_VOIP;

    public BMJoinRoomConfig setJoinedEnable(boolean joinedEnable) {
        this.joinedEnable = joinedEnable;
        return this;
    }

    public BMJoinRoomConfig setGateway(int gateway) {
        this.gateway = gateway;
        return this;
    }

    public BMJoinRoomConfig setShowInOutMeetingNotice(boolean showInOutMeetingNotice) {
        this.showInOutMeetingNotice = showInOutMeetingNotice;
        return this;
    }

    public BMJoinRoomConfig setShare(boolean share) {
        this.share = share;
        return this;
    }

    public BMJoinRoomConfig setHideMeetingCallInRoom(boolean hideMeetingCallInRoom) {
        this.hideMeetingCallInRoom = hideMeetingCallInRoom;
        return this;
    }

    public BMJoinRoomConfig setHorizontalSubVideo(boolean horizontalSubVideo) {
        this.horizontalSubVideo = horizontalSubVideo;
        return this;
    }

    public BMJoinRoomConfig setAvater(String avater) {
        this.avater = avater;
        return this;
    }

    public BMJoinRoomConfig setSpeakerDetectorEnable(boolean speakerDetectorEnable) {
        this.speakerDetectorEnable = speakerDetectorEnable;
        return this;
    }

    public BMJoinRoomConfig setUserType(int userType) {
        this.userType = userType;
        return this;
    }

    /**
     * Unlike the other setters this one returns nothing, so it must be called on its own rather
     * than inside a chain.
     */
    public void setVolumeType(BCConstant.BRTCSystemVolumeType volumeType) {
        this.volumeType = volumeType;
    }

    public boolean isShowInOutMeetingNotice() {
        return showInOutMeetingNotice;
    }

    public boolean isHorizontalSubVideo() {
        return horizontalSubVideo;
    }

    public BCConstant.BRTCSystemVolumeType getVolumeType() {
        return volumeType;
    }

    @Override
    public RoomConfig toRoomConfig() {
        // The base fields are filled first; the lines below only add the join-only values to the
        // same object.
        RoomConfig roomConfig = super.toRoomConfig();
        // The field spelled avater goes into RoomConfig's avatar.
        roomConfig.setAvatar(avater);
        roomConfig.setJoinedEnable(joinedEnable);
        roomConfig.setShare(share);
        roomConfig.setHideMeetingCallInRoom(hideMeetingCallInRoom);
        return roomConfig;
    }
}
