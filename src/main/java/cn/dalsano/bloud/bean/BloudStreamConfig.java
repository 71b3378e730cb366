package cn.dalsano.bloud.bean;

/**
 * Stream settings of the cloud render engine; the host names only the degradation preference.
 */
public class BloudStreamConfig {

    /**
     * What the encoder gives up first when bandwidth drops.
     */
    public enum BloudDegradationPreference {
        MAINTAIN_RESOLUTION
    }
}
