/*
 * Snapshot of a joined room, built in one constructor call that takes all eleven values. Room id,
 * local user id and the three time figures have no setters and stay as built; creator, master and
 * the four flags can be changed afterwards. No value is checked, so nulls and any long values are
 * kept as given.
 */
package cn.dalsano.boomcore.model.output;

/**
 * State of the joined room. audioOff: everyone muted; selfOpenAudio: muted users may unmute
 * themselves; doorOpen/lock: whether new users may enter. duration, lastTime and startup are the
 * room's time figures in seconds as the server reports them.
 */
public class BCRoomInfo {

    private String roomId;
    private String localUserId;
    private String creatorId;
    private String masterId;
    private boolean audioOff;
    private boolean doorOpen;
    private boolean selfOpenAudio;
    private boolean lock;
    /**
     * Held as long, so second counts beyond the int range are kept whole.
     */
    private long duration;
    private long lastTime;
    private long startup;

    /**
     * The four booleans come in the order audioOff, doorOpen, selfOpenAudio, lock, and the three
     * longs in the order duration, lastTime, startup. Swapping two arguments of the same type
     * still compiles, so callers must match this order exactly.
     */
    public BCRoomInfo(String roomId, String localUserId, String creatorId, String masterId, boolean audioOff, boolean doorOpen,
                      boolean selfOpenAudio, boolean lock, long duration, long lastTime, long startup) {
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

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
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

    public void setAudioOff(boolean audioOff) {
        this.audioOff = audioOff;
    }

    public boolean isDoorOpen() {
        return doorOpen;
    }

    public void setDoorOpen(boolean doorOpen) {
        this.doorOpen = doorOpen;
    }

    public boolean isSelfOpenAudio() {
        return selfOpenAudio;
    }

    public void setSelfOpenAudio(boolean selfOpenAudio) {
        this.selfOpenAudio = selfOpenAudio;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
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
}
