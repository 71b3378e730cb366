/*
 * Holds the pre-meeting choices in one instance that PelnoTec keeps for the whole process, so
 * values set for one meeting carry over to the next until changed. Each accessor only reads or
 * stores its field, and nothing here applies a choice to a meeting.
 */
package cn.dalsano.pelnotec.opensdk.room;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings the user picks before entering a meeting; held for the whole process. configMap is
 * where the host copies them for JS.
 */
public class BMBeforeMeetingConfig {

    /**
     * Public, mutable and a plain HashMap: anyone holding the config can change it, and writes
     * from more than one thread need outside locking. The setters do not update it, so copy values
     * in after changing them.
     */
    public Map<String, Object> configMap = new HashMap<>();

    /**
     * Camera and microphone start off, as do the remaining switches apart from the notice and
     * mirror defaults.
     */
    private boolean openCamera;
    private boolean openMicrophone;
    /**
     * Join/leave notices and mirroring start on, as in the meeting SDK.
     */
    private boolean userStatsNotice = true;
    private boolean videoMirror = true;
    private boolean horizontalSubVideo;
    private boolean lockScreenUnExitRoom;
    private boolean chatMessageBubble;
    private boolean speakerDetector;
    /**
     * An int mode starting at 0; setGridMode checks no range.
     */
    private int gridMode;

    public boolean isOpenCamera() {
        return openCamera;
    }

    public void setOpenCamera(boolean openCamera) {
        this.openCamera = openCamera;
    }

    public boolean isOpenMicrophone() {
        return openMicrophone;
    }

    public void setOpenMicrophone(boolean openMicrophone) {
        this.openMicrophone = openMicrophone;
    }

    public boolean isUserStatsNotice() {
        return userStatsNotice;
    }

    public void setUserStatsNotice(boolean userStatsNotice) {
        this.userStatsNotice = userStatsNotice;
    }

    public boolean isVideoMirror() {
        return videoMirror;
    }

    public void setVideoMirror(boolean videoMirror) {
        this.videoMirror = videoMirror;
    }

    public boolean isHorizontalSubVideo() {
        return horizontalSubVideo;
    }

    public void setHorizontalSubVideo(boolean horizontalSubVideo) {
        this.horizontalSubVideo = horizontalSubVideo;
    }

    public boolean isLockScreenUnExitRoom() {
        return lockScreenUnExitRoom;
    }

    public void setLockScreenUnExitRoom(boolean lockScreenUnExitRoom) {
        this.lockScreenUnExitRoom = lockScreenUnExitRoom;
    }

    public boolean isChatMessageBubble() {
        return chatMessageBubble;
    }

    public void setChatMessageBubble(boolean chatMessageBubble) {
        this.chatMessageBubble = chatMessageBubble;
    }

    public boolean isSpeakerDetector() {
        return speakerDetector;
    }

    public void setSpeakerDetector(boolean speakerDetector) {
        this.speakerDetector = speakerDetector;
    }

    public int getGridMode() {
        return gridMode;
    }

    public void setGridMode(int gridMode) {
        this.gridMode = gridMode;
    }
}
