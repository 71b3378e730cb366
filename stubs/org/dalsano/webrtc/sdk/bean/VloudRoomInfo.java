// Stand-in for the Vloud client SDK's room info bean (native core): a snapshot of the room taken when the client joins.
package org.dalsano.webrtc.sdk.bean;

public class VloudRoomInfo {
    private final String roomId;
    private final String localUserId;
    private final String creatorId;
    private String masterId;
    private final boolean audioOff;
    private final boolean doorOpen;
    private final boolean selfOpenAudio;
    private final boolean lock;
    private final long duration;
    private final long lastTime;
    private final long startup;
    private final int msgSeq;

    /**
     * @param duration seconds since the room started
     * @param lastTime seconds left, -1 when the room has no time limit
     * @param startup  start of the room, seconds since the epoch
     * @param msgSeq   sequence number of the last chat message, 0 when there is none
     */
    public VloudRoomInfo(String roomId, String localUserId, String creatorId, String masterId, boolean audioOff,
                         boolean doorOpen, boolean selfOpenAudio, boolean lock, long duration, long lastTime,
                         long startup, int msgSeq) {
        this.roomId = roomId;
        this.localUserId = localUserId;
        this.creatorId = creatorId;
        this.masterId = masterId;
        this.audioOff = audioOff;
        this.doorOpen = doorOpen;
        this.selfOpenAudio = selfOpenAudio;
        this.lock = lock;
        this.duration = duration;
        this.lastTime = lastTime;
        this.startup = startup;
        this.msgSeq = msgSeq;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getLocalUserId() {
        return localUserId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public boolean isAudioOff() {
        return audioOff;
    }

    public boolean isDoorOpen() {
        return doorOpen;
    }

    public boolean isSelfOpenAudio() {
        return selfOpenAudio;
    }

    public boolean isLock() {
        return lock;
    }

    public long getDuration() {
        return duration;
    }

    public long getLastTime() {
        return lastTime;
    }

    public long getStartup() {
        return startup;
    }

    public int getMsgSeq() {
        return msgSeq;
    }
}
