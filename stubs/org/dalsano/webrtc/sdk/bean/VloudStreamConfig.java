// Stand-in for the Vloud client SDK's stream config bean and its Builder (native core reads it); the members callers use, plus the getters the in-memory stream needs.
package org.dalsano.webrtc.sdk.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VloudStreamConfig {

    public enum VloudDegradationPreference {
        MAINTAIN_FRAMERATE,
    }

    /**
     * One simulcast layer.
     */
    public static class VideoInfo {
        private final int width;
        private final int height;
        private final int bandWidth;

        VideoInfo(int width, int height, int bandWidth) {
            this.width = width;
            this.height = height;
            this.bandWidth = bandWidth;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private String streamId;
    private boolean hasAudio;
    private boolean hasVideo;
    private boolean audioEnable;
    private boolean videoEnable;
    private int fps;
    private int audioBandWidth;
    private String audioCodec;
    private String videoCodec;
    private boolean audioNack;
    private boolean audioRedundancy;
    private Map<String, Boolean> audioProcessConfig = new HashMap<>();
    private VloudDegradationPreference degradationPreference;
    private ArrayList<VideoInfo> videoInfos = new ArrayList<>();

    private VloudStreamConfig() {
    }

    /**
     * Copy, so that each receiver of a stream holds its own config.
     */
    public VloudStreamConfig(VloudStreamConfig other) {
        streamId = other.streamId;
        hasAudio = other.hasAudio;
        hasVideo = other.hasVideo;
        audioEnable = other.audioEnable;
        videoEnable = other.videoEnable;
        fps = other.fps;
        audioBandWidth = other.audioBandWidth;
        audioCodec = other.audioCodec;
        videoCodec = other.videoCodec;
        audioNack = other.audioNack;
        audioRedundancy = other.audioRedundancy;
        audioProcessConfig = new HashMap<>(other.audioProcessConfig);
        degradationPreference = other.degradationPreference;
        videoInfos = new ArrayList<>(other.videoInfos);
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public boolean getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public boolean getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean getAudioEnable() {
        return audioEnable;
    }

    public void setAudioEnable(boolean audioEnable) {
        this.audioEnable = audioEnable;
    }

    public boolean getVideoEnable() {
        return videoEnable;
    }

    public void setVideoEnable(boolean videoEnable) {
        this.videoEnable = videoEnable;
    }

    public void setAudioRedundancy(boolean audioRedundancy) {
        this.audioRedundancy = audioRedundancy;
    }

    public ArrayList<VideoInfo> getVideoInfos() {
        return videoInfos;
    }

    public int getVideoStreamCount() {
        return videoInfos.size();
    }

    public static class Builder {
        private final VloudStreamConfig config = new VloudStreamConfig();

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        public Builder setStreamId(String streamId) {
            config.streamId = streamId;
            return this;
        }

        public Builder setHasAudio(boolean hasAudio) {
            config.hasAudio = hasAudio;
            return this;
        }

        public Builder setHasVideo(boolean hasVideo) {
            config.hasVideo = hasVideo;
            return this;
        }

        public Builder setAudioEnable(boolean audioEnable) {
            config.audioEnable = audioEnable;
            return this;
        }

        public Builder setVideoEnable(boolean videoEnable) {
            config.videoEnable = videoEnable;
            return this;
        }

        public Builder setFps(int fps) {
            config.fps = fps;
            return this;
        }

        public Builder setAudioBandWidth(int audioBandWidth) {
            config.audioBandWidth = audioBandWidth;
            return this;
        }

        public Builder setAudioCodec(String audioCodec) {
            config.audioCodec = audioCodec;
            return this;
        }

        public Builder setVideoCodec(String videoCodec) {
            config.videoCodec = videoCodec;
            return this;
        }

        public Builder setAudioNack(boolean audioNack) {
            config.audioNack = audioNack;
            return this;
        }

        public Builder setAudioRedundancy(boolean audioRedundancy) {
            config.audioRedundancy = audioRedundancy;
            return this;
        }

        public Builder setAudioProcessConfig(Map<String, Boolean> audioProcessConfig) {
            config.audioProcessConfig = new HashMap<>(audioProcessConfig);
            return this;
        }

        public Builder setVloudDegradationPreference(VloudDegradationPreference preference) {
            config.degradationPreference = preference;
            return this;
        }

        /**
         * Adds one simulcast layer.
         */
        public Builder addVideoInfo(int width, int height, int bandWidth) {
            config.videoInfos.add(new VideoInfo(width, height, bandWidth));
            return this;
        }

        public VloudStreamConfig getConfig() {
            return config;
        }
    }
}
