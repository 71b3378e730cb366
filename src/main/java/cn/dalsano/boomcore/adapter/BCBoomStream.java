/*
 * Mutable record of one stream. User id, stream id and size are fixed at construction; the audio
 * and video flags, life-cycle state, main/sub marks and partner id change only through setters. No
 * method is synchronized.
 */
package cn.dalsano.boomcore.adapter;

import cn.dalsano.boomcore.BCConstant;

/**
 * A published stream as the engine reports it. width/height are those of its largest video layer.
 * A camera stream and its screen stream point at each other through relationalStreamId, with main
 * set on one side and sub on the other.
 */
public class BCBoomStream {

    private String userId;
    private String streamId;
    private boolean audioEnable;
    private boolean videoEnable;
    private int width;
    private int height;
    /**
     * A new stream reports CLOSE until setStreamState is called.
     */
    private BCConstant.BCStreamState streamState = BCConstant.BCStreamState.CLOSE;
    /**
     * Both marks default to false and the constructor sets neither, so a stream is unpaired until
     * setMain or setSub runs.
     */
    private boolean main;
    private boolean sub;
    /**
     * Empty rather than null while no partner is linked, so getRelationalStreamId returns null
     * only after setRelationalStreamId(null).
     */
    private String relationalStreamId = "";

    /**
     * Width and height have no setters, so the size stays as built; state, marks and partner id
     * keep their field defaults.
     */
    public BCBoomStream(String userId, String streamId, boolean audioEnable, boolean videoEnable, int width, int height) {
        this.userId = userId;
        this.streamId = streamId;
        this.audioEnable = audioEnable;
        this.videoEnable = videoEnable;
        this.width = width;
        this.height = height;
    }

    public String getUserID() {
        return userId;
    }

    /**
     * BCUser.addStream keys its map by this value.
     */
    public String getStreamID() {
        return streamId;
    }

    public boolean isAudioEnable() {
        return audioEnable;
    }

    public void setAudioEnable(boolean audioEnable) {
        this.audioEnable = audioEnable;
    }

    public boolean isVideoEnable() {
        return videoEnable;
    }

    public void setVideoEnable(boolean videoEnable) {
        this.videoEnable = videoEnable;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public BCConstant.BCStreamState getStreamState() {
        return streamState;
    }

    public void setStreamState(BCConstant.BCStreamState streamState) {
        this.streamState = streamState;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public boolean isSub() {
        return sub;
    }

    public void setSub(boolean sub) {
        this.sub = sub;
    }

    public String getRelationalStreamId() {
        return relationalStreamId;
    }

    public void setRelationalStreamId(String relationalStreamId) {
        this.relationalStreamId = relationalStreamId;
    }
}
