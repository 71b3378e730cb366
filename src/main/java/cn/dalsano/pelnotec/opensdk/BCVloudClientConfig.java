package cn.dalsano.pelnotec.opensdk;

/**
 * Settings of the Vloud media client (PelnoTec.getBCVloudClientConfig); held for the process.
 */
public class BCVloudClientConfig {

    private boolean trustAllSSL;
    private boolean vloudSDkLogEnable;
    /**
     * 0 = no limit on hardware decoders.
     */
    private int h264LimitDecoderLimitCount;
    private int h265LimitDecoderLimitCount;
    private boolean simulcastFrameRateControlEnable;
    /**
     * Target frame rate of the small and middle streams, as a part of the big stream's.
     */
    private double smallFrameRatePercentage;
    private double middleFrameRatePercentage;

    public void setTrustAllSSL(boolean trustAllSSL) {
        this.trustAllSSL = trustAllSSL;
    }

    public void setVloudSDkLogEnable(boolean vloudSDkLogEnable) {
        this.vloudSDkLogEnable = vloudSDkLogEnable;
    }

    public void setH264LimitDecoderLimitCount(int h264LimitDecoderLimitCount) {
        this.h264LimitDecoderLimitCount = h264LimitDecoderLimitCount;
    }

    public void setH265LimitDecoderLimitCount(int h265LimitDecoderLimitCount) {
        this.h265LimitDecoderLimitCount = h265LimitDecoderLimitCount;
    }

    public void setSimulcastFrameRateControlEnable(boolean simulcastFrameRateControlEnable) {
        this.simulcastFrameRateControlEnable = simulcastFrameRateControlEnable;
    }

    public void setSmallFrameRatePercentage(double smallFrameRatePercentage) {
        this.smallFrameRatePercentage = smallFrameRatePercentage;
    }

    public void setMiddleFrameRatePercentage(double middleFrameRatePercentage) {
        this.middleFrameRatePercentage = middleFrameRatePercentage;
    }
}
