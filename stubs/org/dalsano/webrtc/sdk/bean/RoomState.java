// Stand-in for the Vloud client SDK's room state bean (native core). Callers fill the boxed fields they want changed and leave the rest null; the state the room reports back has every field set.
package org.dalsano.webrtc.sdk.bean;

public class RoomState {
    public Boolean audioOff;
    public Boolean selfOpenAudio;
    public Boolean lock;
    public Boolean doorOpen;
    public String creatorId;
    public String masterId;

    public RoomState() {
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getMasterId() {
        return masterId;
    }

    public boolean getAudioOff() {
        return Boolean.TRUE.equals(audioOff);
    }

    public boolean getSelfOpenAudio() {
        return Boolean.TRUE.equals(selfOpenAudio);
    }

    public boolean getLock() {
        return Boolean.TRUE.equals(lock);
    }

    public boolean getDoorOpen() {
        return Boolean.TRUE.equals(doorOpen);
    }

    @Override
    public String toString() {
        return "RoomState{audioOff=" + audioOff + ", selfOpenAudio=" + selfOpenAudio + ", lock=" + lock
                + ", doorOpen=" + doorOpen + ", creatorId=" + creatorId + ", masterId=" + masterId + "}";
    }
}
