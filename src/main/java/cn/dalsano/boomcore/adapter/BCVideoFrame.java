package cn.dalsano.boomcore.adapter;

import com.baijiayun.VideoFrame;

/**
 * A decoded frame handed to a BCVideoSink. It is valid only during onFrame: the engine calls
 * onDestroy right after, which drops the frame.
 */
public class BCVideoFrame {

    private VideoFrame videoFrame;

    public BCVideoFrame(VideoFrame videoFrame) {
        this.videoFrame = videoFrame;
    }

    public void onDestroy() {
        videoFrame = null;
    }
}
