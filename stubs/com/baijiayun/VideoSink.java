// Stand-in for the WebRTC fork's (com.baijiayun) VideoSink interface.
package com.baijiayun;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
