package cn.dalsano.boomcore.model.input;

/**
 * Video part of a subscribe: has says whether the video track is received.
 */
public class BCRecvVideoConfig {

    private boolean has;

    public BCRecvVideoConfig(boolean has) {
        this.has = has;
    }

    public boolean isHas() {
        return has;
    }
}
