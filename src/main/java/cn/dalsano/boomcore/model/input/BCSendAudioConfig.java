package cn.dalsano.boomcore.model.input;

/**
 * Audio part of a publish: has says whether the stream carries audio; OPUS at 32 kbps.
 */
public class BCSendAudioConfig {

    private boolean has;
    private int bandWidth = 32;
    private String codec = "OPUS";

    public BCSendAudioConfig(boolean has) {
        this.has = has;
    }

    public boolean isHas() {
        return has;
    }

    public int getBandWidth() {
        return bandWidth;
    }

    public String getCodec() {
        return codec;
    }
}
