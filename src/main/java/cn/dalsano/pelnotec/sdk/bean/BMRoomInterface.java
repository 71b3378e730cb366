package cn.dalsano.pelnotec.sdk.bean;

import android.content.Intent;

import cn.dalsano.pelnotec.net.RequestParams;
import cn.dalsano.pelnotec.sdk.BMMeetingConfig;
import cn.dalsano.pelnotec.sdk.BMParticipantVM;
import cn.dalsano.pelnotec.sdk.BMRoomStateVM;
import cn.dalsano.pelnotec.sdk.BMStreamModelVM;

/**
 * What the meeting screens use of a room: its state, participants and video wall, and the local
 * user's actions.
 */
public interface BMRoomInterface {

    BMRoomStateVM getBMRoomStateVM();

    BMParticipantVM getBMParticipantVM();

    BMStreamModelVM getBMStreamModelVM();

    BMMeetingConfig getBMMeetingConfig();

    void sendChatMessage(String message);

    /**
     * Opens or closes the local microphone. fromMaster: asked for by the host; showTips: report
     * the change with a message. False when the room refuses (not joined, or everyone is muted and
     * may not unmute themselves).
     */
    boolean setAudioEnable(boolean open, boolean fromMaster, boolean showTips);

    void setVideoEnable(boolean open, boolean showTips);

    void switchCamera();

    /**
     * orientation is the screen's Configuration orientation when sharing starts.
     */
    void switchScreenShare(boolean enable, Intent data, int orientation);

    void setLockEnable(boolean lock);

    /**
     * true: loudspeaker, false: earpiece.
     */
    void setSpeakerEnable(boolean enable);

    /**
     * muteAll mutes everyone; selfOpenAudio lets them unmute themselves.
     */
    void setAudioOff(boolean muteAll, boolean selfOpenAudio);

    /**
     * Ends the meeting for everyone.
     */
    void callReleaseRoom();

    String getHostUrl();

    /**
     * Headers for the business server (the user's bearer token).
     */
    RequestParams getHeader();

    String getShareUrl();

    boolean isWxShareEnable();
}
