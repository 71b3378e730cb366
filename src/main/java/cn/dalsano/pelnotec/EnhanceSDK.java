package cn.dalsano.pelnotec;

/**
 * State of the enhanced (encrypted) call mode. Its engine is started outside this SDK; this build
 * has no call that starts it, so isInitEnhance stays false. The state goes to the media server with
 * each join (extend info "qdtls").
 */
public class EnhanceSDK {

    private static volatile EnhanceSDK sInstance;

    private volatile boolean mInitEnhance = false;

    private EnhanceSDK() {
    }

    public static EnhanceSDK getInstance() {
        if (sInstance == null) {
            synchronized (EnhanceSDK.class) {
                if (sInstance == null) {
                    sInstance = new EnhanceSDK();
                }
            }
        }
        return sInstance;
    }

    public boolean isInitEnhance() {
        return mInitEnhance;
    }

    /**
     * Called before each meeting starts. Pending mode switches live in the enhanced engine, which
     * this build does not have, so there is nothing to clear here.
     */
    public void clearEnhanceSubjectState() {
    }

    public void unInitEnhance() {
        mInitEnhance = false;
    }
}
