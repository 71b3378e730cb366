/*
 * Settings that ARTC.publish and publishScreen take. The enable flags start false while both track
 * configs start with has true, so a default config declares audio and video but enables neither
 * until setAudioEnable or setVideoEnable is called.
 */
package cn.dalsano.boomcore.model.input;

/**
 * A publish: which tracks the stream has (audio/video configs) and whether each starts enabled.
 */
public class BCPublishConfig {

    private boolean audioEnable;
    private boolean videoEnable;
    private BCSendAudioConfig audio = new BCSendAudioConfig(true);
    private BCSendVideoConfig video = new BCSendVideoConfig(true);

    public BCPublishConfig() {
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

    public BCSendAudioConfig getAudio() {
        return audio;
    }

    public void setAudio(BCSendAudioConfig audio) {
        this.audio = audio;
    }

    public BCSendVideoConfig getVideo() {
        return video;
    }

    public void setVideo(BCSendVideoConfig video) {
        this.video = video;
    }
}
