package cn.dalsano.boomcore.model.input;

/**
 * A subscribe: which tracks of the remote stream are received. Both are received unless set
 * otherwise.
 */
public class BCSubscribeConfig {

    private BCRecvAudioConfig audio = new BCRecvAudioConfig(true);
    private BCRecvVideoConfig video = new BCRecvVideoConfig(true);

    public BCSubscribeConfig() {
    }

    public BCRecvAudioConfig getAudio() {
        return audio;
    }

    public void setAudio(BCRecvAudioConfig audio) {
        this.audio = audio;
    }

    public BCRecvVideoConfig getVideo() {
        return video;
    }

    public void setVideo(BCRecvVideoConfig video) {
        this.video = video;
    }
}
