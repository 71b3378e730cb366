package cn.dalsano.boomcore.model.input;

/**
 * Audio part of a subscribe: has says whether the audio track is received.
 */
public class BCRecvAudioConfig {

    private boolean has;

    public BCRecvAudioConfig(boolean has) {
        this.has = has;
    }

    public boolean isHas() {
        return has;
    }
}
