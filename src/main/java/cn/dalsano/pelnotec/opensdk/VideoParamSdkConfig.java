/*
 * Holds audio and video parameters in one process-wide instance from
 * PelnoTec.getVideoParamSdkConfig. Every setter only stores its value. OpenApi reads the audio
 * push redundancy switch when it builds each join or create RoomConfig, so a change applies to the
 * next meeting and not to one in progress. The three layer descriptions are fixed objects,
 * configured in place through their getters.
 */
package cn.dalsano.pelnotec.opensdk;

import cn.dalsano.bloud.bean.BloudStreamConfig;

/**
 * Audio and video parameters (PelnoTec.getVideoParamSdkConfig); held for the process. The audio
 * push redundancy goes into each meeting's RoomConfig.
 */
public class VideoParamSdkConfig {

    /**
     * Null until set; the booleans start false and the numbers at zero.
     */
    private BloudStreamConfig.BloudDegradationPreference bloudDegradationPreference;
    private boolean videoSimulcast;
    private boolean videoTexture;
    private boolean hasSendVideo;
    private boolean hasReceiveVideo;
    private boolean hasSendAudio;
    private boolean hasReceiveAudio;
    private int fps;
    private boolean smallVideoInfoEnable;
    private boolean middleVideoInfoEnable;
    private String videoCode;
    private String audioCodec;
    /**
     * kbps.
     */
    private int audioBitratevalue;
    /**
     * Read through isAudioPushRedundancyEnable by OpenApi.withServer and copied into the
     * RoomConfig.
     */
    private boolean audioPushRedundancyEnable;
    /**
     * Final, so each getter returns the same VideoInfo every time. Callers set width, height,
     * bandwidth and frame rate on the returned object rather than replacing it.
     */
    private final VideoInfo bigVideoInfo = new VideoInfo();
    private final VideoInfo smallVideoInfo = new VideoInfo();
    private final VideoInfo middleVideoInfo = new VideoInfo();

    public void setBloudDegradationPreference(BloudStreamConfig.BloudDegradationPreference preference) {
        this.bloudDegradationPreference = preference;
    }

    public void setVideoSimulcast(boolean videoSimulcast) {
        this.videoSimulcast = videoSimulcast;
    }

    public void setVideoTexture(boolean videoTexture) {
        this.videoTexture = videoTexture;
    }

    public void setHasSendVideo(boolean hasSendVideo) {
        this.hasSendVideo = hasSendVideo;
    }

    public void setHasReceiveVideo(boolean hasReceiveVideo) {
        this.hasReceiveVideo = hasReceiveVideo;
    }

    public void setHasSendAudio(boolean hasSendAudio) {
        this.hasSendAudio = hasSendAudio;
    }

    public void setHasReceiveAudio(boolean hasReceiveAudio) {
        this.hasReceiveAudio = hasReceiveAudio;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    /**
     * These switches are separate from the small and middle VideoInfo objects, which exist and can
     * be configured whether or not the switches are on.
     */
    public void setSmallVideoInfoEnable(boolean smallVideoInfoEnable) {
        this.smallVideoInfoEnable = smallVideoInfoEnable;
    }

    public void setMiddleVideoInfoEnable(boolean middleVideoInfoEnable) {
        this.middleVideoInfoEnable = middleVideoInfoEnable;
    }

    public void setVideoCode(String videoCode) {
        this.videoCode = videoCode;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setAudioBitratevalue(int audioBitratevalue) {
        this.audioBitratevalue = audioBitratevalue;
    }

    public void setAudioPushRedundancyEnable(boolean audioPushRedundancyEnable) {
        this.audioPushRedundancyEnable = audioPushRedundancyEnable;
    }

    public boolean isAudioPushRedundancyEnable() {
        return audioPushRedundancyEnable;
    }

    public VideoInfo getBigVideoInfo() {
        return bigVideoInfo;
    }

    public VideoInfo getSmallVideoInfo() {
        return smallVideoInfo;
    }

    public VideoInfo getMiddleVideoInfo() {
        return middleVideoInfo;
    }

    /**
     * One simulcast layer: size in pixels, bandwidth in kbps, frame rate.
     */
    public static class VideoInfo {

        /**
         * All four start at zero until their setters are called.
         */
        private int width;
        private int height;
        private int bandWidth;
        private int fps;

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setBandWidth(int bandWidth) {
            this.bandWidth = bandWidth;
        }

        public void setFps(int fps) {
            this.fps = fps;
        }
    }
}
