/*
 * Video settings of a publish: a has flag fixed at construction, 15 fps unless setFps changes it,
 * a codec string with no setter, and the layer list. The list is handed out and stored as the same
 * object, so edits through getVideoInfos change the config itself.
 */
package cn.dalsano.boomcore.model.input;

import java.util.ArrayList;

/**
 * Video part of a publish: has says whether the stream carries video; one VideoInfo per simulcast
 * layer (size and bandwidth in kbps); H264.
 */
public class BCSendVideoConfig {

    private boolean has;
    private int fps = 15;
    private String codec = "H264";
    /**
     * Starts empty, so a new config describes no layer until VideoInfo entries are added;
     * setVideoInfos(null) makes getVideoInfos return null.
     */
    private ArrayList<VideoInfo> videoInfos = new ArrayList<>();

    public BCSendVideoConfig(boolean has) {
        this.has = has;
    }

    public boolean isHas() {
        return has;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public String getCodec() {
        return codec;
    }

    public ArrayList<VideoInfo> getVideoInfos() {
        return videoInfos;
    }

    public void setVideoInfos(ArrayList<VideoInfo> videoInfos) {
        this.videoInfos = videoInfos;
    }

    public static class VideoInfo {
        private int width;
        private int height;
        private int bandWidth;

        public VideoInfo(int width, int height, int bandWidth) {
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

        public int getBandWidth() {
            return bandWidth;
        }
    }
}
