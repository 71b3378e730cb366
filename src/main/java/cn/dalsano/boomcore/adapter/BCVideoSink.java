package cn.dalsano.boomcore.adapter;

/**
 * Receives video of a stream. onFrame() only signals that a frame arrived; onFrame(BCVideoFrame)
 * carries the frame and by default signals it through onFrame().
 */
public abstract class BCVideoSink {

    public void onFrame() {
    }

    public void onFrame(BCVideoFrame frame) {
        onFrame();
    }
}
